/*
 * Opens the client dashboard editor for a client set beforehand with setCliente. If none was set,
 * it opens it for a client the user picks from a list of all clients.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.editors.editorsInput.DashboardClienteEditorInput;

public class AbrirDashboardClienteCommand extends VelvonorCommand {

	private ClienteFornecedor cliente;

	@Override
	public void executeCommand() {

		// Cancelling the selection dialog gives null, and the command then ends without opening an
		// editor.
		if (cliente == null) {
			cliente = DialogHelper.openClienteSelectionDialogList(new ClienteFornecedorViewModel().findAll());
			if (cliente == null)
				return;
		}

		EditorHelper.abrirEditor(new DashboardClienteEditorInput(cliente),
				"br.com.velvonor.ecf.telas.editors.DashboardClienteEditor");

		// Clearing the field makes the next run ask for a client again, unless setCliente is
		// called first.
		cliente = null;
	}

	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}
}
