/*
 * Opens the ParametroCadastroEditor through EditorHelper with a new, empty
 * ParametroCadastroEditorInput, without any permission or module check.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroCadastroEditorInput;

public class OpenParametroCadastroCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		EditorHelper.abrirEditor(new ParametroCadastroEditorInput(), "br.com.velvonor.ecf.telas.editors.ParametroCadastroEditor");
	}
}
