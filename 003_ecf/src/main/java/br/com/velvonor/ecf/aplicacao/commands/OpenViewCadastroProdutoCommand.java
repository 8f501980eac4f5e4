/*
 * Opens the product view under the same permission flag the kit command uses,
 * isLancarProdutosDisponiveis. It logs a warning when access is denied and records an info entry
 * once the view has opened.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;

import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

/**
 * <h1>OpenViewCadastroProdutoCommand</h1>
 * <p>
 * Comando para abrir a view para cadastro/edição de produtos.
 */
public class OpenViewCadastroProdutoCommand extends VelvonorCommand {
	private Logger log = Logger.getLogger(getClass());

	@Override
	public void executeCommand() {
		try {
			if (!UsuarioHelper.getUsuarioLogado().getPapel().isLancarProdutosDisponiveis()) {
				log.warn("O usuário [" + UsuarioHelper.getUsuarioLogado().getNome() + "] não tem permissão para abrir a tela de produtos");
				return;
			}
			
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.produtoView");
			// Reached only when showView returned without throwing, so this info line marks an
			// actual open.
			log.info("Usuário [" + UsuarioHelper.getUsuarioLogado().getNome() + "] abriu a tela de produtos");
		} catch (Exception e) {
			log.error("Ocorreu um erro ao abrir a view de produtos", e);
            // Logging happens before the dialog, so the error is recorded even if the dialog
            // cannot be shown.
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de produtos", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
		
	}

}
