/*
 * Shows the product offers view, unless the consultation module is present or the user's role
 * lacks offer permission.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;

import org.apache.log4j.Logger;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class AbrirOfertaProdutosCommand extends VelvonorCommand {

	
	private Logger log = Logger.getLogger(AbrirOfertaProdutosCommand.class);
	
	@Override
	public void executeCommand() {
		try {

			// With the consultation module present, the command does nothing.
			if(ModuloHelper.containsConsulta())
				return;
			
			if(!UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoOfertaProdutos())
				return;
			
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.OfertaProdutosView");

		} catch (PartInitException e) {
			// A view that fails to open only logs the exception message; the user sees no dialog.
			log.error(e.getMessage());
		}
	}

}
