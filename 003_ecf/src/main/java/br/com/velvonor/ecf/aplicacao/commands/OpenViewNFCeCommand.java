/*
 * Opens the NFC-e management view once the consumer invoice module is present and the user's role
 * allows managing NFC-e. A ValidationException from the point-of-sale validation is shown in a
 * ReencaminharPreferenciasDialog built from a title and the exception message. Any other exception
 * is logged and shown with its stack trace. In every path execute returns null.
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
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

/**
 * Plain handler rather than VelvonorCommand, so it always returns null to the command framework
 * itself.
 */
public class OpenViewNFCeCommand extends AbstractHandler {

	private Logger log = Logger.getLogger(OpenViewNFCeCommand.class);
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Both guards return null silently, so a user lacking the module or the permission sees
		// nothing happen.
		if (!ModuloHelper.containsNotaFiscalConsumidor())
			return null;
		
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoNfcGerenciar())
			return null;
		
		try {
			// Must run before showView; if it throws, the view is never opened and only the dialog
			// appears.
			ValidatorHelper.validarAberturaPontoDeVendaNfcEditor();
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.view.gerenciarNotaFiscalConsumidorView");
		} catch (ValidationException e) {
			log.debug("Ocorreu um erro ao abrir o Ponto de Venda NFC-e", e);
			new ReencaminharPreferenciasDialog("Ocorreu um erro ao abrir a tela de gerenciar NFC-e", e.getMessage()).open();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao abrir o Gerenciar NFC-e.", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de gerenciar notas fiscais eletrônicas.", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
		return null;
	}

}
