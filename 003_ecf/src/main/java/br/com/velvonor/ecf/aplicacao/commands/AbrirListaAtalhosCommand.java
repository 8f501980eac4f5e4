/*
 * Handles a command by opening the shortcut list dialog and returning null as the handler result.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.dialogs.ListaAtalhosDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class AbrirListaAtalhosCommand extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		new ListaAtalhosDialog().open();

		return null;
	}

}
