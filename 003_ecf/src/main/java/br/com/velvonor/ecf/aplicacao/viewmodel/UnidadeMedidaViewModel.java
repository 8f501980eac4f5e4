/*
 * Saves, deactivates and reactivates the inherited unidadeMedida record, and resolves a unit of
 * measure by its description. Saving validates the unit, rejects a duplicate sigla or description
 * and then calls salvar. A ValidationException opens the validation dialog. Any other exception is
 * logged and shown as a multi-status error, and a message from a unique-index violation gets a
 * friendlier text. Both failure paths return CANCEL_STATUS.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.UnidadeMedidaService;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class UnidadeMedidaViewModel extends UnidadeMedidaService implements IViewModel {

	private Logger log = Logger.getLogger(UnidadeMedidaViewModel.class);

	public UnidadeMedidaViewModel() {
		super();
	}

	@Override
	public IStatus salvarRegistro() {
		try {
			this.validar(this.unidadeMedida);
			// A duplicate found by the service lookups is reported before any insert is tried.
			if (this.isSiglaCadastrado() || this.isDescricaoCadastrado()) {
				throw new ValidationException("Sigla e/ou descrição já cadastrados!", null);
			} else {
				this.salvar();
			}
			log.info("Unidade de medida salva com sucesso");
			return Status.OK_STATUS;
		} catch (ValidationException e1) {
			this.showValidationDialog(e1.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e2) {
			log.error("Ocorreu um erro ao salvar a unidade de medida", e2);
			// This message check catches a sigla duplicate that only the database detects. A
			// message containing both "idx_unicidade_id" and "já existe" is shown as a duplicate
			// sigla, and any other message is shown with its stack trace.
			if (e2.getMessage() != null && e2.getMessage().contains("idx_unicidade_id") && e2.getMessage().contains("já existe")) {
				MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar a unidade de medida.",
						"Já existe uma unidade de medida cadastrada com a sigla informada!");
			} else {
				MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar a unidade de medida.",
						ExceptionHelper.getStackTrace(e2), e2.getLocalizedMessage());
			}
			return Status.CANCEL_STATUS;
		}
	}

	@Override
	public IStatus excluirDesativarRegistro() {
		// Deactivation is delegated to remover with no confirmation.
		this.remover();
		log.info("Unidade de medida desativada com sucesso");
		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID)
			return Status.CANCEL_STATUS;
		// Reactivation goes through salvarRegistro, so the duplicate checks apply again.
		this.unidadeMedida.setAtivo(true);
		return this.salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !this.unidadeMedida.isAtivo();
	}
	
	/**
	 * Returns null when nothing matches the description and returns the single match directly.
	 * When there are two or more matches, the user chooses one in a selection dialog, and the
	 * dialog's result is returned.
	 */
	public UnidadeMedida verificarUnidadeMedidaByDescricao(String descricao) {
		List<UnidadeMedida> listaUnidadeMedida = this.findAllByDescricao(descricao);
		if (!listaUnidadeMedida.isEmpty()) {
			if (listaUnidadeMedida.size() == 1) {
				return listaUnidadeMedida.get(0);
			} else {
				return DialogHelper.openUnidadeMedidaSelectionDialog(listaUnidadeMedida);
			}
		} else {
			return null;
		}
	}
}
