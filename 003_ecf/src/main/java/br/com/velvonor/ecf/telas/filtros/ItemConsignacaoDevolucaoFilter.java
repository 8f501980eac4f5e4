/*
 * Keeps an ItemConsignacaoDevolucao row when the wrapped item's product description, the item
 * value or the product's internal code matches the search pattern.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.emprestimo.ItemConsignacaoDevolucao;

import org.eclipse.jface.viewers.Viewer;

public class ItemConsignacaoDevolucaoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		ItemConsignacaoDevolucao item = (ItemConsignacaoDevolucao) element;
		if (item.getItem().getProduto().getDescricao().toLowerCase().matches(searchString)) {
			return true;
		}
		if (item.getValorItem() != null && item.getValorItem().toString().matches(searchString)) {
			return true;
		}
		// The internal-code test comes last, so its result is returned directly.
		return item.getItem().getProduto().getCodigoInterno().toLowerCase().matches(searchString);
	}

}
