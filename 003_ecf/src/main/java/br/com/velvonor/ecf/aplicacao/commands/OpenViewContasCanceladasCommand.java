/*
 * Handler that shows the cancelled accounts view to anyone who can run the command, since no role
 * permission is checked. Errors are logged with their message and then shown in an error dialog.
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
 * <p>
 * Ao executar comando abre a view de exibição de contas canceladas.
 */
public class OpenViewContasCanceladasCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// getActiveWorkbenchWindow can return null when called off the UI thread; the catch
			// then handles the resulting NullPointerException.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.ContasPagarReceberCanceladas");
		} catch (Exception e) {
			Logger.getLogger(OpenViewContasCanceladasCommand.class).error("Erro ao abrir a tela de contas canceladas: " + e.getMessage(), e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de contas canceladas", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
		return null;
	}

}
