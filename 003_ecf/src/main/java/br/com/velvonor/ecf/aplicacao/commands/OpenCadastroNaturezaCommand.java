/*
 * Opens the natureza editor, with a fresh input, in the active page of the workbench window from
 * the event, but only when the logged-in role has the natureza permission. Without that permission
 * it returns without any message.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.NaturezaEditorInput;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Plain handler instead of VelvonorCommand, so it catches every exception itself, logs it, shows
 * an error dialog with the stack trace and always returns null.
 */
public class OpenCadastroNaturezaCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoNatureza()) {
				// The id passed to openEditor must match the id the editor is registered under.
				// The input is always new, so no existing record is loaded.
				HandlerUtil.getActiveWorkbenchWindow(event).getActivePage().openEditor(new NaturezaEditorInput(), "br.com.velvonor.ecf.telas.editors.NaturezaEditor");
			}
		} catch (Exception e) {
			// The log entry keeps the exception message in its text.
			Logger.getLogger(OpenCadastroNaturezaCommand.class).error("Erro ao abrir a tela de natureza: " + e.getMessage(), e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de natureza", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
		return null;
	}

}
