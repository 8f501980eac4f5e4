/*
 * Keeps a digital certificate in a JFace viewer when the owning company's trade name or the
 * certificate's file name, lower-cased, fully matches searchString.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;

import org.eclipse.jface.viewers.Viewer;

public class CertificadoDigitalFilter extends VelvonorFilter {

    @Override
    public boolean select(
        Viewer viewer,
        Object parentElement,
        Object element
    ) {

        if(verificarNull()){
            return true;
        }

        CertificadoDigital  e = ( CertificadoDigital )element;

        // The company and its trade name must be present, because they are read without checks.
        if( e.getEmpresa().getNomeFantasia().toString().toLowerCase().matches( searchString )){
            return true;
        }

        if( e.getNomeArquivo().toString().toLowerCase().matches( searchString )){
            return true;
        }
        return false;
    }
}
