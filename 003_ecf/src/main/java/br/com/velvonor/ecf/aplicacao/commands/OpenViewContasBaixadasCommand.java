/*
 * Handler that shows the settled accounts payable/receivable view, but only for roles granted the
 * paid-or-received finance permission. Exceptions from the role lookup or from opening the view
 * are logged and then shown in a dialog.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * Ao executar o comando, abre a view de contas baixadas.
 */
public class OpenViewContasBaixadasCommand extends AbstractHandler {
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// A role without the permission gets no view and no feedback, and the method still
			// returns null.
			if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroContaPagaRecebida()){
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.ContasPagarReceberBaixadas");
			}
		} catch (Exception e) {
			// The logger is looked up by class on each failure, and the log message appends
			// e.getMessage().
			Logger.getLogger(OpenViewContasBaixadasCommand.class).error("Erro ao abrir a tela de contas baixadas: " + e.getMessage(), e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de contas baixadas", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
		return null;
	}

}
