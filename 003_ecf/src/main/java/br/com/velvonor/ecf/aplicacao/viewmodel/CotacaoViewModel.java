/*
 * Saves, removes and creates currency quotes for the company that is logged in. salvarRegistro
 * validates the inherited model before saving. A validation failure is shown in a dialog, and any
 * other error is logged and shown with its stack trace. Both failures return CANCEL_STATUS.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.CotacaoService;
import br.com.velvonor.ecf.dominio.modelo.moeda.Cotacao;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CotacaoViewModel extends CotacaoService implements IViewModel {

	private Logger log = Logger.getLogger(getClass());

	@Override
	public IStatus salvarRegistro() {

		try {

			// Validation must come first: a ValidationException skips salvar entirely, so nothing
			// invalid is persisted.
			validar(getModel());
			salvar();

			return Status.OK_STATUS;

		} catch (ValidationException e) {

			showValidationDialog(e.getMessage());

		} catch (Exception e) {

			log.error("Ocorreu um erro ao salvar a cotação", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a cotação", ExceptionHelper.getStackTrace(e),
				e.getLocalizedMessage());

		}

		return Status.CANCEL_STATUS;
	}

	@Override
	public IStatus excluirDesativarRegistro() {
		// There is no try block here, so any exception from remover reaches the caller and the
		// success log is skipped.
		remover();

		log.info("Cotação removida com sucesso");
		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		return null;
	}

	@Override
	public boolean isDesativado() {
		return false;
	}

	/**
	 * The quote starts unsaved, at zero, for the logged-in company and the given currency.
	 */
	public Cotacao getNewCotacaoDia(Moeda moeda) {

		Cotacao c = new Cotacao();

		c.setEmpresa(EmpresaHelper.getEmpresaLogada());
		c.setMoeda(moeda);
		c.setValor(BigDecimal.ZERO);

		return c;
	}

}
