/*
 * Manages the inherited terceiro record, a third party tied to CT-e vehicles. Saving first runs
 * validarTerceiro, which turns a ValidationException into the validation dialog, and salvar is
 * called only after that passes. Removal calls excluir and turns any exception into a logged error
 * dialog with a CANCEL_STATUS result. Reactivation asks for confirmation, sets the record active
 * and then goes through the same save path.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.TerceiroCteService;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class TerceiroCteViewModel extends TerceiroCteService implements IViewModel {

	private Logger log = Logger.getLogger(getClass());

	public TerceiroCteViewModel() {

	}

	@Override
	public IStatus salvarRegistro() {
		// The validation dialog has already been shown by this point, so the method only cancels.
		if (!validarTerceiro().isOK()){
			return Status.CANCEL_STATUS;
		}
		// Exceptions thrown by salvar are not caught here and reach the caller.
		this.salvar();
		return Status.OK_STATUS;
	}
	
	@Override
	public IStatus excluirDesativarRegistro() {
		try {
			this.excluir();
			return Status.OK_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao excluir o terceiro: " + e.getMessage(), e);
			MessageHelper.openErrorStatus(
					"Ocorreu um erro ao excluir o terceiro",
					e.toString(), ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}
	}

	@Override
	public IStatus reativarRegistro() {
		// The fixed question text is used here, and only YES_ID goes on to reactivate.
		if (MessageHelper.openQuestionYesNo("Tem certeza que deseja reativar o registro?") != IDialogConstants.YES_ID)
			return Status.CANCEL_STATUS;
		this.terceiro.setAtivo(true);
		return this.salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !this.terceiro.getAtivo();
	}
	
	/**
	 * Converts validation failures into a shown dialog plus CANCEL_STATUS, so callers only inspect
	 * the status.
	 */
	private IStatus validarTerceiro() {
		try {
			validar(this.terceiro);
			return Status.OK_STATUS;
		} catch (ValidationException e) {
			this.showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		}
	}
	
	/**
	 * Marks the third party active and shared by all companies, saves, and notifies success with
	 * the vehicle plate. Any failure is logged and shown in an error dialog, and nothing is
	 * rethrown.
	 */
	private void reativarPlacaExistente(VeiculoCte veiculo) {
		try {
			this.terceiro.setAtivo(true);
			this.terceiro.setTodasEmpresas(true);
			this.salvar();
			log.info("Veículo reativado com sucesso");
			NotifierHelper.notifySuccess("Veículo reativado", "Veículo com a placa " + veiculo.getPlaca() + " foi reativado com sucesso.");
		} catch (Exception e1) {
			log.error("Erro ao reativar o veículo", e1);
			MessageHelper.openErrorStatus("Erro ao reativar o veículo", e1.getMessage(), ExceptionHelper.getStackTrace(e1));
		}
	}

}
