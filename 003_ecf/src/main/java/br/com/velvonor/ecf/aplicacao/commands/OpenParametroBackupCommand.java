/*
 * Opens the ParametroBackupEditor through EditorHelper with a new ParametroBackupEditorInput, with
 * no permission or module check first.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroBackupEditorInput;

public class OpenParametroBackupCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		EditorHelper.abrirEditor(new ParametroBackupEditorInput(), "br.com.velvonor.ecf.telas.editors.ParametroBackupEditor");
	}
}
