/*
 * Shows the incoming-notes view in the active workbench page when the command is triggered.
 * Failures from the workbench lookup or from showView are shown to the user and then logged.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

/**
 * A plain Eclipse handler, not a VelvonorCommand. It runs no module or permission checks and
 * always returns null.
 */
public class OpenNotaDestinadaCommand extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        try {
            // A null anywhere along the workbench, window and page chain throws a
            // NullPointerException. The catch below handles it the same way as a failed showView.
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.notasDestinadasView");
        } catch (Exception e) {
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de importação de notas de compra", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
            Logger.getLogger(this.getClass()).error("Não foi possível abrir a view de importação de notas", e);
        }
        return null;
    }
}
