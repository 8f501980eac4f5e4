/*
 * Opens the transfer-between-registers dialog, but only on an unblocked system, for a role that
 * allows it, and after the user logs in again through LoginCaixaDialog. The transfer needs an open
 * register for the logged-in user; without one, a warning is shown instead. Any exception is
 * logged and shown in an error dialog together with its stack trace.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.telas.dialogs.LoginCaixaDialog;
import br.com.velvonor.ecf.telas.dialogs.TransferenciaEntreCaixasDialog;

import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;

public class TransferenciaEntreCaixaCommand extends VelvonorCommand {

	private Logger log = Logger.getLogger(this.getClass());

	@Override
	public void executeCommand() {

		try {
			if (BloqueioSistemaHelper.isSistemaBloquado()
					|| !UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroTransferenciaEntreCaixas()) {
				return;
			}

			LoginCaixaDialog lcd = new LoginCaixaDialog(UsuarioHelper.getUsuarioLogado());

			// Any result other than OK means the login was cancelled or failed.
			if (lcd.open() != Window.OK) {
				return;
			}

			Caixa caixa = CaixaHelper.getCaixaUsuarioLogado();

			// A null register means the user has none open, so the warning replaces the transfer
			// dialog.
			if (caixa != null) {
				new TransferenciaEntreCaixasDialog().open();
			} else {
				MessageHelper
						.openWarning("Seu caixa está fechado. Abra-o primeiro para depois realizar a transferência.");

			}

		} catch (Exception e) {
			// Exceptions from the dialogs or helpers stop here and never reach the caller.
			log.error("Ocorreu um erro ao abrir a tela de transferência de caixa", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de caixa", e.getLocalizedMessage(),
					ExceptionHelper.getStackTrace(e));
		}
	}
}
