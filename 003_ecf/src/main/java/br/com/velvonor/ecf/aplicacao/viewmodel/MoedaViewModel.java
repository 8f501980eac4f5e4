/*
 * Manages the currency returned by the inherited getModel(). Saving validates and then persists,
 * showing validation errors in a dialog and other failures with their stack trace, each returning
 * CANCEL. Deactivation removes the currency directly. Reactivation asks for confirmation and then
 * reuses the save path.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.MoedaService;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class MoedaViewModel extends MoedaService implements IViewModel  {

	private Logger log = Logger.getLogger(getClass());

	@Override
	public IStatus salvarRegistro() {
		try {
			validar(getModel());
			salvar();
			return Status.OK_STATUS;
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar a moeda", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a moeda", ExceptionHelper.getStackTrace(e),e.getLocalizedMessage());
			return Status.CANCEL_STATUS;
		}
	}

	@Override
	public IStatus excluirDesativarRegistro() {
		// remover is not wrapped, so its failures propagate to the caller.
		remover();
		log.info("Moeda desativada com sucesso");
		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		// Declining returns CANCEL without touching the flag.
		if(MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) == IDialogConstants.YES_ID ){
			getModel().setAtivo(true);
		}else {
			return Status.CANCEL_STATUS;
		}
		return salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !getModel().getAtivo();
	}
}
