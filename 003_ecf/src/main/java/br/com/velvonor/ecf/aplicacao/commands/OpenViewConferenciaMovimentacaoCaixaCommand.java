/*
 * Handler that shows the cash-movement checking view with no permission check. Any exception is
 * reported as an error dialog followed by a log entry.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class OpenViewConferenciaMovimentacaoCaixaCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.ConferenciaMovimentacaoCaixaView");
        } catch (Exception e) {
            // Dialog first, then log: the detail is the exception's localized message and the
            // stack trace text comes from ExceptionHelper.
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de conferência de movimentações", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
            Logger.getLogger(getClass()).error("Não foi possível abrir a view de conferência de movimentações", e);
        }
		// Null on both paths: no result value is produced, and errors never reach the caller as
		// ExecutionException.
		return null;
	}

}
