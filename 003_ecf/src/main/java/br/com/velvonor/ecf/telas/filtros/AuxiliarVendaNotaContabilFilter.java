/*
 * Keeps a sale record in a JFace viewer when its value, formatted sale date, formatted issue date,
 * lower-cased customer name or lower-cased CPF fully matches the searchString pattern, tried in
 * that order.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;

import org.eclipse.jface.viewers.Viewer;

public class AuxiliarVendaNotaContabilFilter extends VelvonorFilter {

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

            // Dates are compared in the text FormatterHelper.formatDate produces, not in their
            // toString form, so the pattern must follow that helper's layout.
            if( FormatterHelper.formatDate( v.getDataVenda() ).matches( searchString ) ){
                return true;
            }

            if( FormatterHelper.formatDate( v.getDataEmissao() ).matches( searchString ) ){
                return true;
            }

            // Unlike in AuxiliarVendaFilter, the name is only lower-cased, not accent-normalized.
            if(
                v.getNomeCliente() != null && v.getNomeCliente().toLowerCase().matches( searchString )
            ){
                return true;
            }

            if(
                v.getCpfCliente() != null && v.getCpfCliente().toLowerCase().matches( searchString )
            ){
                return true;
            }
        }
        return false;
    }
}
