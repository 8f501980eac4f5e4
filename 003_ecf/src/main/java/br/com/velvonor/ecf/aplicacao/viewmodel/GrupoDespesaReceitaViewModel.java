/*
 * Handles the save, deactivate and reactivate actions for the grupoDespesaReceita held by
 * GrupoDespesaReceitaService, reporting problems through dialogs and answering with an OK or
 * CANCEL status. Validation and the duplicate checks run before the company is filled in and
 * salvar() is called.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.GrupoDespesaReceitaService;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class GrupoDespesaReceitaViewModel extends GrupoDespesaReceitaService implements IViewModel {
	
	private Logger log = Logger.getLogger(this.getClass());
	
	@SuppressWarnings("static-access")
	@Override
	public IStatus salvarRegistro() {
		
		try {
			validar(grupoDespesaReceita);
			// A duplicate description or a duplicate code blocks the save with one combined
			// message, and these checks run before the company is set.
			if (isDescricaoCadastrado() || isCodigoCadastrado()) {
				throw new ValidationException("Código e/ou Descrição já cadastrada!", null);
			}
			
			// An existing company is kept; only a missing one is filled with the logged-in
			// company.
			if(null == grupoDespesaReceita.getEmpresa()) {
				grupoDespesaReceita.setEmpresa(EmpresaHelper.getEmpresaLogada());
			}
			
			salvar();
			log.info("Grupo salvo com sucesso.");
			return Status.OK_STATUS;
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar o grupo", e);
			// A violation of the unique index idx_grupo_unicidade arrives as an ordinary exception
			// and is reported as a duplicate code, without a stack trace.
			if (e.getMessage() != null && e.getMessage().contains("idx_grupo_unicidade")) {
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o grupo",
						"Já existe um grupo com esse código");
			} else {
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o grupo", e.getMessage(),
						ExceptionHelper.getStackTrace(e));
			}
			return Status.CANCEL_STATUS;
		}

	}

	@Override
	public IStatus excluirDesativarRegistro() {
		deletar();
		log.info("Grupo despesa/receita desativado com sucesso");
		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		// No confirmation is asked here, and the flag is set before a save that may still be
		// cancelled.
		grupoDespesaReceita.setAtivo(true);
		return salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !grupoDespesaReceita.isAtivo();

	}

}
