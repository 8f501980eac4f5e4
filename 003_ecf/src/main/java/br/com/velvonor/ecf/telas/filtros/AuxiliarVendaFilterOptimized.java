/*
 * Filters sale rows given as Object arrays by column position, keeping a row when one column's
 * text fully matches searchString. Columns are tried in the order 3, 9, 10, 0 and finally 2.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.Viewer;

public class AuxiliarVendaFilterOptimized extends VelvonorFilter {

    @Override
    public boolean select(
        Viewer viewer,
        Object parentElement,
        Object element ){

        if( verificarNull() ){
            return true;
        }

        Object[] aux = ( Object[] )element;

        if(
            searchString != null ){

            // Dots become commas, so a stored 99.90 is compared as 99,90.
            if( aux[3] != null && aux[3].toString().replace(".", ",").matches( searchString )){

                return true;
            }

            // Only column 9 is accent-normalized. The pattern gets the same normalization but is
            // not lower-cased here.
            if(
                aux[9] != null && !( aux[9].toString().isEmpty() )
                    &&
                    FormatterHelper.normalizarString( aux[9].toString().toLowerCase() )
                        .matches(
                        FormatterHelper.normalizarString( this.searchString )
                    )
            ){
                return true;
            }

            if(
                aux[10] != null && ( aux[10].toString().toLowerCase() ).matches( searchString )
            ){
                return true;
            }

            if( aux[0] != null && aux[0].toString().matches( searchString ) ){

                return true;
            }

            try{

                // Column 2 is read as yyyy-MM-dd HH:mm and re-printed in the default locale's
                // date-time style, so the pattern must follow that locale's layout. Text that
                // fails to parse returns false, the same result as no match, because this is the
                // last test.
                if(
                    aux[2] != null
                        && DateFormat.getDateTimeInstance()
                        .format( new SimpleDateFormat( "yyyy-MM-dd HH:mm" ).parse( aux[2].toString() ) ).toString()
                        .matches( searchString )
                ){
                    return true;
                }
            }catch( ParseException e ){

                return false;
            }
        }
        return false;
    }
}
