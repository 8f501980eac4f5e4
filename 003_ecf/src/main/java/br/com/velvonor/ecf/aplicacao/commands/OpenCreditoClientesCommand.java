/*
 * Shows the customer-credit view in the active workbench page. On any exception it shows an error
 * dialog with the localized message and stack trace, then logs it. As a handler it returns null in
 * every case.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class OpenCreditoClientesCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.creditoClienteViews");
		} catch (Exception e) {
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de crédito de clientes", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
			Logger.getLogger(this.getClass()).error("Não foi possível abrir a view de créditos de clientes", e);
		}
		return null;
	}
}
