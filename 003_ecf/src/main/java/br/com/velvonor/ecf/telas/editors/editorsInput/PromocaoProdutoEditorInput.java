/*
 * Wraps a PromocaoProduto for a promotion editor. It can be a given promotion, an empty one, or a
 * new one already linked to a Produto, and the setter can replace it later.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;

public class PromocaoProdutoEditorInput extends VelvonorEditorInputAdapter {

	private PromocaoProduto promocaoProduto;
	
	public PromocaoProdutoEditorInput(PromocaoProduto promocaoProduto) {
		this.promocaoProduto = promocaoProduto;
	}

	public PromocaoProdutoEditorInput() {
		this.promocaoProduto = new PromocaoProduto();
	}
	
	/**
	 * Only the product is set on the new promotion; every other field keeps PromocaoProduto's
	 * defaults.
	 */
	public PromocaoProdutoEditorInput(Produto produto) {
		this.promocaoProduto = new PromocaoProduto();
		promocaoProduto.setProduto(produto);
	}

	public PromocaoProduto getPromocaoProduto() {
		return promocaoProduto;
	}

	public void setPromocaoProduto(PromocaoProduto promocaoProduto) {
		this.promocaoProduto = promocaoProduto;
	}
	
	
}
