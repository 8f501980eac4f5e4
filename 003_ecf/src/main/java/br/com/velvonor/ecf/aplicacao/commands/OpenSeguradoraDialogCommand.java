/*
 * Opens a new SeguradoraDialog each time the command runs, with no checks beforehand.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.dialogs.SeguradoraDialog;

public class OpenSeguradoraDialogCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		new SeguradoraDialog().open();
	}
}
