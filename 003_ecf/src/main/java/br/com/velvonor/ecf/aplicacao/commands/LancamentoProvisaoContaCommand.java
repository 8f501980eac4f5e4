/*
 * An Eclipse handler that opens the provision dialog without a preset account type. It requires an
 * unblocked system and both the payable and receivable provision permissions. After an OK and a
 * yes, it calls its own execute again on a new instance. It always returns null, and exceptions
 * are logged and shown.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.telas.dialogs.LancamentoProvisaoContaDialog;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;

public class LancamentoProvisaoContaCommand extends AbstractHandler {

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return null;
		}
		// Both permissions are required, so a user with only one of them gets nothing and no
		// message.
		if (!(UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroLancarProvisaoContaPagar() && UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroLancarProvisaoContaReceber())) {
			return null;
		}
		
		try {
			LancamentoProvisaoContaDialog lancamentoProvisaoContaDialog = new LancamentoProvisaoContaDialog();
			if(lancamentoProvisaoContaDialog.open() == Dialog.OK){
				if(MessageHelper.openQuestionYesNo("Deseja lançar outra conta?") == IDialogConstants.YES_ID){
					// The nested call passes a null event, which this method never reads.
					new LancamentoProvisaoContaCommand().execute(null);
				}
			}
		} catch (Exception e) {
			Logger log = Logger.getLogger(LancamentoProvisaoContaCommand.class);
			String message = "Erro ao abrir a tela de lançamento de provisão avulsa: " + e.getMessage();
			String title = "Ocorreu um erro ao abrir a tela de lançamento de provisão avulsa";
			log.error(message, e);
			MessageHelper.openErrorStatus(title, e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
		return null;
	}
}
