/*
 * An Eclipse handler that asks for a password through the generic request dialog. Only after an OK
 * does it open the module-release dialog. It always returns null.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.dialogs.LiberacaoModulosDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class LiberacaoModulosCommand extends AbstractHandler {

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.GENERICO);
		// Cancelling the password dialog ends the handler with nothing opened.
		if(ssd.open() == SolicitacaoSenhaDialog.OK) {
			new LiberacaoModulosDialog().open();	
		}
		return null;
	}
}
