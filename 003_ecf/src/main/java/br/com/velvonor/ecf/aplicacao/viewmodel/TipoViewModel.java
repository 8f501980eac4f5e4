/*
 * Creates, saves and switches the active flag of the inherited tipo record for the logged-in
 * company. Saving validates the record, rejects a duplicate code or description and then calls
 * saveOrUpdate. A single catch block handles every exception, including ValidationException, so
 * validation messages also appear in the error dialog with a stack trace.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.TipoService;
import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TipoViewModel extends TipoService {

	private Logger log = Logger.getLogger(getClass());

	public TipoViewModel() {

	}

	/**
	 * Returns an unsaved Tipo that belongs to the logged-in company.
	 */
	public Tipo newSituacao() {
		Tipo tipo = new Tipo();
		tipo.setEmpresa(EmpresaHelper.getEmpresaLogada());
		return tipo;
	}

	public IStatus salvarRegistro() {
		this.tipo.setEmpresa(EmpresaHelper.getEmpresaLogada());
		try {
			this.tipo.setEmpresa(EmpresaHelper.getEmpresaLogada());
			this.validar(this.tipo);
			// This ValidationException is caught by the general handler below and is shown as an
			// error, not in the validation dialog.
			if (this.isCodigoCadastrado() || this.isDescricaoCadastrado()) {
				throw new ValidationException("Código e/ou Descrição já cadastrados", null);
			}
			this.saveOrUpdate();
			log.info("Tipo salvo com sucesso.");
			return Status.OK_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar o tipo", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o tipo", e.getMessage(),
					ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Clears the active flag and persists it with no confirmation or validation.
	 */
	public IStatus excluirDesativarRegistro() {
		this.tipo.setAtivo(false);
		this.saveOrUpdate();
		log.info("Serviço desativado com sucesso");
		return Status.OK_STATUS;
	}

	/**
	 * Sets the record active and saves directly, without the validation in salvarRegistro.
	 */
	public IStatus ativarRegistro() {
		this.tipo.setAtivo(true);
		this.saveOrUpdate();
		log.info("Serviço desativado com sucesso");
		return Status.OK_STATUS;
	}
}
