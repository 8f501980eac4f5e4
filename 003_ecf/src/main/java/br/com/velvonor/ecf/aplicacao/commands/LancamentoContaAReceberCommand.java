/*
 * Opens the provision dialog for a new account receivable. It first checks that the system is not
 * blocked and that the user's role may launch receivable provisions; if either check fails, it
 * returns silently. After an OK and a yes to the follow-up question, it runs again. Exceptions are
 * logged and shown with their stack trace.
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

public class LancamentoContaAReceberCommand extends VelvonorCommand {
	
	public LancamentoContaAReceberCommand() {
	}

	@Override
	public void executeCommand() {
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return;
		}
		// This uses the receivable permission, not the payable one.
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroLancarProvisaoContaReceber()) {
			return;
		}
		
		try {
			ContaPagarReceber contaPagarReceber = new ContaPagarReceber();
			// The account is typed as RECEBER before the dialog receives it.
			contaPagarReceber.setTipo(PagarReceberEnum.RECEBER);
			LancamentoProvisaoContaDialog lancamentoProvisaoContaDialog = new LancamentoProvisaoContaDialog(contaPagarReceber);
			if(lancamentoProvisaoContaDialog.open() == Dialog.OK){
				// A return value of YES_ID is treated as "yes"; a fresh command is executed recursively
				// for the next account.
				if(MessageHelper.openQuestionYesNo("Deseja lançar outra conta?") == IDialogConstants.YES_ID){
					new LancamentoContaAReceberCommand().execute(null);
				}
			}
		} catch (Exception e) {
			// Any exception raised while opening the dialog, including one from a nested repeat,
			// is caught here.
			Logger log = Logger.getLogger(LancamentoContaAReceberCommand.class);
			String message = "Erro ao abrir a tela de lançamento de provisão a receber: " + e.getMessage();
			String title = "Ocorreu um erro ao abrir a tela de lançamento de provisão a";
			log.error(message, e);
			MessageHelper.openErrorStatus(title, e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
	}
}
