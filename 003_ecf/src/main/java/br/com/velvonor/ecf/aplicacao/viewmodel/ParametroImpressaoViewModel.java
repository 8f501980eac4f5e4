/*
 * Saves the print parameters of the inherited service and creates new records bound to the
 * logged-in company. On save, generic validation runs first, then a default order-term message is
 * filled in, then salvar. Failures return CANCEL after a dialog.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroImpressaoService;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.impressao.ParametroImpressao;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ParametroImpressaoViewModel extends ParametroImpressaoService {

	private Logger log = Logger.getLogger(ParametroImpressaoViewModel.class);

	public IStatus salvarRegistro() {

		try {

			validar(parametroImpressao);
			
			// A blank or whitespace-only term message is replaced by the default text before
			// saving. This runs after validar, so validation still sees the blank value.
			if(StringUtils.isBlank(parametroImpressao.getMensagemTermoPedido())) {
				parametroImpressao.setMensagemTermoPedido("confirmo o pedido do(s) produto(s) nas condições acima discriminadas.");
			}

			salvar();

			log.info("Parâmetros de impressão salvo com sucesso.");

		} catch (ValidationException ex) {

			showValidationDialog(ex.getMessage());

			return Status.CANCEL_STATUS;

		} catch (Exception e) {

			log.error("Erro ao salvar os parâmetros de impressão.", e);
			// Unlike the other error dialogs in this package, this one shows e.getMessage(), which
			// omits the exception class name.
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar os parâmetros de impressão", e.getMessage(),
					ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}
	
	public ParametroImpressao novoParametroImpressao() {
		
		ParametroImpressao parametro = new ParametroImpressao();
		
		parametro.setEmpresa(EmpresaHelper.getEmpresaLogada());
		
		return parametro;
		
	}
}
