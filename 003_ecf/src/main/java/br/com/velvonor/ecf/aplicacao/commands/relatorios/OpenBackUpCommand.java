/*
 * Handler that opens a GerarBackupBancoDialog when the command runs.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.telas.dialogs.GerarBackupBancoDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenBackUpCommand extends AbstractHandler {

	public OpenBackUpCommand() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		GerarBackupBancoDialog dialog = new GerarBackupBancoDialog();
		// The dialog's return code is not read; execute returns null however the dialog is closed.
		dialog.open();
		return null;
	}
}
