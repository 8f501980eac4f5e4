/*
 * Opens the customer/supplier dialog when a role is logged in and it has the client-supplier
 * permission. Only when the dialog closes with OK is the entered ClienteFornecedor saved through a
 * new ClienteFornecedorService.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.telas.dialogs.ClienteFornecedorDialog;

import org.eclipse.jface.window.Window;

public class OpenCadastroClientesCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		// The null check keeps the permission call from running when no role is logged in.
		if (UsuarioHelper.getPapelUsuarioLogado() != null && UsuarioHelper.getPapelUsuarioLogado().isPermissaoClienteFornecedor()) {
			ClienteFornecedorDialog dialog = new ClienteFornecedorDialog();

			if (dialog.open() == Window.OK) {
				ClienteFornecedorService service = new ClienteFornecedorService();
				service.salvar(dialog.getClienteFornecedor());
			}
		}
	}

}
