/*
 * Opens the consumption-card control editor with a fresh input through VelvonorEditor.abrirEditor,
 * with no permission or register check.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ControleCartaoConsumoEditorInput;

public class OpenControleCartaoConsumoCommand extends VelvonorCommand{

	@Override
	public void executeCommand() {
		VelvonorEditor.abrirEditor(new ControleCartaoConsumoEditorInput(), "br.com.velvonor.ecf.telas.editors.ControleCartaoConsumo");
	}

}
