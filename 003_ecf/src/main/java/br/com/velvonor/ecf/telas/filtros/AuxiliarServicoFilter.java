/*
 * Decides which service records a JFace viewer shows by testing their fields one after another
 * against the searchString regular expression from VelvonorFilter, keeping the record at the first
 * full match. Number, formatted issue date, status description, the service taker's trade name and
 * name, and the formatted net and discount totals are tried in that order. A record with no
 * matching field is hidden.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;

import org.eclipse.jface.viewers.Viewer;

public class AuxiliarServicoFilter extends VelvonorFilter {

    @Override
    public boolean select(
        Viewer viewer,
        Object parentElement,
        Object element
    ) {

        if( verificarNull() ){
            return true;
        }

        AuxiliarServico auxiliarServico = ( AuxiliarServico )element;

        // With no search text the record is dropped, but that point is only reached when
        // verificarNull() did not already keep it.
        if( searchString != null ){

            if(
                auxiliarServico.getNumero() != null
                    && auxiliarServico.getNumero().toString().matches( searchString )
            ){
                return true;
            }

            if(
                FormatterHelper.formatDate( auxiliarServico.getDataEmissao() ).matches( searchString )
            ){
                return true;
            }

            // Only the field text is lower-cased, and the pattern is used as given.
            if(
                auxiliarServico.getStatus().getDescricao().toLowerCase().matches( searchString )
            ){
                return true;
            }

            if(
                auxiliarServico.getTomador() != null && auxiliarServico.getTomador().getNomeFantasia() != null
                    && auxiliarServico.getTomador().getNomeFantasia().toLowerCase().matches( searchString )
            ){
                return true;
            }

            if(
                auxiliarServico.getTomador() != null
                    && auxiliarServico.getTomador().getNome().toLowerCase().matches( searchString )
            ){
                return true;
            }


            // Money values go through FormatterHelper.formatarValorMonetario first, so the pattern
            // is compared with the formatted text rather than the raw toString.
            if(
                FormatterHelper.formatarValorMonetario(auxiliarServico.getValorLiquido().toString())
                    .matches( searchString )
            ){
                return true;
            }

            if(
                FormatterHelper.formatarValorMonetario(auxiliarServico.getValorTotalDesconto().toString())
                    .matches( searchString )
            ){
                return true;
            }
            
        }
        return false;
    }
}
