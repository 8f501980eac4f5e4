/*
 * Shows the changelog-migration view in the active workbench page. Any exception while reaching
 * the page or showing the view produces an error dialog with the localized message and stack
 * trace, and is then logged.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;

import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

public class OpenChangelogMigrationViewCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.VisualizarChangelogMigrationView");
		} catch (Exception e) {
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de changelog migration", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
			Logger.getLogger(this.getClass()).error("Não foi possível abrir a view de changelog migration", e);
		}
	}

}
