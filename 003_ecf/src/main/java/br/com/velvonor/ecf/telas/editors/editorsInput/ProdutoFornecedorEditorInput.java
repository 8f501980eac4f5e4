/*
 * Wraps a ProdutoFornecedor for its editor, creating an empty one when none is passed, and reports
 * fixed name and tooltip texts.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;

public class ProdutoFornecedorEditorInput extends VelvonorEditorInputAdapter {

	private ProdutoFornecedor produto;

	public ProdutoFornecedorEditorInput(ProdutoFornecedor produto) {
		this.produto = produto;
	}

	public ProdutoFornecedorEditorInput() {
		this.produto = new ProdutoFornecedor();
	}

	@Override
	public String getName() {
		return "Editor de produto fornecedor"; 
	}

	@Override
	public String getToolTipText() {
		return "ProdutoFornecedor";
	}

	/**
	 * Returns the ProdutoFornecedor held since construction; no setter replaces it.
	 */
	public ProdutoFornecedor getFornecedor() {
		return produto;
	}
}
