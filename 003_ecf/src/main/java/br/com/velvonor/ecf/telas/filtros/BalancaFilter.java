/*
 * Shows a Balanca record in a JFace viewer only when its id or its description, both lower-cased,
 * fully matches the searchString pattern.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.balanca.Balanca;

import org.eclipse.jface.viewers.Viewer;

public class BalancaFilter extends VelvonorFilter {

    @Override
    public boolean select(
        Viewer viewer,
        Object parentElement,
        Object element
    ) {

        if( verificarNull() ){
            return true;
        }

        Balanca d = ( Balanca )element;

        // A null element is hidden, but only after the verificarNull() check, which may already
        // have kept every element.
        if( d == null ){
            return false;
        }

        if(
            d.getId().toString().toLowerCase().matches( searchString )
        ){
            return true;
        }

        if(
            d.getDescricao().toLowerCase().matches( searchString )
        ){
            return true;
        }
        return false;
    }
}
