/*
 * Command handler that opens the dialog reporting NFC-e web service availability; it keeps no
 * state, so each execution creates and opens a new dialog and returns null.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.dialogs.DisponibilidadeWebServiceNfceDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DisponibilidadeWebServiceNfceCommand extends AbstractHandler 	{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		DisponibilidadeWebServiceNfceDialog dialog = new DisponibilidadeWebServiceNfceDialog();
		dialog.open();
		return null;
	}
	
}
