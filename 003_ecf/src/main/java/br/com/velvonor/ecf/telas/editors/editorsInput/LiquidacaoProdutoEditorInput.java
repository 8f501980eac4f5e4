/*
 * Editor input for a product clearance (LiquidacaoProduto). It can start empty, start from a list
 * of products placed into a new clearance, or wrap an existing clearance.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.List;

public class LiquidacaoProdutoEditorInput extends VelvonorEditorInputAdapter {

	/**
	 * Every constructor assigns this field again, so this initial value is always replaced.
	 */
	private LiquidacaoProduto liquidacaoProduto = new LiquidacaoProduto();

	public LiquidacaoProdutoEditorInput() {
		this.liquidacaoProduto = new LiquidacaoProduto();
	}

	public LiquidacaoProdutoEditorInput(List<Produto> produtos) {
		this.liquidacaoProduto = new LiquidacaoProduto();
		// The list is handed to the clearance as given, and an empty or null list is not checked
		// here.
		this.liquidacaoProduto.setProdutos(produtos);
	}

	public LiquidacaoProdutoEditorInput(LiquidacaoProduto liquidacaoProduto) {
		this.liquidacaoProduto = liquidacaoProduto;
	}

	public LiquidacaoProduto getLiquidacaoProduto() {
		return liquidacaoProduto;
	}

	public void setLiquidacaoProduto(LiquidacaoProduto liquidacaoProduto) {
		this.liquidacaoProduto = liquidacaoProduto;
	}
	
}
