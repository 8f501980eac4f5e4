/*
 * Command handler that opens the database switch dialog and offers a restart only when the dialog
 * closes with OK. Cancelling skips the question entirely, and answering No leaves the running
 * workbench as it is.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.telas.dialogs.TrocarBaseDadosDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.PlatformUI;

public class AlterarBaseDadosCommand extends AbstractHandler {

	public AlterarBaseDadosCommand() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		int retFromDialog = new TrocarBaseDadosDialog().open();
		if (retFromDialog != Dialog.OK) {
			return null;
		}
		if(MessageHelper.openQuestionYesNo("Deseja reiniciar o sistema?") == IDialogConstants.YES_ID){
			// Returns the workbench restart result as the command result; every other path returns
			// null.
			return PlatformUI.getWorkbench().restart();
		}
		return null;

	}	
	

}
