/*
 * Opens the table-control editor with a fresh input through VelvonorEditor.abrirEditor, with no
 * permission check.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ControleMesasEditorInput;

public class OpenControleMesasCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		VelvonorEditor.abrirEditor(new ControleMesasEditorInput(), "br.com.velvonor.ecf.telas.editors.ControleMesasEditor");
	}

}
