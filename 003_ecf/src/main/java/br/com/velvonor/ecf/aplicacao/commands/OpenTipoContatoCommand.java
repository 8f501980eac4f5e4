/*
 * Command handler that brings up the contact-type view in the active workbench page. Any failure
 * becomes an error dialog plus a log entry instead of escaping execute.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class OpenTipoContatoCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// A missing workbench window or active page surfaces as a NullPointerException, which this
		// broad catch also handles.
		try {
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.tipoContatoView");
        } catch (Exception e) {
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de Tipo de Contatos", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
            Logger.getLogger(getClass()).error("Não foi possível abrir a view de tipo de contatos", e);
        }
		return null;
	}

}
