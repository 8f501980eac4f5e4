/*
 * Shows the product return/exchange view when the user's role has that permission and the
 * fiscal-document-emitter module is absent. If the return/exchange financial preference is not OK,
 * the preference dialog opens first on a new, unsaved DevolucaoTrocaProduto. Cancelling that
 * dialog aborts; any other status goes on to show the view. Failures are split into two paths.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.PreferenciaFinanceiraViewModel;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;

public class OpenDevolucaoTrocaProdutoViewCommand extends VelvonorCommand {

	private Logger log = Logger.getLogger(OpenDevolucaoTrocaProdutoViewCommand.class);

	@Override
	public void executeCommand() {
		if (UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoDevolucaoTroca() && !ModuloHelper.containsEmissorDocumentoFiscal()) {

			try {
				// Any status other than the cancel status lets the view open.
				if (!PreferenciaHelper.isOKPreferenciaFinanceiraDevolucaoTroca()) {
					PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
					DevolucaoTrocaProduto dev = new DevolucaoTrocaProduto();
					if (prefViewModel.openDialog(dev) == Status.CANCEL_STATUS) {
						return;
					}
				}
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.DevolucaoTrocasProdutosView");

			} catch (PreferenciasInvalidasException e) {
				// Invalid preferences are logged only at debug level and shown in an ErroDialog
				// with the exception message.
				log.debug("Ocorreu um erro ao abrir a Devolução/Troca de produto", e);
				new ErroDialog(e.getMessage()).setMensagem("Ocorreu um erro ao abrir Devolução/Troca de produto").open();
			} catch (Exception e) {
				log.error("Ocorreu um erro ao abrir a Devolução/Troca de produto", e);
				MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de devolução/troca de produto.", e.getMessage(), ExceptionHelper.getStackTrace(e));
			}

		}
	}
}
