/*
 * Backs the CT-e vehicle editor by extending VeiculoCteService and working on its veiculoCte
 * field. Saving runs one validation chain: bean validation, letters at the start of the plate, an
 * owner for third-party property, then a plate duplicate check across all companies. When a new
 * vehicle repeats an existing plate, the user may be offered to share the existing record with all
 * companies or to reactivate it. The editor is then reopened on that existing record instead of
 * saving the new one.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.VeiculoCteService;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;
import br.com.velvonor.ecf.telas.editors.editorsInput.VeiculoEditorInput;

import java.util.Objects;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class VeiculoCteViewModel extends VeiculoCteService implements IViewModel {

	private Logger log = Logger.getLogger(this.getClass());


	@Override
	public IStatus salvarRegistro() {

		// validarVeiculo has already shown its own message, so this only turns a failure into
		// CANCEL.
		if (!validarVeiculo().isOK()) {
			return Status.CANCEL_STATUS;

		} else {

			// salvar sits outside any try, so its exceptions reach the caller.
			salvar();
			return Status.OK_STATUS;
		}
	}

	@Override
	public IStatus excluirDesativarRegistro() {

		try {
			excluir();
			return Status.OK_STATUS;

		} catch (Exception e) {
			log.error("Ocorreu um erro ao excluir o ve\u00EDculo: " + e.getMessage(), e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao exlcuir o ve\u00EDculo", e.toString(), ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}
	}


	@Override
	public IStatus reativarRegistro() {
		if (MessageHelper.openQuestionYesNo("Tem certeza que deseja reativar o registro?") != IDialogConstants.YES_ID) {
			return Status.CANCEL_STATUS;
		}

		// The flag is set before salvarRegistro, so the full validation chain, including the
		// duplicate plate check, runs on reactivation.
		veiculoCte.setAtivo(true);
		return salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !veiculoCte.getAtivo();
	}


	private IStatus validarVeiculo() {
		try {
			validar(veiculoCte);

			// A placa shorter than three characters makes charAt throw, which is not a
			// ValidationException and leaves this method.
			if (!isLetraPrimeirosTresDigitos()) {
				throw new ValidationException("Informe a placa de forma correta (03 letras e 04 n\u00FAmero)", null);
			}

			if (veiculoCte.getTipoPropriedade().equals("T") && veiculoCte.getProprietario() == null) {
				throw new ValidationException("\u00C9 obrigat\u00F3rio informar um propriet\u00E1rio" +
						" quando o tipo de propriedade for tericeriro)", null);
			}

			// The duplicate check shows its own warnings or questions, so a failure returns CANCEL
			// without a validation dialog.
			if (!verificarPlacaJaCadastrada())
				return Status.CANCEL_STATUS;

			return Status.OK_STATUS;

		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		}
	}


	private boolean isLetraPrimeirosTresDigitos() {
		// Only positions 0 to 2 are checked: "ABC1234" passes, while "AB12345" fails at index 2.
		// The last four characters are not checked here.
		for (int i = 0; i < 3; i++) {

			if (Character.isDigit(veiculoCte.getPlaca().charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public boolean verificarPlacaJaCadastrada() {

		VeiculoCte veiculo = findByPlacaTodasEmpresas(veiculoCte.getPlaca());

		// For a saved vehicle, only a match with a different id conflicts. For a new vehicle, any
		// match conflicts and returns false even after the user chooses to share or reactivate it,
		// because the existing record is edited instead.
		if (veiculoCte.getId() != null) {

			if (veiculo != null && !veiculo.getId().equals(veiculoCte.getId())) {
				mensagemAlertaPlaca(veiculo);
				return false;
			}

		} else {

			if (veiculo != null) {
				checarVeiculoIsAtivo(veiculo);
				return false;
			}
		}

		return true;
	}

	/**
	 * Shows two warnings, the conflict and a hint to enable visibility in all companies.
	 */
	private static void mensagemAlertaPlaca(VeiculoCte veiculo) {
		NotifierHelper.notifyWarn("Aten\u00E7\u00E3o!", "J\u00E1 existe um ve\u00EDculo cadastrado com a placa: " + veiculo.getPlaca());
		NotifierHelper.notifyWarn("Dica!", "Libere a visualiza\u00E7\u00E3o para todas as empresas!");
	}

	private void checarVeiculoIsAtivo(VeiculoCte veiculo) {
		if (veiculo.getAtivo()) {
			// An active match owned by the logged company's CNPJ, or already visible to all
			// companies, only warns. An active match owned by another company asks first. An
			// inactive match asks to reactivate, and a No there shows nothing.
			if (Objects.equals(veiculo.getEmpresa().getCnpj(), EmpresaHelper.getEmpresaLogada().getCnpj()) || veiculo.getTodasEmpresas()) {
				mensagemAlertaPlaca(veiculo);

			} else if (MessageHelper.openQuestionYesNo("J\u00E1 existe um cadastro em outra empresa com a placa " + veiculo.getPlaca()
					+ ". Deseja visualiz\u00E1-lo em todas as empresas?") == IDialogConstants.YES_ID) {
				setVisualizarTodasEmpresas(veiculo);
				// Runs even if setVisualizarTodasEmpresas failed, because that method catches its
				// own errors.
				EditorHelper.reabrirEditor(new VeiculoEditorInput(veiculoCte), new VeiculoEditorInput(veiculo), "br.com.velvonor.ecf.telas.editors.VeiculoEditor");

			} else {
				mensagemAlertaPlaca(veiculo);
			}
		} else if (MessageHelper.openQuestionYesNo("J\u00E1 existe um cadastro de ve\u00EDculo desativado com a placa " + veiculo.getPlaca() + ". Deseja reativ\u00E1-lo agora?") == IDialogConstants.YES_ID) {
			reativarPlacaExistente(veiculo);
			EditorHelper.reabrirEditor(new VeiculoEditorInput(veiculoCte), new VeiculoEditorInput(veiculo), "br.com.velvonor.ecf.telas.editors.VeiculoEditor");
		}
	}

	private void setVisualizarTodasEmpresas(VeiculoCte veiculo) {
		// Save errors are logged and shown but not rethrown, so the caller continues.
		try {
			veiculo.setTodasEmpresas(true);
			salvar(veiculo);
			log.info("Ve\u00EDculoCte tornou-se visualizavel em todas as empresas");
		} catch (Exception e) {
			log.error("Erro ao reativar o ve\u00EDculo", e);
			MessageHelper.openErrorStatus("Erro ao reativar o ve\u00EDculo", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

	private void reativarPlacaExistente(VeiculoCte veiculo) {
		// Reactivation also sets todasEmpresas, so the reopened record is visible from the current
		// company.
		try {
			veiculo.setAtivo(true);
			veiculo.setTodasEmpresas(true);
			salvar(veiculo);
			log.info("Ve\u00EDculo reativado com sucesso");
			NotifierHelper.notifySuccess("Ve\u00EDculo reativado", "Ve\u00EDculo com a placa " + veiculo.getPlaca() + " foi reativado com sucesso.");
		} catch (Exception e) {
			log.error("Erro ao reativar o ve\u00EDculo", e);
			MessageHelper.openErrorStatus("Erro ao reativar o ve\u00EDculo", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

}
