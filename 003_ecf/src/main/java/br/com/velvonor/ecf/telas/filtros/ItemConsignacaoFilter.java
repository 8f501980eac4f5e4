/*
 * Keeps an ItemConsignacao row when its product description, its item value as text or its product
 * internal code matches the search pattern. The value is skipped when null, and an empty term
 * keeps every row.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.emprestimo.ItemConsignacao;

import org.eclipse.jface.viewers.Viewer;

public class ItemConsignacaoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		ItemConsignacao item = (ItemConsignacao) element;
		if (item.getProduto().getDescricao().toLowerCase().matches(searchString)) {
			return true;
		}
		if (item.getValorItem() != null && item.getValorItem().toString().matches(searchString)) {
			return true;
		}
		return item.getProduto().getCodigoInterno().toLowerCase().matches(searchString);
	}

}
