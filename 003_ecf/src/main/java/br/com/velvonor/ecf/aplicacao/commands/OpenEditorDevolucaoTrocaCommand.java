/*
 * Opens an empty return/exchange editor under the same gate as
 * OpenDevolucaoTrocaProdutoViewCommand: the role must have the return/exchange permission and the
 * fiscal-document-emitter module must be absent. Unlike that command, it checks no preference.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.DevolucaoTrocaProdutoEditorInput;

public class OpenEditorDevolucaoTrocaCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		if (UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoDevolucaoTroca() && !ModuloHelper.containsEmissorDocumentoFiscal()) {
			EditorHelper.abrirEditor(new DevolucaoTrocaProdutoEditorInput(), "br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor");
		}
	}
}
