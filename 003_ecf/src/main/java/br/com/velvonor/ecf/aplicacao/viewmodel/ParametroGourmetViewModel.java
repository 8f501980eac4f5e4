/*
 * Manages the Gourmet parameters and the local server for the companion app. salvarRegistro
 * validates and saves the inherited record, and notifies on success. It separates validation
 * errors, a duplicate record for the company, and other failures. iniciarServidorApp starts the
 * HTTP helper and reports the outcome through notifications rather than a status.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.mobile.ServidorHttpHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroGourmetService;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmet;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ParametroGourmetViewModel extends ParametroGourmetService {
	
	private Logger log = Logger.getLogger(ParametroGourmetViewModel.class);
	
	public ParametroGourmet novoParametroGourmet() {
		
		ParametroGourmet parametroGourmet = new ParametroGourmet();
		
		parametroGourmet.setEmpresa(EmpresaHelper.getEmpresaLogada());
		
		return parametroGourmet;
		
	}

	public IStatus salvarRegistro() {
		
		try {
			
			validar(parametroGourmet);

			salvar();

			log.info("Parâmetros do Gourmet salvo com sucesso");
			NotifierHelper.notifySuccess("Salvo com sucesso", "Os parâmetros do Gourmet foram salvos com sucesso!");
	
		}catch(ValidationException ex) {
			
			showValidationDialog(ex.getMessage());
			
			return Status.CANCEL_STATUS;
			
		} catch (Exception e) {
			
			log.error("Ocorreu um erro ao salvar os parâmetros do gourmet", e);
			
			// Any message mentioning parametro_gourmet is reported only as parameters already
			// existing for this company, without a stack trace. Every other message is shown in
			// full with its stack trace.
			String msg = validarException(e);
			
			if(msg.contains("parametro_gourmet")) {
				
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar os parâmetros do gourmet", "Já existe parâmetros cadastrados para esta empresa");
				
			}else {
				
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar os parâmetros do gourmet", msg, ExceptionHelper.getStackTrace(e));
				
			}
			
			return Status.CANCEL_STATUS;
		}
		
		return Status.OK_STATUS;
		
	}
	
	public void iniciarServidorApp() {
		
		try {

			// Each call builds a new helper and asks it to listen on the fixed port passed here.
			// Any IOException from starting it is handled below.
			new ServidorHttpHelper().iniciarServidor(12345);

			NotifierHelper.notifySuccess("Inicializado com sucesso", "Inicializado o servidor do aplicativo gourmet com sucesso!");

		} catch (IOException e) {

			// An IOException whose message contains "already" or "in use" is treated as the server
			// already running. It is shown only as info and is not logged as an error.
			if (e.getMessage().contains("already") || e.getMessage().contains("in use")) {

				NotifierHelper.notifyInfo("Servidor em operação", "O servidor do aplicativo gourmet já estava inicializado");

			} else {

				log.error("Ocorreu um erro ao iniciar o servidor para o aplicativo: " + e.getMessage(), e);
				
				NotifierHelper.notifyErro("Servidor não inicializado", "Não foi possível inicializar o servidor do aplicativo gourmet", e);

			}

		}

	}
		
}
