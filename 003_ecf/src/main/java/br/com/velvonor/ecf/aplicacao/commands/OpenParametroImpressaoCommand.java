/*
 * Opens the parametroImpressaoEditor through EditorHelper with a new, empty
 * ParametroImpressaoEditorInput, with no checks before it.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroImpressaoEditorInput;

public class OpenParametroImpressaoCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		EditorHelper.abrirEditor(new ParametroImpressaoEditorInput(), "br.com.velvonor.ecf.parametroImpressaoEditor");
	}
}
