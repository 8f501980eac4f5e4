/*
 * Filters bank-slip rows given as Object arrays. Columns 17, 11, 10 and 15 are compared with
 * searchString in that order, and the row is kept at the first full match.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import org.eclipse.jface.viewers.Viewer;

public class BoletoGeradoFilterOptimized extends VelvonorFilter{

    @Override
    public boolean select( Viewer viewer, Object parentElement, Object element ){

        if( verificarNull() ){
            return true;
        }

        Object[] bg = ( Object[] )element;

        if( searchString != null ){

            // Column 17 is accent-normalized and then lower-cased, while the pattern is only
            // normalized, so the pattern's case is left as it is.
            if(
                FormatterHelper.normalizarString( bg[17].toString() ).toLowerCase()
                    .matches( FormatterHelper.normalizarString( searchString ) )
            ){
                return true;
            }

            if (
                bg[11] != null && ( bg[11].toString().toLowerCase() ).matches(searchString)
            ){
                return true;
            }

            if (
                bg[10] != null && ( bg[10].toString().toLowerCase() ).matches(searchString)
            ){
                return true;
            }

            if (
                bg[15] != null && ( bg[15].toString().toLowerCase() ).matches(searchString)
            ){
                return true;
            }

        }

        return false;
    }
}
