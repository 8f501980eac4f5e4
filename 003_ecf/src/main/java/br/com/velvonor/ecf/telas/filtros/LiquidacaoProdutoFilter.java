/*
 * Keeps a LiquidacaoProduto row when its title, note, discount percentage, or start or end of
 * validity matches the search pattern. Null rows are dropped, and an empty term keeps all rows.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProduto;

import org.eclipse.jface.viewers.Viewer;

public class LiquidacaoProdutoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		LiquidacaoProduto promo = (LiquidacaoProduto) element;
		if (promo == null) {
			return false;
		}
		if (promo.getTitulo().toLowerCase().matches(searchString)) {
			return true;
		}
		if (promo.getObservacao() != null && promo.getObservacao().toLowerCase().matches(searchString)) {
			return true;
		}
		if (promo.getDescontoPerc().toString().toLowerCase().matches(searchString)) {
			return true;
		}
		// The validity dates are matched in their toString text, not in the
		// FormatterHelper.formatDate form that other filters use.
		if (promo.getInicioVigencia().toString().toLowerCase().matches(searchString)) {
			return true;
		}
		if (promo.getTerminoVigencia().toString().toLowerCase().matches(searchString)) {
			return true;
		}
		return false;
	}

}
