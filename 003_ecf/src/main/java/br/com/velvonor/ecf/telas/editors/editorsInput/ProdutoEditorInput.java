package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

/**
 * Entrada do editor de produto; sem produto, um produto novo.
 */
public class ProdutoEditorInput extends VelvonorEditorInputAdapter {

	private Produto produto;

	public ProdutoEditorInput(Produto produto) {
		this.produto = produto;
	}

	/**
	 * Builds a new, unsaved Produto. Equality is by reference, so every input is distinct.
	 */
	public ProdutoEditorInput() {
		this.produto = new Produto();
	}

	public Produto getProduto() {
		return produto;
	}
}
