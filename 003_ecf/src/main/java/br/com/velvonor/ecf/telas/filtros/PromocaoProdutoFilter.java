/*
 * Filters a list that may hold either Produto or PromocaoProduto elements. select first treats the
 * element as a Produto, and when that cast throws ClassCastException it retries the element as a
 * PromocaoProduto. Fields are lowercased and must match searchString in full as a regular
 * expression.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;

import org.eclipse.jface.viewers.Viewer;

public class PromocaoProdutoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(this.verificarNull())
			return true;
		try {
			Produto prod = (Produto) element;
			// A null element passes the cast, so it ends here with false instead of reaching the
			// promotion branch.
			if(prod == null)
				return false;
			else if(prod.getDescricao() != null && prod.getDescricao().toLowerCase().matches(searchString))
				return true;
			else if(prod.getCodigoInterno() != null && prod.getCodigoInterno().toLowerCase().matches(searchString))
				return true;
			else if(prod.getEanComercial() != null && prod.getEanComercial().toLowerCase().matches(searchString))
				return true;
			return false;
			
		} catch (ClassCastException e) {
			// An element of neither type throws ClassCastException again here, out of select. The
			// promotion's Produto is assumed non-null, and the discounts and dates are compared
			// through their toString text, so a search must match that printed form.
			PromocaoProduto promo = (PromocaoProduto) element;
			if(promo == null)
				return false;
			else if(promo.getProduto().getDescricao() != null && promo.getProduto().getDescricao().toLowerCase().matches(searchString))
				return true;
			else if(promo.getProduto().getCodigoInterno() != null && promo.getProduto().getCodigoInterno().toLowerCase().matches(searchString))
				return true;
			else if(promo.getProduto().getEanComercial() != null && promo.getProduto().getEanComercial().toLowerCase().matches(searchString))
				return true;
			else if(promo.getDescontoPerc() != null && promo.getDescontoPerc().toString().toLowerCase().matches(searchString))
				return true;
			else if(promo.getDescontoValor() != null && promo.getDescontoValor().toString().toLowerCase().matches(searchString))
				return true;
			else if(promo.getInicioVigencia() != null && promo.getInicioVigencia().toString().toLowerCase().matches(searchString))
				return true;
			else if(promo.getTerminoVigencia() != null && promo.getTerminoVigencia().toString().toLowerCase().matches(searchString))
				return true;
			return false;
		}

	}

}
