/*
 * Handler that shows the provisioned accounts payable/receivable view only for roles holding the
 * provisioning finance permission. A role lacking it leaves the command doing nothing, while any
 * exception is logged and then reported in a dialog.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * Ao executar o comando, abre a view de contas provisionadas.
 */
public class OpenViewContasProvisionadaCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// The role is read before touching the workbench, so a user without the permission
			// never triggers showView.
			if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroProvisaoContas()){
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.ContasPagarReceber");
			}
		} catch (Exception e) {
			Logger.getLogger(OpenViewContasProvisionadaCommand.class).error("Erro ao abrir a tela de contas provisionadas: " + e.getMessage(), e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de contas provisionadas", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
		return null;
	}

}
