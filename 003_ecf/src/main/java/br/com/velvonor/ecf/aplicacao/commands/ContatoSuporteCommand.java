/*
 * Plain Eclipse handler, not a VelvonorCommand, that opens the support-contact dialog each time it
 * is executed and returns null as its result.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.dialogs.ContatoSuporteDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ContatoSuporteCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ContatoSuporteDialog contatoSuporte = new ContatoSuporteDialog();
		contatoSuporte.open();
		return null;
	}
}
