/*
 * View model for scales that saves the inherited balanca after bean validation, deactivates it,
 * and reactivates it on confirmation. Each action returns OK_STATUS or CANCEL_STATUS.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.BalancaService;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class BalancaViewModel extends BalancaService implements IViewModel {

	private Logger log = Logger.getLogger(getClass());
	
	@Override
	public IStatus salvarRegistro() {
		// Validation errors show a dialog. Any other exception is logged and shown with its stack
		// trace. Both paths cancel the save.
		try {
			validar(balanca);
			salvar();
			log.info("Balança salva com sucesso.");
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error(e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a balança", e.toString(), ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}
		
		return Status.OK_STATUS;
		
	}

	/**
	 * There is no exception handling here: a failure in remover reaches the caller and skips both
	 * the log line and the OK status.
	 */
	@Override
	public IStatus excluirDesativarRegistro() {
		// Dessativa a balança
		
		remover();
		log.info("Balanca desativada com sucesso");
		
		return Status.OK_STATUS;
		
	}

	@Override
	public IStatus reativarRegistro() {
		if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
			return Status.CANCEL_STATUS;
		}
		
		// Reactivation goes through salvarRegistro, so validation and the error dialogs apply. If
		// that save is cancelled, ativo stays true in memory.
		balanca.setAtivo(true);
		return salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !balanca.isAtivo();
	}

	
}
