/*
 * Opens the NCM substitution dialog every time the command executes, with no checks first.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.dialogs.SubstituicaoNCMDialog;

public class SubstituicaoNCMCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		new SubstituicaoNCMDialog().open();
	}

}
