/*
 * Opens a new consignment editor only when the role has the ECF consignment permission and the
 * fiscal-document-emitter module is absent. Otherwise it silently does nothing.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.ConsignacaoEditorInput;

public class OpenConsignacaoCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoEcfConsignacao() && !ModuloHelper.containsEmissorDocumentoFiscal()) {
			EditorHelper.abrirEditor(new ConsignacaoEditorInput(), "br.com.velvonor.ecf.consignacaoEditor");
		}

	}
}
