/*
 * Shows the information panel view for users whose role allows it; other users get nothing.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;

import org.apache.log4j.Logger;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class AbrirPainelInformativoCommand extends VelvonorCommand {

	private Logger log = Logger.getLogger(AbrirPainelInformativoCommand.class);
	
	@Override
	public void executeCommand() {
		
		// The permission comes from the logged user's role and is checked on every run.
		if(!UsuarioHelper.getPapelUsuarioLogado().isPermissaoPainelInformativo())
			return;
		
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.PainelInformativoView");
		} catch (PartInitException e) {
			// Only the exception message is logged; the user sees no error dialog.
			log.error(e.getMessage());
		}
	}
}
