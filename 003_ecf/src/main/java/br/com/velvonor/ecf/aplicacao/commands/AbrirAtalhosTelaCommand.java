/*
 * Loads the saved toolbar shortcuts through the service and opens the shortcut screen dialog with
 * them.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.services.AtalhosToolbarService;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.AtalhosToolbar;
import br.com.velvonor.ecf.telas.dialogs.AtalhosTelaDialog;

public class AbrirAtalhosTelaCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		
		AtalhosToolbar atalhos = new AtalhosToolbarService().findAtalhos();
		// A null result is replaced by a new empty AtalhosToolbar, so the dialog always gets an
		// object.
		new AtalhosTelaDialog(atalhos != null ? atalhos : new AtalhosToolbar()).open();

	}

}
