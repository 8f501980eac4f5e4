/*
 * Handler that shows the settled credit card accounts view with no permission check. It catches
 * every exception so that it is logged and shown instead of propagating out of execute.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

/**
 * <p>OpenViewContasCartaoBaixadasCommand</p>
 * <b>Finalidade: </b>abrir a tela de contas de cartão baixadas
 */
public class OpenViewContasCartaoBaixadasCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// showView opens the view if it is absent or brings the existing one forward. The id
			// must match a declared view, or a PartInitException lands in the catch.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.ContasCartaoCreditoBaixada");
		} catch (Exception e) {
			Logger.getLogger(OpenViewContasCartaoBaixadasCommand.class).error("Erro ao abrir a tela de contas de cartão baixadas: " + e.getMessage(), e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de contas cartão baixadas", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
		return null;
	}

}
