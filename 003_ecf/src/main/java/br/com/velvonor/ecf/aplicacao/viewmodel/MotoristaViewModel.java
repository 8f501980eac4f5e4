/*
 * Drives the driver edit screen on top of MotoristaService, whose inherited motorista field is the
 * record most methods here read or change. Saving first runs validarRegistro, which gathers every
 * problem into one dialog: service validation, an expired CNH, CPF format, and CPF, CNH or RG
 * already used by another record in any company. salvar is called only when that list is empty.
 * The verificarMotoristaJaCadastrado* methods are separate checks that warn about a duplicate and,
 * for a new record, can make an existing driver visible to all companies or reactivate it, then
 * reopen the editor on that record. buscarCep fills in the address from a background Eclipse job.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.aplicacao.services.MotoristaService;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CEPWebService;
import br.com.velvonor.ecf.telas.editors.editorsInput.MotoristaEditorInput;

import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;

public class MotoristaViewModel extends MotoristaService {

	private Logger log = Logger.getLogger(getClass());

	/**
	 * A failed validation returns CANCEL_STATUS because validarRegistro has already shown the
	 * errors; exceptions from salvar are not caught here and reach the caller.
	 */
	public IStatus salvarRegistro() {
		if (!validarRegistro().isOK()) {
			return Status.CANCEL_STATUS;
		}

		salvar();

		return Status.OK_STATUS;
	}

	/**
	 * A failure in excluir is logged and shown in an error dialog with its stack trace, and the
	 * caller gets CANCEL_STATUS instead of an exception.
	 */
	public IStatus excluirDesativarRegistro() {
		try {
			excluir();
			return Status.OK_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao excluir o motorista", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao excluir o motorista", e.toString(),
					ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * The lookup runs in a Job off the calling thread, and the caller's adapter receives the job's
	 * change events; setUser(true) marks it as user-started so Eclipse shows its progress. Any
	 * exception becomes an error IStatus built by MessageHelper instead of being thrown.
	 */
	public void buscarCep(String cep, JobChangeAdapter adapter) {
		Job jobBuscarCep = new Job("Buscando pelo CEP...") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The progress steps add up to 20 + 30 + 30 = 80 of the 100 units before
					// done() closes the task.
					monitor.beginTask("Aguarde enquanto o sistema encontra o endereço", 100);
					monitor.worked(20);
					IBuscaCEP buscaCep = CEPWebService.getCep(cep);
					monitor.worked(30);
					// The address is written into the shared motorista from the job thread, so
					// listeners see it once the job has finished.
					buscaCep.setLogradouroMotorista(motorista);
					monitor.worked(30);

					monitor.done();

					return Status.OK_STATUS;
				} catch (Exception e) {
					return MessageHelper.createErrorStatus(e.getMessage());
				}
			}
		};
		jobBuscarCep.setUser(true);
		jobBuscarCep.addJobChangeListener(adapter);
		jobBuscarCep.schedule();

	}

	/**
	 * The ValidationException message, if any, starts the error text and each later check appends
	 * one line, so an expired CNH plus a duplicate RG show as two lines in a single dialog. All
	 * checks run whatever earlier ones found, and a non-blank result cancels the save.
	 */
	private IStatus validarRegistro() {
		String erros = "";
		try {
			validar(motorista);
		} catch (ValidationException e) {
			erros = e.getMessage();
		}

		// The expiry date is compared with the current instant, so a date stored as midnight today
		// already counts as expired.
		if (motorista.getDataVencimentoCnh() != null && motorista.getDataVencimentoCnh().before(new Date()))
			erros += "Não é permitido informar uma CNH vencida" + System.lineSeparator();

		// A blank CPF skips the format check; the duplicate checks below still run.
		if (!StringUtils.isBlank(motorista.getCpf()) && !CpfValidator.isCPF(motorista.getCpf())) {
			erros += "CPF informado é inválido" + System.lineSeparator();
		}

		if (!verificarCpf()) {
			erros += "CPF já cadastrado" + System.lineSeparator();
		}

		if (!verificarCnh()) {
			erros += "CNH já cadastrado" + System.lineSeparator();
		}

		if (!verificarRg()) {
			erros += "RG já cadastrado" + System.lineSeparator();
		}

		if (!StringUtils.isBlank(erros)) {
			showValidationDialog(erros);
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Returns false only when another record has the same RG. With a new record the id is null, so
	 * Objects.equals(null, id) is false and any match counts as a duplicate.
	 */
	private boolean verificarRg() {
		// CPF genérico dispensa a verificação de duplicidade
		if ("00000000000".equals(motorista.getCpf()))
			return true;

		Motorista motorista2 = getMotoristaTodasEmpresasRg(motorista.getRg());

		if (motorista2 != null && !Objects.equals(motorista.getId(), motorista2.getId()))
			return false;

		return true;
	}

	/**
	 * Same pattern keyed on CNH; it is skipped for the same CPF literal as verificarRg, not for
	 * any CNH value.
	 */
	private boolean verificarCnh() {
		if ("00000000000".equals(motorista.getCpf()))
			return true;

		Motorista motorista2 = getMotoristaTodasEmpresasCnh(motorista.getCnh());

		if (motorista2 != null && !Objects.equals(motorista.getId(), motorista2.getId()))
			return false;

		return true;
	}

	/**
	 * Same pattern keyed on CPF; a blank CPF is still looked up.
	 */
	private boolean verificarCpf() {
		if ("00000000000".equals(motorista.getCpf()))
			return true;

		Motorista motorista2 = getMotoristaTodasEmpresas(motorista.getCpf());

		if (motorista2 != null && !Objects.equals(motorista.getId(), motorista2.getId()))
			return false;

		return true;
	}

	public boolean isDesativado() {
		return !motorista.getAtivo();
	}

	@Override
	public IStatus reativarRegistro() {
		int dialog = MessageHelper.openQuestionYesNo("Tem certeza que deseja reativar o registro?");
		// YES_ID is taken here as the "yes" answer of openQuestionYesNo; any other value leaves the
		// record inactive.
		if (dialog != IDialogConstants.YES_ID) {
			return Status.CANCEL_STATUS;
		}
		// ativo is set before validation, so a cancelled save leaves the in-memory record marked
		// active but not persisted.
		motorista.setAtivo(true);
		return salvarRegistro();
	}

	/**
	 * Returns true when there is no conflict. For a saved record only a match with a different id
	 * counts and it just warns; for a new record any match goes to the dialogs in
	 * checarMotoristaIsAtivoCpf. It returns false even when the user accepts and the existing
	 * record is reopened.
	 */
	public boolean verificarMotoristaJaCadastradoCpf() {
		Motorista motorista2 = getMotoristaTodasEmpresas(motorista.getCpf());
		if (motorista.getId() != null) {
			// Calls equals on motorista2's id, so a record found by the lookup is taken to have an
			// id.
			if (motorista2 != null && !motorista2.getId().equals(motorista.getId())) {
				mensagemAlertaMotoristaCpf(motorista2);
				return false;
			}
		} else {
			if (motorista2 != null) {
				checarMotoristaIsAtivoCpf(motorista2);
				return false;
			}
		}

		return true;
	}

	private static void mensagemAlertaMotoristaCpf(Motorista motorista2) {
		NotifierHelper.notifyWarn("Atenção!", "Já existe um motorista cadastrado com o CPF: " + motorista2.getCpf());
	}

	/**
	 * Three outcomes. An active record of another company that is not shared asks to share it, and
	 * yes saves the flag and reopens the editor. Any other active record gets a warning. An
	 * inactive record asks to reactivate it, and no does nothing.
	 */
	private void checarMotoristaIsAtivoCpf(Motorista motorista2) {
		if (motorista2.getAtivo()) {
			// The CNPJs are compared by value.
			if (!Objects.equals(motorista2.getEmpresa().getCnpj(), EmpresaHelper.getEmpresaLogada().getCnpj())
					&& !motorista2.getTodasEmpresas()) {
				int caixaMensagem = MessageHelper
						.openQuestionYesNo("Já existe um cadastro em outra empresa com o CPF " + motorista2.getCpf()
								+ ". Deseja visualizá-lo em todas as empresas?");

				if (caixaMensagem == IDialogConstants.YES_ID) {
					setVisualizarTodasEmpresas(motorista2);

					EditorHelper.reabrirEditor(new MotoristaEditorInput(motorista), new MotoristaEditorInput(motorista2),
							"br.com.velvonor.ecf.telas.editors.MotoristaEditor");
					// Returning here skips the warning after the user chose to open the existing
					// record.
					return;
				}
			}
			mensagemAlertaMotoristaCpf(motorista2);
		} else {
			int caixaMensagem = MessageHelper
					.openQuestionYesNo("Já existe um cadastro de motorista desativado com o CPF " + motorista2.getCpf()
							+ ". Deseja reativá-lo agora?");

			if (caixaMensagem == IDialogConstants.YES_ID) {
				// Errors are caught inside the reactivation call, so the editor is reopened even
				// if the save failed.
				reativarMotoristaExistenteCpf(motorista2);

				EditorHelper.reabrirEditor(new MotoristaEditorInput(motorista), new MotoristaEditorInput(motorista2),
						"br.com.velvonor.ecf.telas.editors.MotoristaEditor");
			}
		}

	}

	/**
	 * Reactivation also shares the record with all companies, and it is saved through
	 * super.salvar(motorista2), which leaves the edited motorista untouched.
	 */
	private void reativarMotoristaExistenteCpf(Motorista motorista2) {
		try {
			motorista2.setAtivo(true);
			motorista2.setTodasEmpresas(true);
			super.salvar(motorista2);
			log.info("Motorista reativado com sucesso");

			NotifierHelper.notifySuccess("Motorista reativado",
					"Motorista com o CPF " + motorista2.getCpf() + " foi reativado com sucesso.");
		} catch (Exception e2) {
			log.error("Erro ao reativar o motorista", e2);
			MessageHelper.openErrorStatus("Erro ao reativar o motorista", e2.getMessage(),
					ExceptionHelper.getStackTrace(e2));
		}

	}

	/**
	 * RG twin of verificarMotoristaJaCadastradoCpf, with the same branching on whether the edited
	 * record has an id.
	 */
	public boolean verificarMotoristaJaCadastradoRg() {
		Motorista motorista2 = getMotoristaTodasEmpresasRg(motorista.getRg());
		if (motorista.getId() != null) {
			if (motorista2 != null && !motorista2.getId().equals(motorista.getId())) {
				mensagemAlertaMotoristaRg(motorista2);
				return false;
			}
		} else {
			if (motorista2 != null) {
				checarMotoristaIsAtivoRg(motorista2);
				return false;
			}
		}

		return true;
	}

	private static void mensagemAlertaMotoristaRg(Motorista motorista2) {
		NotifierHelper.notifyWarn("Atenção!", "Já existe um motorista cadastrado com o RG: " + motorista2.getRg());
	}

	/**
	 * Same three outcomes as the CPF version, with messages naming the RG.
	 */
	private void checarMotoristaIsAtivoRg(Motorista motorista2) {
		if (motorista2.getAtivo()) {
			if (!Objects.equals(motorista2.getEmpresa().getCnpj(), EmpresaHelper.getEmpresaLogada().getCnpj())
					&& !motorista2.getTodasEmpresas()) {
				int caixaMensagem = MessageHelper
						.openQuestionYesNo("Já existe um cadastro em outra empresa com o RG " + motorista2.getRg()
								+ ". Deseja visualizá-lo em todas as empresas?");

				if (caixaMensagem == IDialogConstants.YES_ID) {
					setVisualizarTodasEmpresas(motorista2);

					EditorHelper.reabrirEditor(new MotoristaEditorInput(motorista), new MotoristaEditorInput(motorista2),
							"br.com.velvonor.ecf.telas.editors.MotoristaEditor");
					return;
				}
			}
			mensagemAlertaMotoristaRg(motorista2);
		} else {
			int caixaMensagem = MessageHelper
					.openQuestionYesNo("Já existe um cadastro de motorista desativado com o RG " + motorista2.getRg()
							+ ". Deseja reativá-lo agora?");

			if (caixaMensagem == IDialogConstants.YES_ID) {
				reativarMotoristaExistenteRg(motorista2);

				EditorHelper.reabrirEditor(new MotoristaEditorInput(motorista), new MotoristaEditorInput(motorista2),
						"br.com.velvonor.ecf.telas.editors.MotoristaEditor");
			}
		}
	}

	/**
	 * Same as the CPF reactivation; only the success message differs.
	 */
	private void reativarMotoristaExistenteRg(Motorista motorista2) {
		try {
			motorista2.setAtivo(true);
			motorista2.setTodasEmpresas(true);
			super.salvar(motorista2);
			log.info("Motorista reativado com sucesso");
			NotifierHelper.notifySuccess("Motorista reativado",
					"Motorista com o RG " + motorista2.getRg() + " foi reativado com sucesso.");
		} catch (Exception e2) {
			log.error("Erro ao reativar o motorista", e2);
			MessageHelper.openErrorStatus("Erro ao reativar o motorista", e2.getMessage(),
					ExceptionHelper.getStackTrace(e2));
		}
	}

	/**
	 * CNH twin of the CPF and RG checks.
	 */
	public boolean verificarMotoristaJaCadastradoCnh() {
		Motorista motorista2 = getMotoristaTodasEmpresasCnh(motorista.getCnh());
		if (motorista.getId() != null) {
			if (motorista2 != null && !motorista2.getId().equals(motorista.getId())) {
				mensagemAlertaMotoristaCnh(motorista2);
				return false;
			}
		} else {
			if (motorista2 != null) {
				checarMotoristaIsAtivoCnh(motorista2);
				return false;
			}
		}

		return true;
	}

	private static void mensagemAlertaMotoristaCnh(Motorista motorista2) {
		NotifierHelper.notifyWarn("Atenção!", "Já existe um motorista cadastrado com a CNH: " + motorista2.getCnh());
	}

	/**
	 * Same three outcomes, with messages naming the CNH.
	 */
	private void checarMotoristaIsAtivoCnh(Motorista motorista2) {
		if (motorista2.getAtivo()) {
			if (!Objects.equals(motorista2.getEmpresa().getCnpj(), EmpresaHelper.getEmpresaLogada().getCnpj())
					&& !motorista2.getTodasEmpresas()) {
				int caixaMensagem = MessageHelper
						.openQuestionYesNo("Já existe um cadastro em outra empresa com a CNH " + motorista2.getCnh()
								+ ". Deseja visualizá-lo em todas as empresas?");

				if (caixaMensagem == IDialogConstants.YES_ID) {
					setVisualizarTodasEmpresas(motorista2);

					EditorHelper.reabrirEditor(new MotoristaEditorInput(motorista), new MotoristaEditorInput(motorista2),
							"br.com.velvonor.ecf.telas.editors.MotoristaEditor");
					return;
				}
			}
			mensagemAlertaMotoristaCnh(motorista2);
		} else {
			int caixaMensagem = MessageHelper
					.openQuestionYesNo("Já existe um cadastro de motorista desativado com a CNH " + motorista2.getCnh()
							+ ". Deseja reativá-lo agora?");

			if (caixaMensagem == IDialogConstants.YES_ID) {
				reativarMotoristaExistenteCnh(motorista2);

				EditorHelper.reabrirEditor(new MotoristaEditorInput(motorista), new MotoristaEditorInput(motorista2),
						"br.com.velvonor.ecf.telas.editors.MotoristaEditor");
			}
		}

	}

	/**
	 * Same as the other reactivations, with the CNH in the success message.
	 */
	private void reativarMotoristaExistenteCnh(Motorista motorista2) {
		try {
			motorista2.setAtivo(true);
			motorista2.setTodasEmpresas(true);
			super.salvar(motorista2);
			log.info("Motorista reativado com sucesso");
			NotifierHelper.notifySuccess("Motorista reativado",
					"Motorista com a CNH " + motorista2.getCnh() + " foi reativado com sucesso.");
		} catch (Exception e2) {
			log.error("Erro ao reativar o motorista", e2);
			MessageHelper.openErrorStatus("Erro ao reativar o motorista", e2.getMessage(),
					ExceptionHelper.getStackTrace(e2));
		}
	}

	/**
	 * Only the todasEmpresas flag changes before the save; a failure is logged and shown, but the
	 * caller still reopens the editor.
	 */
	private void setVisualizarTodasEmpresas(Motorista motorista2) {
		try {
			motorista2.setTodasEmpresas(true);
			super.salvar(motorista2);
			log.info("Motorista tornou-se visualizavel em todas as empresas");

		} catch (Exception e2) {
			log.error("Erro ao reativar o motorista", e2);
			MessageHelper.openErrorStatus("Erro ao reativar o motorista", e2.getMessage(),
					ExceptionHelper.getStackTrace(e2));
		}
	}

}
