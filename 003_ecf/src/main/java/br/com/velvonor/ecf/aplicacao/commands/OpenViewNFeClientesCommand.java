/*
 * Opens the NF-e view when the invoice module is present and the user's role may manage NF-e,
 * after the NF-e issuer validation passes. Validation errors open a ReencaminharPreferenciasDialog
 * with a title, the exception message and a false flag. Other exceptions are logged and shown with
 * their stack trace.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.telas.dialogs.ReencaminharPreferenciasDialog;

import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

public class OpenViewNFeClientesCommand extends VelvonorCommand {
	
	private Logger log = Logger.getLogger(OpenViewNFeClientesCommand.class);
	
	@Override
	public void executeCommand() {
		// Returns without any message when the module or the permission is missing.
		if (!ModuloHelper.containsNotaFiscal())
			return;
		
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoNfGerenciar())
			return;
		
		try {
			// Runs before showView, so a ValidationException here keeps the view closed.
			ValidatorHelper.validarAberturaEmitirNFeEditor();
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.view.visualizarNotaFiscalView");
		} catch (ValidationException e) {
			log.debug("Ocorreu um erro ao abrir o Emissor de NF-e", e);
			new ReencaminharPreferenciasDialog("Ocorreu um erro ao abrir a tela de gerenciar NF-e", e.getMessage(), false).open();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao abrir o Gerenciar NF-e.", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de gerenciar notas fiscais eletrônicas.", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

}
