/*
 * Asks the user to confirm, then sets the clearPersistedState system property to true and restarts
 * the workbench. Declining returns null and changes nothing.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.PlatformUI;

public class ReiniciarWorkbenchCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// A return value of YES_ID is the "yes" answer here.
		if (MessageHelper.openQuestionYesNo("Tem certeza que deseja reiniciar?") == IDialogConstants.YES_ID) {
			System.setProperty("clearPersistedState", "true");
  			// Returns the restart call's result as the command result.
  			return PlatformUI.getWorkbench().restart(true);
		}
		return null;
	}

}
