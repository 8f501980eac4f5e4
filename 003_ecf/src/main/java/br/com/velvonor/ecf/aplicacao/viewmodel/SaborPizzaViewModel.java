/*
 * Saves, deactivates and reactivates the pizza flavour held in the inherited saborPizza field,
 * using the save and remove operations of SaborPizzaService. Reactivation marks the flavour active
 * and then goes through the same save path, so the same checks run again.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.SaborPizzaService;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class SaborPizzaViewModel extends SaborPizzaService implements IViewModel {

	private Logger log = Logger.getLogger(getClass());
	
	@Override
	public IStatus salvarRegistro() {
		try {
			validar(saborPizza);
			// The duplicate check runs before the blank check, so a description of only spaces
			// that is also already registered reports the duplicate message.
			if (isCodigoCadastrado() || isDescricaoCadastrado()) {
				throw new ValidationException("C\u00f3digo e/ou Descri\u00e7\u00e3o j\u00e1 cadastrados", null);
			} else if (StringUtils.isBlank(saborPizza.getDescricao())) {
				throw new ValidationException("A descri\u00e7\u00e3o n\u00e3o pode conter apenas espa\u00e7os", null);
			} else {
			salvar();
			log.info("Sabor de pizza salvo com sucesso.");
			return Status.OK_STATUS;
			} 
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			// Unexpected errors are shown to the user and the method falls through to
			// CANCEL_STATUS.
			log.error(e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o sabor de pizza", e.toString(), ExceptionHelper.getStackTrace(e));
		}
		return Status.CANCEL_STATUS;
	}

	@Override
	public IStatus excluirDesativarRegistro() {
		// Deactivates through remover and always reports OK. There is no confirmation here.
		remover();
		log.info("Sabor de pizza desativado com sucesso");
		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		// Anything other than Yes returns CANCEL_STATUS with the flavour untouched. After Yes, the
		// flavour is set active in memory before the save. If the save fails, the in-memory object
		// stays active.
		int returnCode = MessageHelper.openQuestionYesNo(getMensagemReativarRegistro());

		if (returnCode != IDialogConstants.YES_ID)
			return Status.CANCEL_STATUS;

		saborPizza.setAtivo(true);
		return salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !saborPizza.isAtivo();
	}
}
