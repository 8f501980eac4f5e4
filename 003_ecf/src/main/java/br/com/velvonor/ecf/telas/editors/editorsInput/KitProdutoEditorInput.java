/*
 * Holds a Produto for kit editing. It is either an existing product or a new one that the view
 * model builds from an empty KitProduto.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.viewmodel.KitProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

public class KitProdutoEditorInput extends VelvonorEditorInputAdapter {
	private Produto produto;
	/**
	 * This view model is created with every instance, but only the no-arg constructor calls it.
	 */
	private KitProdutoViewModel viewModel = new KitProdutoViewModel();
	
	public KitProdutoEditorInput(Produto produto) {
		this.produto = produto;
	}
	
	public KitProdutoEditorInput() {
		KitProduto kitproduto = new KitProduto();
		
		produto = viewModel.novoKitProduto(kitproduto);
	}
	
	public Produto getProduto() {
		return produto;
	}	
}
