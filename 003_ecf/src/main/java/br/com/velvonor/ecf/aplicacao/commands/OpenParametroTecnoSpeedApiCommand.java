/*
 * Opens the ParametroTecnoSpeedApiEditor through EditorHelper with a new
 * ParametroTecnoSpeedApiEditorEditorInput, without any permission or module check beforehand.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroTecnoSpeedApiEditorEditorInput;

public class OpenParametroTecnoSpeedApiCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		EditorHelper.abrirEditor(new ParametroTecnoSpeedApiEditorEditorInput(), "br.com.velvonor.ecf.telas.editors.ParametroTecnoSpeedApiEditor");
	}
}
