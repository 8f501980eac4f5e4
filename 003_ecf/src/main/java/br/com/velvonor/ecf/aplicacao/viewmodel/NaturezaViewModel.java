/*
 * Save, deactivate and reactivate actions for a natureza, working on the natureza field inherited
 * from NaturezaService. Validation problems and duplicate code or description go to the validation
 * dialog. A database error that names the idx_natureza_unicidade index is shown as a
 * duplicate-code message, and other errors are shown with a stack trace.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.NaturezaService;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NaturezaViewModel extends NaturezaService implements IViewModel {

	private Logger log = Logger.getLogger(getClass());

	@Override
	public IStatus salvarRegistro() {
		try {
			validar(natureza);
			// A duplicate code or description is raised as a ValidationException, so it goes to
			// the validation dialog.
			if (isDescricaoCadastrado() || isCodigoCadastrado())
				throw new ValidationException("Código e/ou Descrição já cadastrada!", null);

			// A record without a company is assigned the logged-in company before saving.
			if (natureza.getEmpresa() == null)
				natureza.setEmpresa(EmpresaHelper.getEmpresaLogada());

			salvar();
			log.info("Natureza salva com sucesso.");
			return Status.OK_STATUS;
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar a natureza", e);
			if (e.getMessage() != null && e.getMessage().contains("idx_natureza_unicidade"))
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a natureza",
						"Já existe uma natureza cadastrada com esse código");
			else
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a natureza", e.toString(),
						ExceptionHelper.getStackTrace(e));

			return Status.CANCEL_STATUS;
		}
	}

	@Override
	public IStatus excluirDesativarRegistro() {
		// Failures in deletar are not caught here and reach the caller.
		deletar();
		log.info("Natureza desativada com sucesso");
		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		// Reactivation runs the full save, so the duplicate checks can still cancel it while ativo
		// stays true in memory.
		natureza.setAtivo(true);
		return salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !natureza.isAtivo();
	}

}
