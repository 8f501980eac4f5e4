/*
 * Opens the service-order management view in the active workbench page, with no module or
 * permission check. Any failure, such as the view not being created, is logged and reported with
 * its stack trace.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;

import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

public class OpenViewGerenciarOrdemServicoCommand extends VelvonorCommand {
	
	private Logger log = Logger.getLogger(OpenViewGerenciarOrdemServicoCommand.class);
	
	@Override
	public void executeCommand() {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.gerenciarOrdemServicoView");
		} catch (Exception e) {
			log.error("Ocorreu um erro ao abrir o gerenciar ordem serviço", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de gerenciar ordem de serviço.", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

}
