/*
 * Command handler that opens the customer request dialog on the currently active shell and returns
 * null, because the handler has no result value.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoClienteDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class SolicitacaoClienteDialogCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		new SolicitacaoClienteDialog(ShellHelper.getActiveShell()).open();

		return null;
	}

}
