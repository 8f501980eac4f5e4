/*
 * Runs the P2 update check only when DialogHelper reports the system contract as accepted;
 * otherwise the command does nothing. It returns null in both cases.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.P2Helper;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class VerficarAtualizacaoCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		if (DialogHelper.isContratoSistemaAceito()) {
			P2Helper.checkForUpdates();
		}

		return null;
	}

}
