/*
 * Saves the cash-closing parameters kept by the inherited service by running generic validation,
 * then salvar. A validation failure shows a dialog, and any other exception is logged and shown
 * with its stack trace. Both cases return CANCEL, so OK means the save finished.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroFechamentoCaixaService;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ParametroFechamentoCaixaViewModel extends ParametroFechamentoCaixaService {
	
	private Logger log = Logger.getLogger(ParametroFechamentoCaixaViewModel.class);

	public IStatus salvarRegistro() {
		
		try{
			
			validar(parametroFechamentoCaixa);
			salvar();
			
			log.info("Parâmetros de fechamento de caixa salvo com sucesso.");
			
		}catch(ValidationException ex){
			
			showValidationDialog(ex.getMessage());
			
			return Status.CANCEL_STATUS;
			
		} catch (Exception e) {
			
			log.error("Erro ao salvar os parâmetros de fechamento de caixa.", e);
			// The detail text uses e.toString(), so it includes the exception class name.
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar os parâmetros de fechamento de caixa", e.toString(), ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
			
		}
		
		return Status.OK_STATUS;
	}
}
