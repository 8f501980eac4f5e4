/*
 * Saves the accounting-integration parameters and creates new records for the logged-in company.
 * Before saving, the embedded integration record's active switch is copied onto the parameter's
 * own flag. That flag then decides whether the embedded record must also pass validation.
 * Validation errors and other exceptions both end in a dialog and a CANCEL status.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroIntegracaoContabilidadeService;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao.ParametroIntegracaoContabilidade;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ParametroIntegracaoContabilidadeViewModel extends ParametroIntegracaoContabilidadeService {
	
	private Logger log = Logger.getLogger(ParametroIntegracaoContabilidadeViewModel.class);

	public IStatus salvarRegistro() {
		
		try{
			
			validar(parametroIntegracao);
			
			// the screen's SIEG switch is the embedded record's; the senders read the parameter's flag
			parametroIntegracao.setItegracaoSiegAtiva(parametroIntegracao.getIntegracaoSieg().isAtivo());
			// The embedded record is validated only when the copied flag is on, so an inactive
			// integration can be saved with incomplete settings.
			if(parametroIntegracao.isItegracaoSiegAtiva())
				validar(parametroIntegracao.getIntegracaoSieg());
			
			salvar();
			
			log.info("Parâmetros de integração com a contabilidade salvo com sucesso.");
			
		}catch(ValidationException ex){
			
			showValidationDialog(ex.getMessage());
			
			return Status.CANCEL_STATUS;
			
		} catch (Exception e) {
			
			log.error("Erro ao salvar os parâmetros de integração.", e);
			// The detail text is e.toString() and the stack trace goes in the expandable part of
			// the dialog.
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar os parâmetros de integração", e.toString(), ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
			
		}
		
		return Status.OK_STATUS;
	}
	
	public ParametroIntegracaoContabilidade novoParametroIntegracaoContabilidade() {
		
		ParametroIntegracaoContabilidade parametro = new ParametroIntegracaoContabilidade();
		
		parametro.setEmpresa(EmpresaHelper.getEmpresaLogada());
		
		return parametro;
		
	}
}
