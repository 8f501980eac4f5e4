/*
 * Opens the product stock view only for roles with the stock permission. It logs a warning naming
 * the user when access is denied and an info entry after the view opens, and exceptions are logged
 * and shown in an error dialog.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;

import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

public class OpenViewEstoqueProdutosCommand extends VelvonorCommand {
	private Logger log = Logger.getLogger(getClass());

	@Override
	public void executeCommand() {
		try {
			// The denied branch returns before showView, so the user sees nothing beyond the log
			// warning.
			if (!UsuarioHelper.getUsuarioLogado().getPapel().isEstoqueProdutos()) {
				log.warn("O usuário [" + UsuarioHelper.getUsuarioLogado().getNome() + "] não tem permissão para abrir a tela de estoque");
				return;
			}
			
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.ProdutosEstoque");
			log.info("Usuário [" + UsuarioHelper.getUsuarioLogado().getNome() + "] abriu a tela de estoque");
		} catch (Exception e) {
			log.error("Ocorreu um erro ao abrir a view de produtos", e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de estoque", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

}
