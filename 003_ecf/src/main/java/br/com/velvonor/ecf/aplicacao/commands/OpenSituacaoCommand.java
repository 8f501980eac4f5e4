/*
 * A plain Eclipse handler that shows the situacaoView view in the active workbench page. Any
 * exception, including a null active window or page, becomes an error status dialog and a log
 * entry. The handler returns null in every case.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class OpenSituacaoCommand extends AbstractHandler {
	/**
	 * An instance field, so each handler object gets its own Logger reference from log4j.
	 */
	private Logger log = Logger.getLogger(OpenSituacaoCommand.class);

	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			page.showView("br.com.velvonor.ecf.telas.views.situacaoView");
		} catch (Exception e) {
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de Situações", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
			// log4j's single-argument error(Object) treats the exception as a message, so only its
			// text is recorded, not its stack trace.
			log.error(e);
		}
		return null;
	}
}
