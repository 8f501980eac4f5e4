/*
 * Command handler that opens the system unblock dialog on every execution, with no precondition,
 * and returns null.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.dialogs.DesbloqueioSistemaDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DesbloqueioSistemaCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		new DesbloqueioSistemaDialog().open();
		return null;
	}
		
}
