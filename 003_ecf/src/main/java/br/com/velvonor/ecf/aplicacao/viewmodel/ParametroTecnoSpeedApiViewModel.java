/*
 * Validates and saves the external NFS-e API parameters, creates new records pre-filled from the
 * logged-in company, and opens the provider's management page in the desktop browser. Saving runs
 * generic validation and extra server checks for the MANAGER_EDOC service before calling salvar.
 * Failures end in a dialog and a CANCEL status.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroTecnoSpeedApiService;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.tecnospeed.ParametroTecnoSpeedApi;
import br.com.velvonor.emissornfse.shared.enums.ServicoTecnoSpeedEnum;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ParametroTecnoSpeedApiViewModel extends ParametroTecnoSpeedApiService {
	
	private Logger log = Logger.getLogger(ParametroTecnoSpeedApiViewModel.class);

	public IStatus salvarRegistro() {
		
		try{
			
			validar(parametroTecnoSpeedApi);
			
			// The server IP and port are checked only for the MANAGER_EDOC service; records for
			// other services save without them.
			if(ServicoTecnoSpeedEnum.MANAGER_EDOC.equals(parametroTecnoSpeedApi.getServico())) {
				
				if(StringUtils.isBlank(parametroTecnoSpeedApi.getIpServidorEdoc())) {
					throw new ValidationException("Informe o IP do servidor do eDoc", null);
				}
				
				// The port must be nonzero and have exactly four decimal digits. For example, 8080
				// passes, while 80 (two digits) and 65000 (five digits) are rejected.
				if(parametroTecnoSpeedApi.getPortaServidorEdoc() == 0 || String.valueOf(parametroTecnoSpeedApi.getPortaServidorEdoc()).length() != 4) {
					throw new ValidationException("Informe a porta do servidor do eDoc", null);
				}

			}
			
			salvar();
			
			log.info("Parâmetros da Tecno Speed salvo com sucesso.");
			
		}catch(ValidationException ex){
			
			showValidationDialog(ex.getMessage());
			
			return Status.CANCEL_STATUS;
			
		} catch (Exception e) {
			
			log.error("Erro ao salvar os parâmetros da Tecno Speed.", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar os parâmetros da Tecno Speed",e.toString(), ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
			
		}
		
		return Status.OK_STATUS;
	}
	
	public ParametroTecnoSpeedApi novoParametroApiTecnoSpeed() {
		
		ParametroTecnoSpeedApi parametro = new ParametroTecnoSpeedApi();
		
		parametro.setEmpresa(EmpresaHelper.getEmpresaLogada());
		// The CNPJ is taken from the logged-in company when the record is created, alongside the
		// company link.
		parametro.setCnpj(EmpresaHelper.getEmpresaLogada().getCnpj());
		
		return parametro;
		
	}
	
	public void abrirPaginaManagerSaaS() {
		
	    // The desktop is obtained before the try, so only failures from building the URI or from
	    // browse are caught below.
	    Desktop desktop = Desktop.getDesktop();
	    
		try {
		    desktop.browse(new URI("https://managersaas.tecnospeed.com.br/#/group"));
		} catch (IOException | URISyntaxException ex) {
			// Both a bad URI and a browser launch failure are logged and reported with the same
			// connection message.
			log.error("Não foi possível abrir a página! Verifique a conexão com a internet", ex);
			NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível abrir a página! Verifique a conexão com a internet");
		}
		
	}
}
