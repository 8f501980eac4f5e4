/*
 * Filters a JFace viewer that mixes ClienteFornecedor and Dependente elements, choosing which
 * fields to test by the element's runtime type. Any other type is hidden.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Dependente;

import org.eclipse.jface.viewers.Viewer;

public class ClienteFornecedorDependenteFilter extends VelvonorFilter {

    @Override
    public boolean select( Viewer viewer, Object parentElement, Object element ){

        if( verificarNull() ){
            return true;
        }

        if( element instanceof ClienteFornecedor ){
            ClienteFornecedor f = ( ClienteFornecedor )element;

            // Dots, dashes and slashes are stripped first, so 11.222.333/0001-44 is compared as
            // 11222333000144 and a digits-only search matches.
            if( f.getCpfCnpj().replace(".","").replace("-","").
                replace("/","").matches(searchString)){
                return true;
            }
            if( f.getNomeFantasia() != null && f.getNomeFantasia().toLowerCase().matches(searchString)){
                return true;
            }
            if( f.getRazaoSocial().toLowerCase().matches(searchString)){
                return true;
            }
        }else if( element instanceof Dependente ){
            Dependente dependente = ( Dependente )element;

            if( dependente.getNome().toLowerCase().matches( searchString )){
                return true;
            }
            if( dependente.getCpf().toLowerCase().matches( searchString )){
                return true;
            }
        }

        return false;
    }

    /**
     * Returning true tells JFace that any property change may affect filtering, so the viewer
     * re-filters on every update.
     */
    @Override
    public boolean isFilterProperty(
        Object element, String property
    ){
        return true;
    }

}
