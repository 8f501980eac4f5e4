/*
 * Keeps an additional field definition in a JFace viewer when its name or its field type
 * description, lower-cased, fully matches the searchString pattern.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.campoAdicional.CampoAdicional;

import org.eclipse.jface.viewers.Viewer;

public class CampoAdicionalFilter extends VelvonorFilter {

    @Override
    public boolean select(
        Viewer viewer,
        Object parentElement,
        Object element
    ) {

        if(verificarNull()){
            return true;
        }

        // The element is cast without a type or null check, so the viewer must hold only
        // CampoAdicional objects.
        CampoAdicional ca = ( CampoAdicional )element;

        if(
            ca.getNome().toLowerCase().matches( searchString )
        ){
            return true;
        }

        if(
            ca.getTipoCampo().getDescricao().toLowerCase().matches( searchString )
        ){
            return true;
        }
        return false;
    }
}
