/*
 * Opens the ParametroIntegracaoContabilidadeEditor through EditorHelper with a new, empty
 * ParametroIntegracaoContabilidadeEditorInput, without any permission or module check.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroIntegracaoContabilidadeEditorInput;

public class OpenParametroIntegracaoContabilidadeCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		EditorHelper.abrirEditor(new ParametroIntegracaoContabilidadeEditorInput(), "br.com.velvonor.ecf.telas.editors.ParametroIntegracaoContabilidadeEditor");
	}
}
