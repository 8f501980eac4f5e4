/*
 * Hides AdicionalProduto entries in a JFace viewer unless the code, the lower-cased description or
 * the value, each as text, fully matches the searchString regular expression inherited from
 * VelvonorFilter, tried in that order.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;

import org.eclipse.jface.viewers.Viewer;

public class AdicionalProdutoFiltro extends VelvonorFilter {

    @Override
    public boolean select(
        Viewer viewer,
        Object parentElement,
        Object element
    ) {
        
        // When verificarNull() holds, every element is kept without being inspected.
        if(verificarNull()){
            return true;
        }
        
        AdicionalProduto add = ( AdicionalProduto )element;
        
        if( add == null ){
            return false;
        }
        
        // String.matches needs the whole text to fit the pattern, so code 12 passes for 12 or 1.*
        // but not for 2.
        if(
            String.valueOf( add.getCodigo() ).matches( searchString )
        ){
            return true;
        }
        
        if(
            add.getDescricao().toLowerCase().matches( searchString )
        ){
            return true;
        }
        
        if(
            add.getValor().toString().matches( searchString )
        ){
            return true;
        }
        
        return false;
    }
    
}
