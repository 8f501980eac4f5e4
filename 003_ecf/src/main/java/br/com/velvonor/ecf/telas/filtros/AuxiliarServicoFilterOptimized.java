/*
 * Filters rows that reach a JFace viewer as Object arrays rather than entities. Columns are read
 * by position, and the row is kept at the first column whose text fully matches searchString.
 * Column 1 is lower-cased. Column 2 is re-read as a yyyy-MM-dd date and printed in the default
 * locale's date style. Column 3 becomes a StatusNFSeRpsEnum description, column 4 is
 * accent-normalized, and columns 5 and 6 are tried with dots turned into commas.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.Viewer;

public class AuxiliarServicoFilterOptimized extends VelvonorFilter {

    @Override
    public boolean select( Viewer viewer, Object parentElement, Object element ){

        if( verificarNull() ){
            return true;
        }

        Object[] aux = ( Object[] ) element;


        if( searchString != null ){

            if (aux[1] != null && ( aux[1].toString().toLowerCase() ).matches( searchString )){

                return true;
            }

            // If column 2 does not parse as yyyy-MM-dd, the method returns false at once, so that
            // row's status, name and value columns are never tried.
            try{

                if(
                    aux[2] != null
                        &&
                        DateFormat.getDateInstance()
                            .format( new SimpleDateFormat( "yyyy-MM-dd" ).parse( aux[2].toString() ) ).toString()
                            .matches( searchString )
                ){
                    return true;
                }
            }catch( ParseException e ){

                return false;
            }

            if(
                aux[3] != null
                    &&
                    ( StatusNFSeRpsEnum.valueOf( aux[3].toString() ).getDescricao().toLowerCase() ).matches( searchString )
            ){
                return true;
            }

            if(
                aux[4] != null && !( aux[4].toString().isEmpty() )
                    &&  FormatterHelper.normalizarString( aux[4].toString().toLowerCase()).matches(
                        FormatterHelper.normalizarString( searchString )
                    )
            ){
                return true;
            }

            // For example, 150.75 is compared as 150,75, so a comma-typed search can match.
            if( aux[5] != null && aux[5].toString().replace(".", ",").matches( searchString )){

                return true;
            }

            if( aux[6] != null && aux[6].toString().replace(".", ",").matches( searchString )){

                return true;
            }
        }
        return false;
    }
}
