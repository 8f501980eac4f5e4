/*
 * A plain Eclipse handler that shows the servicoViews view in the active workbench page. Any
 * failure along the way is reported in an error status dialog and logged, and the handler always
 * returns null.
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

public class OpenServicoCommand extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
    		// getActiveWorkbenchWindow returns null when no window is active. The resulting
    		// NullPointerException is caught below and reported like any other failure.
    		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    		page.showView("br.com.velvonor.ecf.servicoViews");
    	} catch (Exception e) {
    		MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de serviços", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
    		Logger.getLogger(this.getClass()).error("Não foi possível abrir a view de serviços", e);
    	}
    	// Null is returned whether the view opened or not.
    	return null;
	}
}
