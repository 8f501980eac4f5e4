/*
 * Opens the user-switch dialog unless exactly one user is registered, in which case the user is
 * informed and nothing else happens. The empresas list holds the users from getAllUsuarios and is
 * used only for its size. When the dialog is confirmed, this command only logs the switch.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.dialogs.TrocarUsuarioDialog;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;

public class TrocarUsuarioCommand extends VelvonorCommand {

	private static Logger log = Logger.getLogger(TrocarUsuarioCommand.class);

	@Override
	public void executeCommand() {
		List<Usuario> empresas = new UsuarioService().getAllUsuarios();

		if (empresas.size() == 1) {
			log.warn("Não será possível trocar de usuários, pois não existem outros usuários cadastrados");
			MessageHelper.openInformation("Não existem outros usuários");
			return;
		}

		TrocarUsuarioDialog trocarUsuarioDialog = new TrocarUsuarioDialog();
		// Return code OK means the switch was confirmed; the dialog itself is expected to perform
		// it.
		if (trocarUsuarioDialog.open() == Window.OK) {
			log.info("Trocando de usuário...");

		}
	}
}
