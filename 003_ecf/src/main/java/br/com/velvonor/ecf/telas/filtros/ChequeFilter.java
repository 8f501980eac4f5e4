/*
 * Filters cheque rows given as Object arrays by column position, keeping a row when one column's
 * text fully matches searchString. Columns 9, 12, 6, 7, 0, 3 and 10 are tried in that order.
 * Columns 12 and 10 are accent-normalized on both sides, and column 3 is parsed as yyyy-MM-dd and
 * re-printed with FormatterHelper.formatDate.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.Viewer;

public class ChequeFilter extends VelvonorFilter {

    @Override
    public boolean select(
        Viewer viewer,
        Object parentElement,
        Object element
    ){

        if( verificarNull() ){
            return true;
        }

        Object[] obj = ( Object[] ) element;

        if( obj[9] != null && obj[9].toString().toLowerCase().matches( this.searchString )){

            return true;
        }

        if(
            obj[12] != null &&
            FormatterHelper.normalizarString(obj[12].toString().toLowerCase())
                .matches( FormatterHelper.normalizarString(this.searchString ) )
        ){

            return true;
        }

        // Commas in the search become dots, so typing 10,5 is tested as 10.5 against the stored
        // value.
        if( obj[6] != null && obj[6].toString()
            .toLowerCase().matches( this.searchString.replace( ',','.' ) ) ){

            return true;
        }

        if( obj[7] != null && obj[7].toString().toLowerCase().matches( this.searchString ) ){

            return true;
        }

        if( obj[0] != null && obj[0].toString().toLowerCase().matches( this.searchString ) ){

            return true;
        }

        // If column 3 fails to parse, the date test is ignored and the search goes on to column
        // 10. The optimized service and sale filters stop at that point instead.
        try{
            if(
                obj[3] != null &&
                FormatterHelper.formatDate( new SimpleDateFormat( "yyyy-MM-dd" ).parse( obj[3].toString() ) )
                    .matches( this.searchString )
            ){
                return true;
            }
        }catch( ParseException e ){
        }

        if(
            obj[10] != null
                &&
                FormatterHelper.normalizarString(obj[10].toString().toLowerCase())
                    .matches( FormatterHelper.normalizarString( this.searchString ) )
        ){
            return true;
        }

        return false;
    }
}
