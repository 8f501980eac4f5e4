/*
 * Opens a new CartaoConsumoDialog on each run, with no permission or register check.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.dialogs.CartaoConsumoDialog;

public class OpenCartaoConsumoDialogCommand extends VelvonorCommand {
	@Override
	public void executeCommand() {
		new CartaoConsumoDialog().open();
	}
}
