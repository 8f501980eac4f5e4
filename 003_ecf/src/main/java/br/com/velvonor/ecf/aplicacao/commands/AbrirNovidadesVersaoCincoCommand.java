/*
 * Opens the version news dialog each time the command runs.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.dialogs.NovidadesVersaoDialog;

public class AbrirNovidadesVersaoCincoCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		NovidadesVersaoDialog dialog = new NovidadesVersaoDialog();
		dialog.open();
	}

}
