/*
 * Opens the purchase order view and then logs at info level which user opened it. Any exception,
 * including one raised while reading the logged-in user's name, is logged and shown with its stack
 * trace.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;

import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

public class OpenViewPedidoCompraCommand extends VelvonorCommand {
	
	private Logger log = Logger.getLogger(this.getClass());
	
	@Override
	public void executeCommand() {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.pedidoCompraView");
			// Placed after showView, so an entry is written only when showView returns normally.
			log.info(new StringBuilder("Usuário [").append(UsuarioHelper.getUsuarioLogado().getNome()).append("] abriu a tela de pedido de compra").toString());
		} catch (Exception e) {
			log.error("Ocorreu um erro ao abrir a view de pedido de compra", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de pedido de compra", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

}
