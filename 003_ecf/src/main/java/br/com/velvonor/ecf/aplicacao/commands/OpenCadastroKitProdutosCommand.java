/*
 * Opens the product-kit editor for users whose role allows launching available products. The
 * editor starts empty, or loaded with a Produto set beforehand through setKitProduto.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.editors.editorsInput.KitProdutoEditorInput;

import org.apache.log4j.Logger;

public class OpenCadastroKitProdutosCommand extends VelvonorCommand {

	private Produto produto;
	private Logger log = Logger.getLogger(this.getClass());

	@Override
	public void executeCommand() {
		// A denied user gets only a warning in the log, with no dialog shown.
		if (!UsuarioHelper.getUsuarioLogado().getPapel().isLancarProdutosDisponiveis()) {
			log.warn("O usuário [" + UsuarioHelper.getUsuarioLogado().getNome() + "] não tem permissão para abrir a tela de cadastro de kit de produto");
			return;
		}
		EditorHelper.abrirEditor(produto != null ? new KitProdutoEditorInput(produto) : new KitProdutoEditorInput(), "br.com.velvonor.ecf.kitProdutoEditor");
		log.info("Usuário [" + UsuarioHelper.getUsuarioLogado().getNome() + "] abriu a tela de cadastro de produtos");
	}

	/**
	 * The product stays on this instance and is reused by every later execution.
	 */
	public void setKitProduto(final Produto produto) {
		this.produto = produto;
	}
}
