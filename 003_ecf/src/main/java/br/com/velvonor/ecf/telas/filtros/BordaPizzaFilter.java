/*
 * Keeps a BordaPizza in a JFace viewer when its code, its description or its formatted price fully
 * matches searchString, checked in that order.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.BordaPizza;

import org.eclipse.jface.viewers.Viewer;

public class BordaPizzaFilter extends VelvonorFilter {

    @Override
    public boolean select(
        Viewer viewer,
        Object parentElement,
        Object element
    ) {

        if( verificarNull() ){
            return true;
        }

        BordaPizza borda = ( BordaPizza )element;

        if( borda == null ){

            return false;
        }

        if(
            borda.getCodigo().toString().toLowerCase().matches( this.searchString )
        ){
            return true;
        }

        // The description is passed through FormatterHelper.normalizarString but is not
        // lower-cased, and the pattern is used untouched.
        if(
            FormatterHelper.normalizarString( borda.getDescricao() ).matches( this.searchString )
        ){
            return true;
        }

        // The price is formatted by formatarValorMonetario before lower-casing, so the pattern is
        // matched against the formatted money text.
        if(
            FormatterHelper.formatarValorMonetario( borda.getValor().toString() ).toLowerCase()
                .matches( this.searchString )
        ){
            return true;
        }

        return false;
    }
}
