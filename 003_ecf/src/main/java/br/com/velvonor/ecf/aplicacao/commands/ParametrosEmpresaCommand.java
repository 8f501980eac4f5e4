/*
 * Opens the company parameters editor through EditorHelper, passing a new
 * ParametrosEmpresaEditorInput and the editor id, with no permission or module checks.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametrosEmpresaEditorInput;

public class ParametrosEmpresaCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		EditorHelper.abrirEditor(new ParametrosEmpresaEditorInput(), "br.com.velvonor.ecf.parametrosEmpresaEditor");
	}

}
