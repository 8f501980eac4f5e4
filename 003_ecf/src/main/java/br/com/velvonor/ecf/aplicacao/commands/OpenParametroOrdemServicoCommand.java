/*
 * Opens the parametroOrdeServicoEditor through EditorHelper with a new, empty
 * ParametroOrdemServicoEditorInput, with no permission or module check.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroOrdemServicoEditorInput;

public class OpenParametroOrdemServicoCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		EditorHelper.abrirEditor(new ParametroOrdemServicoEditorInput(), "br.com.velvonor.ecf.parametroOrdeServicoEditor");
	}
}
