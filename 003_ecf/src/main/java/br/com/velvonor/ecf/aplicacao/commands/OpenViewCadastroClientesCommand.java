/*
 * Handler that opens the client/supplier registration view only when the logged-in user's role
 * allows it. Errors are reported through a dialog and the log.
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
 * Comando responsável por abrir a view de cadastro de clientes.
 * </p>
 */
public class OpenViewCadastroClientesCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// Without the client/supplier permission the command does nothing: no view, no message
			// and no log entry. A failure while reading the role lands in the catch below.
			if(UsuarioHelper.getPapelUsuarioLogado().isPermissaoClienteFornecedor()){
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.view.fornecedoresViews");
			}
        } catch (Exception e) {
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de clientes", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
            Logger.getLogger(this.getClass()).error("Não foi possível abrir a view de clientes", e);
        }
		return null;
	}

}
