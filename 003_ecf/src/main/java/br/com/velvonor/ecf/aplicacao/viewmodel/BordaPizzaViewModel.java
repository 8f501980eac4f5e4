/*
 * View model for pizza crusts that saves the inherited bordaPizza after checks, deactivates it,
 * and reactivates it on confirmation. Each action returns OK_STATUS or CANCEL_STATUS.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.BordaPizzaService;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class BordaPizzaViewModel extends BordaPizzaService implements
		IViewModel {

	private Logger log = Logger.getLogger(getClass());

	@Override
	public IStatus salvarRegistro() {
		try {
			validar(bordaPizza);

			// A code or a description that is already taken rejects the save with one shared
			// message. This check runs before the blank-description test.
			if (isCodigoCadastrado() || isDescricaoCadastrado()) {
				throw new ValidationException(
						"Código e/ou Descrição já cadastrados", null);
			}

			// isBlank also rejects text made only of whitespace, such as "   ".
			if (StringUtils.isBlank(bordaPizza.getDescricao())) {
				throw new ValidationException(
						"A descrição não pode conter apenas espaços", null);
			}

			salvar();
			log.info("Borda de pizza salva com sucesso.");
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			// Failures other than validation are logged and shown with their stack trace.
			log.error(e);
			MessageHelper.openErrorStatus(
					"Ocorreu um erro ao salvar a borda de pizza", e.toString(),
					ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * remover runs outside any try, so its exceptions reach the caller and OK_STATUS is not
	 * returned.
	 */
	@Override
	public IStatus excluirDesativarRegistro() {
		// Dessativa a borda
		remover();
		log.info("Borda de pizza desativada com sucesso");

		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
			return Status.CANCEL_STATUS;
		}

		// Reactivation reuses salvarRegistro, so all of its checks apply. If they cancel the save,
		// ativo stays true on the in-memory object.
		bordaPizza.setAtivo(true);
		return salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !bordaPizza.isAtivo();
	}
}
