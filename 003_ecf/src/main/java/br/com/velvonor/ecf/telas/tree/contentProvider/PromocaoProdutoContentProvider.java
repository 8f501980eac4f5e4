/*
 * Tree content for products on promotion: the input gives the Produto rows, and each one expands
 * to its promotions from PromocaoProdutoService, filtered by the active flag fixed at
 * construction.
 */
package br.com.velvonor.ecf.telas.tree.contentProvider;

import br.com.velvonor.ecf.aplicacao.services.PromocaoProdutoService;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Produtos em promoção, cada um com as suas promoções; com a situação informada, só as ativas
 * (true) ou só as desativadas (false), e com null todas.
 */
public class PromocaoProdutoContentProvider implements ITreeContentProvider {

	/**
	 * Fixed for the provider's life; null keeps every promotion.
	 */
	private final Boolean ativo;

	public PromocaoProdutoContentProvider(Boolean ativo) {
		this.ativo = ativo;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Collection) {
			return ((Collection<?>) inputElement).toArray();
		}
		return inputElement instanceof Object[] ? (Object[]) inputElement : new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof Produto) {
			List<PromocaoProduto> promocoes = new ArrayList<PromocaoProduto>();
			for (PromocaoProduto promocao : new PromocaoProdutoService().getListaPromocaoByProduto((Produto) parentElement)) {
				// With ativo TRUE, a promotion whose getAtivo() is FALSE is skipped; a null
				// getAtivo() never matches a non-null filter.
				if (ativo == null || ativo.equals(promocao.getAtivo())) {
					promocoes.add(promocao);
				}
			}
			return promocoes.toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Every Produto reports children without querying, so it shows an expander even when the
		// filter leaves none.
		return element instanceof Produto;
	}
}
