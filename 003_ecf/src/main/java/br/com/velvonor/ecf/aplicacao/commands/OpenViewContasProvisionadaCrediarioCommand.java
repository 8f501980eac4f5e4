/*
 * Handler that shows the provisioned crediário accounts view with no role check. Any exception
 * from the workbench lookup or from showView is reported through the log and an error dialog.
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
 * <p>OpenViewContasProvisionadaCrediarioCommand</p>
 * <b>Finalidade: </b>Abrir a tela de contas provisionadas do crediário
 * <br><br>
 */
public class OpenViewContasProvisionadaCrediarioCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// Each step of this chain can fail, through a missing workbench window, a missing
			// active page or an unknown view id, and every one of these ends in the catch.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.ContasProvisionadasCrediario");
		} catch (Exception e) {
			Logger.getLogger(OpenViewContasProvisionadaCommand.class).error("Erro ao abrir a tela de contas provisionadas do crediário: " + e.getMessage(), e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de contas provisionadas do crediário", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
		return null;
	}

}
