/*
 * Opens a fresh CadastroServicoDialog rather than an editor, with no permission or module checks.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.dialogs.CadastroServicoDialog;

public class OpenServicoEditorCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		CadastroServicoDialog dialog = new CadastroServicoDialog();
		dialog.open();
	}
}
