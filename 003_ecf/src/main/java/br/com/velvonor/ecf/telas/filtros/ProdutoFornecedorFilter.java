package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;

import org.eclipse.jface.viewers.Viewer;

/**
 * Matches supplier-product links by supplier trade name, supplier code, and the product's code,
 * EAN and description.
 */
public class ProdutoFornecedorFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull())
			return true;
		// Any element that is not a ProdutoFornecedor throws ClassCastException; apart from the
		// supplier's trade name and the commercial EAN, the chained getters are not null-checked.
		final ProdutoFornecedor produto = ((ProdutoFornecedor) element);
		if (produto.getClienteFornecedor().getNomeFantasia() != null && produto.getClienteFornecedor().getNomeFantasia().toLowerCase().matches(this.searchString))
			return true;
		else if (produto.getCodigoInternoFornecedor().toLowerCase().matches(this.searchString))
			return true;
		else if (produto.getProduto().getCodigoInterno().toLowerCase().matches(this.searchString))
			return true;
		else if (produto.getProduto().getEanComercial() != null
				&& produto.getProduto().getEanComercial().toLowerCase().matches(this.searchString))
			return true;
		else if (produto.getProduto().getDescricao().toLowerCase().matches(this.searchString))
			return true;
		return false;
	}

}
