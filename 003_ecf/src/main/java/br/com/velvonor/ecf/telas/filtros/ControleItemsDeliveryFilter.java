/*
 * Decides whether a delivery item matches the search pattern. It tries the item id, status
 * description, product description, product internal code and delivery number, returning true at
 * the first whole-string match.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;

import org.eclipse.jface.viewers.Viewer;

public class ControleItemsDeliveryFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if (verificarNull()) {
			return true;
		}

		// Numbers are matched against the pattern as given, while text checks lowercase both
		// sides. Only the status is null-checked, so product and delivery must be set.
		ItemDelivery item = (ItemDelivery) element;

		// NUMERO DO ITEM
		if (item.getId().toString().matches(searchString)) {
			return true;
		}

		// STATUS DO ITEM
		if (item.getStatus() != null && item.getStatus().getDescricao().toLowerCase().matches(searchString.toLowerCase())) {
			return true;
		}

		// DESCRICAO DO PRODUTO
		if (item.getProduto().getDescricao().toLowerCase().matches(searchString.toLowerCase())) {
			return true;
		}

		// CODIGO INTERNO DO PRODUTO
		if (item.getProduto().getCodigoInterno().toLowerCase().matches(searchString.toLowerCase())) {
			return true;
		}

		// NUMERO DO DELIVERY
		if (item.getDelivery().getNumeroDelivery().toString().matches(searchString)) {
			return true;
		}

		return false;
	}

}
