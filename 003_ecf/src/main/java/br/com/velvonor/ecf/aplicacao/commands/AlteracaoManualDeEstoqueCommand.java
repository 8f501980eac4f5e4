/*
 * Command handler that opens the manual stock adjustment dialog on the active shell. The dialog's
 * return code is ignored and execute always returns null.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.telas.dialogs.AlteracaoManualRepositoryDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class AlteracaoManualDeEstoqueCommand extends AbstractHandler {

	public AlteracaoManualDeEstoqueCommand() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		AlteracaoManualRepositoryDialog dialog = new AlteracaoManualRepositoryDialog(ShellHelper.getActiveShell());
		dialog.open();
		return null;
	}
}
