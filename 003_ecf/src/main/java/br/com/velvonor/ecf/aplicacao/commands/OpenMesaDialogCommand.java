/*
 * Opens the table registration dialog, with no module or permission checks.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.dialogs.CadastrarMesaDialog;

public class OpenMesaDialogCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		new CadastrarMesaDialog().open();
	}

}
