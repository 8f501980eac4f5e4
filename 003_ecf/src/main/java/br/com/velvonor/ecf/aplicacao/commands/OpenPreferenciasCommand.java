/*
 * Opens the preferenciasEditor through EditorHelper with a new, empty PreferenciasEditorInput,
 * with no checks first.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.PreferenciasEditorInput;

public class OpenPreferenciasCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		EditorHelper.abrirEditor(new PreferenciasEditorInput(), "br.com.velvonor.ecf.preferenciasEditor");
	}
}
