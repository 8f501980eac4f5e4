/*
 * Opens a new ContatoDialog on each run, ignores the dialog's return code and returns null as the
 * handler result.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.dialogs.ContatoDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenContatoDialogCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ContatoDialog cd = new ContatoDialog();
		cd.open();
		return null;
	}
}
