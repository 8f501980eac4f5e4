/*
 * Handles the save, deactivate and reactivate actions for the funcionario record held by the
 * inherited FuncionarioService, and reports the result as an OK or CANCEL IStatus. salvarRegistro
 * runs its checks in order and stops at the first failure, showing validation problems in a dialog
 * and database errors as notifications or error dialogs. reativarRegistro asks for confirmation,
 * sets the active flag and then reuses salvarRegistro.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.FuncionarioService;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class FuncionarioViewModel extends FuncionarioService implements IViewModel {

	private Logger log = Logger.getLogger(getClass());

	@Override
	public IStatus salvarRegistro() {
		try {
			// The company is replaced with the logged-in one on every save, including a
			// reactivation, before any check runs.
			funcionario.setEmpresa(EmpresaHelper.getEmpresaLogada());
			validar(funcionario);
			// A blank CPF is accepted; only a non-blank one has to pass CpfValidator.
			if (StringUtils.isNotBlank(funcionario.getCpf())) {
				if (!CpfValidator.isCPF(funcionario.getCpf())) {
					throw new ValidationException("CPF informado é inválido", null);
				}
			}
			
			// A null endereco or bairro skips its check.
			if (funcionario.getEndereco() != null && FormatterHelper.containsCaracteres(funcionario.getEndereco())) {
				throw new ValidationException("Endereço possui caracteres especiais. Permitido somente letras e números", null);	
			}
			
			if (funcionario.getBairro() != null && FormatterHelper.containsCaracteresNumbers(funcionario.getBairro())) {
				throw new ValidationException("Bairro possui número e/ou caracteres especiais", null);	
			}
			
			saveOrUpdate();
			log.info("Funcionário salvo com sucesso.");
			return Status.OK_STATUS;

		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {

			log.error("Erro ao salvar o funcionário " + e);

			// A duplicate is recognised by its text: the message must contain both the constraint
			// name funcionario_nome_key and "already exists". The active flag then chooses between
			// a duplicate-name notice and a notice that the name belongs to a deactivated
			// employee.
			if( e.getMessage() != null && e.getMessage().contains("funcionario_nome_key") && e.getMessage().contains("already exists") ){

				if (funcionario.getAtivo())
					NotifierHelper.notifyErro("Ocorreu um erro", "Já existe um funcionário cadastrado com o nome informado na empresa " + funcionario.getEmpresa().getRazaoSocial() + "!" );
				else 
					NotifierHelper.notifyErro("Ocorreu um erro", "O funcionário " + funcionario.getNome() + " está " + "desativado na empresa " + funcionario.getEmpresa().getRazaoSocial() + "!" );  
			
			} else { 
				
				// Any other failure shows its message together with the full stack trace.
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o funcionário." , e.getMessage(), ExceptionHelper.getStackTrace(e) );
			
			}

			return Status.CANCEL_STATUS;
		}
	}

	@Override
	public IStatus excluirDesativarRegistro() {
		// Returns OK whenever delete() returns; an exception thrown by it reaches the caller
		// instead of becoming a CANCEL status.
		delete();
		log.info("Funcionário desativado com sucesso");
		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		// Any answer other than YES_ID is treated as a refusal, and the record stays inactive.
		if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
			return Status.CANCEL_STATUS;
		}
		funcionario.setAtivo(true);
		// The flag is set before saving, so if the save is cancelled the in-memory record still
		// reads as active.
		return salvarRegistro();

	}

	@Override
	public boolean isDesativado() {
		return !funcionario.getAtivo();
	}

}
