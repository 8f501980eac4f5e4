/*
 * Keeps a sale record in a JFace viewer when its value, sale date, issue date, customer name,
 * customer CPF or id fully matches the searchString pattern as text. The fields are checked in
 * that order, stopping at the first hit.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;

import org.eclipse.jface.viewers.Viewer;

public class AuxiliarVendaFilter extends VelvonorFilter {

    @Override
    public boolean select(
        Viewer viewer,
        Object parentElement,
        Object element ){

        if( verificarNull() ){
            return true;
        }

        AuxiliarVenda v = ( AuxiliarVenda )element;

        if(
            searchString != null
        ){

            if(
                v.getValor() != null && v.getValor().toString().matches( searchString )
            ){
                return true;
            }

            // Dates are matched in their toString form and skipped when null.
            if( v.getDataVenda() != null && v.getDataVenda().toString().matches( searchString ) ){
                return true;
            }

            if( v.getDataEmissao() != null && v.getDataEmissao().toString().matches( searchString ) ){
                return true;
            }

            // Both sides of the name test are lower-cased and passed through
            // FormatterHelper.normalizarString, so the search text is lower-cased here too, unlike
            // for the other fields. Empty names are skipped.
            if(
                v.getNomeCliente() != null && !( v.getNomeCliente().isEmpty() )
                    && FormatterHelper.normalizarString( v.getNomeCliente().toLowerCase() )
                    .matches(
                        FormatterHelper.normalizarString( searchString.toLowerCase() )
                    )
            ){
                return true;
            }

            if( 
                v.getCpfCliente() != null && v.getCpfCliente().toLowerCase().matches( searchString )
            ){
                return true;
            }

            // Reached only when every earlier field failed; the id's toString is compared as is.
            if( v.getId().toString().matches( searchString ) ){
                return true;
            }
        }
        return false;
    }
}
