/*
 * Opens the parametroOrcamentoEditor with an input built from EmpresaHelper.getParametroOrcamento.
 * The editor starts from the values that helper returns, not from an empty input.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroOrcamentoEditorInput;

public class OpenParametroOrcamentoCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		EditorHelper.abrirEditor(new ParametroOrcamentoEditorInput(EmpresaHelper.getParametroOrcamento()), "br.com.velvonor.ecf.parametroOrcamentoEditor");
	}
}
