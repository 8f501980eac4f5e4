/*
 * Opens the product editor for users whose role allows launching available products. The editor
 * starts empty, or loaded with a Produto set through setProduto, and the name of the refused or
 * admitted user is logged.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.editors.editorsInput.ProdutoEditorInput;

import org.apache.log4j.Logger;

public class OpenCadastroProdutosCommand extends VelvonorCommand {

	private Produto produto;
	private Logger log = Logger.getLogger(this.getClass());

	@Override
	public void executeCommand() {
		// A denied user gets only a warning in the log, with no dialog shown.
		if (!UsuarioHelper.getUsuarioLogado().getPapel().isLancarProdutosDisponiveis()) {
			log.warn("O usuário [" + UsuarioHelper.getUsuarioLogado().getNome() + "] não tem permissão para abrir a tela de cadastro de produto");
			return;
		}
		EditorHelper.abrirEditor(produto != null ? new ProdutoEditorInput(produto) : new ProdutoEditorInput(), "br.com.velvonor.ecf.produtoEditor");
		log.info("Usuário [" + UsuarioHelper.getUsuarioLogado().getNome() + "] abriu a tela de cadastro de produtos");
	}

	/**
	 * The product stays on this instance and is reused by every later execution.
	 */
	public void setProduto(Produto produto) {
		this.produto = produto;
	}
}
