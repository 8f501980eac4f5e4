/*
 * Opens the provision dialog for a new account payable. It first checks that the system is not
 * blocked and that the logged user's role may launch payable provisions; if either check fails, it
 * returns without any message. After an OK it offers another entry, running a new command on yes.
 * Exceptions are logged and shown in an error-status dialog.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.telas.dialogs.LancamentoProvisaoContaDialog;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;

public class LancamentoContaAPagarCommand extends VelvonorCommand {
	
	public LancamentoContaAPagarCommand() {
	}

	@Override
	public void executeCommand() {
		// A blocked system ends the command before the permission check and before any dialog is
		// built.
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return;
		}
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroLancarProvisaoContaPagar()) {
			return;
		}
		
		try {
			ContaPagarReceber contaPagarReceber = new ContaPagarReceber();
			// The account is typed as PAGAR before the dialog receives it.
			contaPagarReceber.setTipo(PagarReceberEnum.PAGAR);
			LancamentoProvisaoContaDialog lancamentoProvisaoContaDialog = new LancamentoProvisaoContaDialog(contaPagarReceber);
			if(lancamentoProvisaoContaDialog.open() == Dialog.OK){
				// A return value of YES_ID is treated as "yes"; the command then runs again, nesting a
				// new dialog inside this call.
				if(MessageHelper.openQuestionYesNo("Deseja lançar outra conta a pagar?") == IDialogConstants.YES_ID){
					new LancamentoContaAPagarCommand().execute(null);
				}
			}
		} catch (Exception e) {
			// The logger is created only on this error path.
			Logger log = Logger.getLogger(LancamentoContaAPagarCommand.class);
			String message = "Erro ao abrir a tela de lançamento de provisão de conta a pagar: " + e.getMessage();
			String title = "Ocorreu um erro ao abrir a tela de lançamento de provisão de conta a pagar";
			log.error(message, e);
			MessageHelper.openErrorStatus(title, e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
	}
}
