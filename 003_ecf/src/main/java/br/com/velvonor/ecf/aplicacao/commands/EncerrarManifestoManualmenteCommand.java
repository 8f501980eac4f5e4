/*
 * Command handler that has a new manifest view model close an electronic manifest manually; it
 * keeps no state and returns null.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.viewmodel.mdfe.ManifestoEletronicoViewModel;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class EncerrarManifestoManualmenteCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		new ManifestoEletronicoViewModel().encerrarManifestoManualmente();
		return null;
	}
}
