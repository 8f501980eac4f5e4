/*
 * Command handler that opens the password change dialog and always returns null, whatever the
 * dialog's result.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.dialogs.AlterarSenhaDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class AlterarSenhaDialogCommand extends AbstractHandler {

	public AlterarSenhaDialogCommand() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		new AlterarSenhaDialog().open();
		
		return null;
	}
}
