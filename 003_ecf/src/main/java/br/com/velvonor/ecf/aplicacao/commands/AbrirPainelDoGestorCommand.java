/*
 * Shows the manager panel view, but only for users whose role grants manager panel permission.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;

import org.apache.log4j.Logger;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class AbrirPainelDoGestorCommand extends VelvonorCommand {

	private Logger log = Logger.getLogger(AbrirPainelDoGestorCommand.class);
	
	@Override
	public void executeCommand() {
		// Users without permission get no message; the command simply ends.
		if(!UsuarioHelper.getPapelUsuarioLogado().isPermissaoPainelDoGestor())
			return;
		
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.PainelDoGestorView");
		} catch (PartInitException e) {
			// A view that fails to open is only logged, with no message to the user.
			log.error(e.getMessage());
		}
	}

}
