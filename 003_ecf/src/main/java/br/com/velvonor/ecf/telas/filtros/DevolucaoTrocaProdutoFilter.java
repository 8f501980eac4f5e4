/*
 * Keeps a DevolucaoTrocaProduto when searchString, used with String.matches, fits its id, its
 * cliente's lowercased name or its vendedor's lowercased name.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;

import org.eclipse.jface.viewers.Viewer;

public class DevolucaoTrocaProdutoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull()) return true;
		
		DevolucaoTrocaProduto devolucao = (DevolucaoTrocaProduto) element;
    	
        if(devolucao == null) return false;
        
        if(devolucao.getId().toString().matches(searchString)) return true;
        // A missing cliente or vendedor skips only that check, so the row can still match on its
        // id.
        if(devolucao.getCliente() != null && devolucao.getCliente().getNome().toLowerCase().matches(searchString)) return true;
        if(devolucao.getVendedor() != null && devolucao.getVendedor().getNome().toLowerCase().matches(searchString)) return true;
        
		return false;
	}
}
