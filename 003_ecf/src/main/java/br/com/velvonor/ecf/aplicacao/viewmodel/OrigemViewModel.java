/*
 * Manages the origem register through the inherited origem field. It saves with validation and
 * duplicate checks, deactivates, and reactivates after a yes/no question. It also resolves an
 * origin from a description typed elsewhere, offering to create one when none matches. Each action
 * returns OK or CANCEL status, and errors are shown in dialogs rather than thrown.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class OrigemViewModel extends OrigemService implements IViewModel {

	private Logger log = Logger.getLogger(getClass());

	public IStatus salvarRegistro() {
		try {
			// Checks run in order: validar, then the code and description duplicates, then a blank
			// description. The first failure stops the save.
			validar(origem);

			if (isCodigoCadastrado() || isDescricaoCadastrada()) {
				throw new ValidationException("Código e/ou Descrição já cadastrados", null);
			}

			if (StringUtils.isBlank(origem.getDescricao())) {
				throw new ValidationException("A descrição não pode conter apenas espaços", null);
			}

			salvar();
			log.info("Origem salva com sucesso.");

		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar a origem", e);

			// A save that breaks the unique index idx_unicidade_codigo_origem gets a short
			// message. Any other error shows its stack trace.
			if (e.getMessage() != null && e.getMessage().contains("idx_unicidade_codigo_origem")
					&& e.getMessage().contains("already exists")) {
				MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar a origem.",
						"Já existe uma origem cadastrado com o código informado!");

			} else {
				MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar a origem.",
						ExceptionHelper.getStackTrace(e), e.getLocalizedMessage());
			}

			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	public IStatus excluirDesativarRegistro() {
		// Deactivation asks no question and always reports OK.
		remover();
		log.info("Origem desativada com sucesso");
		return Status.OK_STATUS;
	}

	public IStatus reativarRegistro() {
		// Anything other than YES_ID from the yes/no dialog cancels, and the origin stays inactive.
		if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
			return Status.CANCEL_STATUS;
		}
		origem.setAtivo(true);
		// Reactivation runs every check in salvarRegistro, so a duplicate code or description
		// found there returns CANCEL.
		return salvarRegistro();
	}

	public boolean isDesativado() {
		return !origem.getAtivo();
	}
	
	public Origem verificarCadastrarOrigemByDescricao(String descricao) {
		// The company's registration parameters supply the todasEmpresas flag for a new origin.
		ParametroCadastro parametroCadastro = new ParametroCadastroService()
				.findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
		List<Origem> ori = findAllFilter(descricao);
		// No match offers to create the origin, one match is returned as is, and several matches
		// open a selection dialog.
		if (ori.isEmpty()) {
			if (MessageHelper.openConfirm("A origem " + descricao
					+ " não está cadastrada. Deseja cadastra-lá agora?")) {
				Origem origem = new Origem();
				origem.setEmpresa(EmpresaHelper.getEmpresaLogada());
				origem.setCodigo(retornaProximoCodigo());
				origem.setDescricao(descricao);
				if (parametroCadastro != null) {
					origem.setTodasEmpresas(parametroCadastro.getTodasEmpresasDepartamento());
				}
				// setOrigem replaces the view model's current origem, which is the record salvar
				// persists.
				setOrigem(origem);
				salvar();
				return origem;
			}
		} else if (ori.size() == 1) {
			return ori.get(0);
		} else {
			return DialogHelper.openOrigemSelectionDialog(ori);
		}
		// Reached only when the user declines to create the missing origin.
		return null;
	}
	
}
