/*
 * Command handler that shows the purchase voucher view. Any exception is reported to the user and
 * logged, and is never rethrown to the caller.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class OpenValeComprasCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.valeComprasViews");
        } catch (Exception e) {
            // The dialog gets a title, the exception's localized message and the full stack trace
            // text built by ExceptionHelper.getStackTrace.
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de vales compras", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
            Logger.getLogger(getClass()).error("Não foi possível abrir a view de vales compras", e);
        }
		return null;
	}
	
}
