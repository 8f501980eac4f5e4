/*
 * Opens the vehicle editor by passing a freshly created VeiculoEditorInput and the editor id to
 * VelvonorEditor.abrirEditor.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.VeiculoEditorInput;

public class OpenVeiculoEditorCommand extends VelvonorCommand {
	
	@Override
	public void executeCommand() {
		VelvonorEditor.abrirEditor(new VeiculoEditorInput(), "br.com.velvonor.ecf.telas.editors.VeiculoEditor");
	}

}
