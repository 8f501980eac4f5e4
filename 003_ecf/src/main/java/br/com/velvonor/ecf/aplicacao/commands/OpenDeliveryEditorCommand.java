/*
 * Opens an empty delivery editor only after CaixaHelper.abrirCaixa returns true. On false the
 * command returns without opening the editor.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.DeliveryEditorInput;

public class OpenDeliveryEditorCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir um delivery.")) {
			return;
		}

		EditorHelper.abrirEditor(new DeliveryEditorInput(), "br.com.velvonor.ecf.telas.editors.DeliveryEditor");

	}

}
