/*
 * Opens the cash movements view when the logged-in user's role grants the financial movements
 * permission and the fiscal document issuer module is absent; otherwise it returns without any
 * message.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;

import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

public class OpenViewMovimentacaoCaixaCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		if (!UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoFinanceiroMovimentacoes())
			return;
		
		// Unlike the permission check above, this test is not negated: having the issuer module is
		// what blocks the view.
		if (ModuloHelper.containsEmissorDocumentoFiscal())
			return;
		
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.movimentacaoCaixaView");
		} catch (Exception e) {
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de movimentações do caixa", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
			Logger.getLogger(this.getClass()).error("Não foi possível abrir a view de movimentações do caixa", e);
		}
	}

}
