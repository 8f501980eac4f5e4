package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;

import org.eclipse.jface.viewers.Viewer;

/**
 * Gourmet item filter. Mesa, cartão de consumo and status may be null. The conta gourmet, the
 * product and its fields must be set.
 */
public class ControleItemsGourmetFilter extends VelvonorFilter{

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if (verificarNull()) {
			return true;
		}
		
		ItemContaGourmet item = (ItemContaGourmet) element;
		
		// FILTRO POR ID DO ITEM
		if (item.getId().toString().matches(searchString)) {
			return true;
		}
		
		// FILTRO POR NUMERO DA MESA
		if (item.getContaGourmet().getMesa() != null &&
			item.getContaGourmet().getMesa().getNumero().toString().matches(searchString)) {
			return true;
		}
		
		// FILTRO POR NUMERO DO CARTAO DE CONSUMO
		if (item.getContaGourmet().getCartaoConsumo() != null &&
			item.getContaGourmet().getCartaoConsumo().getNumero().toString().matches(searchString)) {
			return true;
		}
		
		// FILTRO POR STATUS DO ITEM
		if (item.getStatus() != null &&
			item.getStatus().getDescricao().toLowerCase().matches(searchString.toLowerCase())) {
			return true;
		}
		
		// FILTRO POR DESCRICAO DO PRODUTO
		if (item.getProduto().getDescricao().toLowerCase().matches(searchString.toLowerCase())) {
			return true;
		}
		
		// FILTRO POR CODIGO INTERNO DO PRODUTO
		if (item.getProduto().getCodigoInterno().toLowerCase().matches(searchString.toLowerCase())) {
			return true;
		}
		
		return false;
	}

}
