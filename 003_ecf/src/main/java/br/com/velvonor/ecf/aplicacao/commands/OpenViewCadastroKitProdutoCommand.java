/*
 * Opens the product kit view only for users whose role allows launching available products. It
 * logs a warning when access is refused and an info line after a successful open, and any
 * exception is logged and shown in an error dialog.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;

import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

/**
 * <h1>OpenViewCadastroKitProdutoCommand</h1>
 * <p>
 * Abre a view de kit de produtos.
 */
public class OpenViewCadastroKitProdutoCommand extends VelvonorCommand {
	private Logger log = Logger.getLogger(getClass());

	@Override
	public void executeCommand() {
		try {
			// The logged-in user is fetched again for each use. If it were null, the resulting
			// NullPointerException would be caught below and shown as an error.
			if (!UsuarioHelper.getUsuarioLogado().getPapel().isLancarProdutosDisponiveis()) {
				log.warn("O usuário [" + UsuarioHelper.getUsuarioLogado().getNome() + "] não tem permissão para abrir a tela de kit de produtos");
				return;
			}
			
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.kitProdutoView");
			log.info("Usuário [" + UsuarioHelper.getUsuarioLogado().getNome() + "] abriu a tela de kit de produtos");
		} catch (Exception e) {
			log.error("Ocorreu um erro ao abrir a view de kit de produtos", e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de kit de produtos", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
		
	}

}
