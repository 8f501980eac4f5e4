/*
 * Overrides execute directly to show situacaoView, the same view id and error text
 * OpenSituacaoCommand uses. Failures produce an error status dialog and an error log. This execute
 * never calls executeCommand, so the empty executeCommand below is not reached through it.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class OpenTipoCommand extends VelvonorCommand {
	private Logger log = Logger.getLogger(OpenTipoCommand.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		try {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			page.showView("br.com.velvonor.ecf.telas.views.situacaoView");
		} catch (Exception e) {
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de Situações", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
			// Passing the exception as the message logs only its text, not its stack trace.
			log.error(e);
		}
		return null;
	}

	/**
	 * Left empty because the overriding execute above does all the work and does not call this
	 * method.
	 */
	@Override
	public void executeCommand() {}
}
