/*
 * Handler that shows the credit card accounts view with no permission check. Any exception becomes
 * a log entry followed by an error dialog.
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
 * <p>OpenViewContasCartaoCreditoCommand</p>
 * <b>Finalidade: </b>Abrir a tela de contas de cartão de crédito.
 * <br><br>
 */
public class OpenViewContasCartaoCreditoCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.ContasCartaoCredito");
		} catch (Exception e) {
			Logger.getLogger(OpenViewContasCartaoCreditoCommand.class).error("Erro ao abrir a tela de contas de cartão de crédito: " + e.getMessage(), e);
            // The dialog shows the localized exception message as its detail and the stack trace
            // text built by ExceptionHelper.
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de contas de cartão de crédito", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
		// Null is returned on success and on failure alike.
		return null;
	}

}
