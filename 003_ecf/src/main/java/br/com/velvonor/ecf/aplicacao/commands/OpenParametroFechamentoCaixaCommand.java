package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroFechamentoCaixaEditorInput;

/**
 * Opens the cash closing parameter editor, using VelvonorEditor instead of EditorHelper.
 */
public class OpenParametroFechamentoCaixaCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		VelvonorEditor.abrirEditor(new ParametroFechamentoCaixaEditorInput(), "br.com.velvonor.ecf.telas.editors.ParametroFechamentoCaixaEditor");
	}
}
