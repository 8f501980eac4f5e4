/*
 * Keeps a generated bank slip in a JFace viewer when one of four lower-cased values fully matches
 * searchString: the client or supplier name, the getNossoNumero value, the document number, or the
 * account code with check digit. A missing client, missing account or null string is skipped
 * rather than compared.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;

import org.eclipse.jface.viewers.Viewer;

public class BoletoGeradoFilter extends VelvonorFilter {

    @Override
    public boolean select(
        Viewer viewer,
        Object parentElement,
        Object element
    ) {

        if(verificarNull()){
            return true;
        }

        BoletoGerado bg = ( BoletoGerado )element;

        // When searchString is null, nothing is compared and the slip is hidden.
        if(searchString != null){

            if(
                bg.getCliFor() != null && ( bg.getCliFor().getNome().toLowerCase() ).matches( this.searchString )
            ){
                return true;
            }
            if(
                bg.getNossoNumero() != null && ( bg.getNossoNumero().toLowerCase() ).matches( searchString )
            ){
                return true;
            }
            if(
                bg.getNumeroDocumento() != null && ( bg.getNumeroDocumento().toLowerCase() ).matches( searchString )
            ){
                return true;
            }
            if(
                bg.getContaCorrente() != null && ( bg.getContaCorrente().getCodigoDigitoConta().toLowerCase() ).matches(
                    searchString
                )
            ){
                return true;
            }
        }
        return false;
    }
}
