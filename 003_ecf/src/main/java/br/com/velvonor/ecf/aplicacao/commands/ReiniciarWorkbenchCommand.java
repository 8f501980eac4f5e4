package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class ReiniciarWorkbenchCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// A return value of 2 is the "yes" answer here.
		if (MessageHelper.openQuestionYesNo("Tem certeza que deseja reiniciar?") == 2) {
			// Set before restart so the restarted workbench discards its saved layout state.
			System.setProperty("clearPersistedState", "true");
  			return PlatformUI.getWorkbench().restart(true);
		}
		return null;
	}

}
