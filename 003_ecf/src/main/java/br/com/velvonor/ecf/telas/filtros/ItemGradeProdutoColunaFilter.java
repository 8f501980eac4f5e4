/*
 * Keeps an ItemGradeProdutoColuna when its lowercased full name, its quantity text or its product
 * code text fully matches the search pattern. Other element types are hidden once the null check
 * passes.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoColuna;

import org.eclipse.jface.viewers.Viewer;

public class ItemGradeProdutoColunaFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		if (element instanceof ItemGradeProdutoColuna) {
			ItemGradeProdutoColuna e = (ItemGradeProdutoColuna) element;
			if (e.getNomeCompleto().toLowerCase().matches(searchString)) {
				return true;
			} else if (e.getQuantidade().toString().toLowerCase().matches(searchString)) {
				return true;
			} else if (e.getProduto().getCodigoProduto().toString().matches(searchString)) {
				return true;
			}
		}
		return false;
	}

}
