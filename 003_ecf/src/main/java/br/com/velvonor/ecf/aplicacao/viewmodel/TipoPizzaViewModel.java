/*
 * Saves, deactivates and reactivates the inherited tipoPizza record and reports each result as an
 * IStatus. Saving validates the record, then rejects a duplicate code or description, then rejects
 * a description made only of whitespace, and only then calls salvar. A ValidationException opens
 * the validation dialog, any other exception is logged and shown with its stack trace, and both
 * return CANCEL_STATUS.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.TipoPizzaService;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class TipoPizzaViewModel extends TipoPizzaService implements IViewModel {

	private Logger log = Logger.getLogger(getClass());

	public TipoPizzaViewModel() {

	}

	@Override
	public IStatus salvarRegistro() {
		try {
			this.validar(this.tipoPizza);
			// Duplicate code or description is checked before the blank check, so a duplicate
			// shows the duplicate message first.
			if (this.isCodigoCadastrado() || this.isDescricaoCadastrado()) {
				throw new ValidationException("Código e/ou Descrição já cadastrados", null);
			}
			// StringUtils.isBlank is true for null, "" and whitespace-only text such as "   ".
			if (StringUtils.isBlank(this.tipoPizza.getDescricao())) {
				throw new ValidationException("A descrição não pode conter apenas espaços", null);
			}
			this.salvar();
			log.info("Tipo de pizza salvo com sucesso.");
			return Status.OK_STATUS;
		} catch (ValidationException e1) {
			this.showValidationDialog(e1.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e2) {
			log.error(e2);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o tipo de pizza", e2.toString(), ExceptionHelper.getStackTrace(e2));
			return Status.CANCEL_STATUS;
		}
	}

	@Override
	public IStatus excluirDesativarRegistro() {
		// Deactivation is delegated to remover with no confirmation and no error handling here.
		this.remover();
		log.info("Tipo de pizza desativado com sucesso");
		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		// Only answer code YES_ID confirms; any other answer leaves the type inactive.
		if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID)
			return Status.CANCEL_STATUS;
		// The type is set active and then goes through salvarRegistro, so reactivation can still
		// be refused by the duplicate checks.
		this.tipoPizza.setAtivo(true);
		return this.salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !this.tipoPizza.isAtivo();
	}
}
