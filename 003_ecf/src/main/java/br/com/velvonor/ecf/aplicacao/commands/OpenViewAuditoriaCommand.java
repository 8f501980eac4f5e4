/*
 * Handler that shows the audit view. On any exception it logs first and then opens an error
 * dialog, so the log entry exists even if the dialog call itself fails.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class OpenViewAuditoriaCommand extends AbstractHandler {

	/**
	 * One logger per handler instance, named after the runtime class.
	 */
	private Logger log = Logger.getLogger(getClass());
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.AuditoriaView");
		} catch (Exception e) {
            log.error("Ocorreu um erro ao abrir a view de auditoria: " + e.getMessage(), e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de auditoria", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
		return null;
	}

}
