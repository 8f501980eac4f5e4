/*
 * Opens the movimentações CSV parameters wizard with a null parent shell each time the command
 * runs and returns null. The branch for an OK result has no statements, and getParametros returns
 * null instead of a map.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.telas.dialogs.ParametrosMovimentacoesCSVDialog;

import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;

public class ShowMovimentacoesCSVCommand extends VelvonorReportCommand {

	private ParametrosMovimentacoesCSVDialog dialog;

	public ShowMovimentacoesCSVCommand() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosMovimentacoesCSVDialog(null);
		if(dialog.open() == WizardDialog.OK) {
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		return null;
	}
}
