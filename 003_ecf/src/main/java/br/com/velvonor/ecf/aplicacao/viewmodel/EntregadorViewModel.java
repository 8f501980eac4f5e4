/*
 * Validates and saves the entregador held in state inherited from EntregadorService, and handles
 * its deactivation and reactivation. salvarRegistro first assigns the logged-in empresa, then runs
 * validar and the CPF, address and bairro checks, skipping each check when its field is null,
 * before calling saveOrUpdate. A ValidationException shows a dialog and any other exception an
 * error dialog, both returning CANCEL_STATUS.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.EntregadorService;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class EntregadorViewModel extends EntregadorService implements IViewModel {

	private Logger log = Logger.getLogger(getClass());

	@Override
	public IStatus salvarRegistro() {
		try {

			// The empresa is set before validar so validation sees it, and it is overwritten on
			// every save, reactivation included.
			entregador.setEmpresa(EmpresaHelper.getEmpresaLogada());

			/** Validar */
			validar(entregador);

			/** Verificando o CPF */
			if (entregador.getCpf() != null) {
				if (!CpfValidator.isCPF(entregador.getCpf())) {
					throw new ValidationException("CPF informado é inválido", null);
				}
			}

			/** Regra de endereço */
			if (entregador.getEndereco() != null) {
				if (FormatterHelper.containsCaracteres(entregador.getEndereco())) {
					throw new ValidationException("Endereço possui caracteres especiais. Permitido somente letras e números", null);
				}
			}

			/** Regra Bairro */
			if (entregador.getBairro() != null) {
				if (FormatterHelper.containsCaracteresNumbers(entregador.getBairro())) {
					throw new ValidationException("Bairro possui número e/ou caracteres especiais", null);
				}
			}

			saveOrUpdate();
			log.info("Entregador salvo com sucesso.");
			return Status.OK_STATUS;

		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			// Only the exception's toString is logged; the stack trace goes only to the dialog.
			log.error(new StringBuilder().append("Erro ao salvar o entregador ").append(e).toString());
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o entregador.", e.getMessage(), ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}
	}

	@Override
	public IStatus excluirDesativarRegistro() {
		// There is no try/catch, so an exception from delete reaches the caller instead of a
		// dialog. OK_STATUS is returned only when delete completes.
		delete();
		log.info("Entregador desativado com sucesso");
		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		// Only an answer code of YES_ID goes on to reactivate; any other answer cancels.
		if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
			return Status.CANCEL_STATUS;
		}

		// The flag is set before salvarRegistro. A failed save returns CANCEL_STATUS but leaves
		// ativo true in memory.
		entregador.setAtivo(true);
		return salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !entregador.getAtivo();
	}

}
