/*
 * Opens the view for managing issued CT-e from a command, but only when the transport module is
 * present, the system is not blocked and the logged-in user's role allows it; each failed check
 * returns without a message. A ValidationException from ValidatorHelper is shown in an ErroDialog
 * carrying its message. Any other exception is logged as an error and shown with its stack trace.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;

import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

public class OpenViewGerenciarCteCommand extends VelvonorCommand {
	
	private Logger log = Logger.getLogger(OpenViewGerenciarCteCommand.class);
	
	@Override
	public void executeCommand() {
		try {
			if (!ModuloHelper.containsConhecimentoTransporte() || BloqueioSistemaHelper.isSistemaBloquado())
				return;
			if (!UsuarioHelper.getPapelUsuarioLogado().isGerenciarCte())
				return;
			// Runs before showView, so a failed validation stops the view from opening; that case
			// is logged only at debug level below.
			ValidatorHelper.validarAberturaEmitirCTeEditor();
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.gerenciarCteEmitidosView");
		} catch (ValidationException e) {
			log.debug("Ocorreu um erro ao abrir gerenciar cte-s", e);
			new ErroDialog(e.getMessage()).setMensagem("Ocorreu um erro ao abrir o Gerenciar CT-e").open();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao abrir o Gerenciar CT-e.", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de gerenciar conhecimentos de transportes.", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

}
