/*
 * Opens the PedidoEditor through EditorHelper with a new, empty PedidoEditorInput each time it
 * runs, with no checks.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.PedidoEditorInput;

public class OpenPedidoCommand extends VelvonorCommand {

	public OpenPedidoCommand() {}

	public void executeCommand() {
		EditorHelper.abrirEditor(new PedidoEditorInput(),"br.com.velvonor.ecf.telas.editors.PedidoEditor");
	}
}
