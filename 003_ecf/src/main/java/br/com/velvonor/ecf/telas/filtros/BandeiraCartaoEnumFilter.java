/*
 * Filters BandeiraCartaoEnum constants in a JFace viewer, keeping one when its code or its payment
 * description, lower-cased, fully matches the searchString pattern.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;

import org.eclipse.jface.viewers.Viewer;

public class BandeiraCartaoEnumFilter extends VelvonorFilter {

    @Override
    public boolean select(
        Viewer viewer,
        Object parentElement,
        Object element
    ) {

        if( verificarNull() ){
            return true;
        }

        BandeiraCartaoEnum bandeira = ( BandeiraCartaoEnum )element;

        if( bandeira == null ){
            return false;
        }
        // The code is turned into text first, so a pattern such as 1.* keeps codes 1, 10 and 12
        // alike.
        if(
            bandeira.getCodigo().toString().toLowerCase().matches( this.searchString )
        ){
            return true;
        }
        if( bandeira.getDescricaoForma().toLowerCase().matches( this.searchString ) ){
            return true;
        }
        return false;
    }
}
