/*
 * Validates and saves the backup parameters held by the inherited service, and creates new records
 * bound to the logged-in company. salvarRegistro first runs the service's generic validar, then
 * applies cross-field rules, and calls salvar only when every rule passes. A broken rule becomes a
 * validation dialog and a CANCEL status instead of a save.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroBackupService;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.backup.ParametroBackup;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ParametroBackupViewModel extends ParametroBackupService {
	
	private static Logger log = Logger.getLogger(ParametroBackupViewModel.class);
		
	public IStatus salvarRegistro() {
		
		try {
			
			validar(parametroBackup);
			
			// The output directory and dump path are required only when backup on exit is on and
			// the default dump is off; with the default dump on, both may stay empty.
			if(parametroBackup.isBackupAoSairDoSistema() && !parametroBackup.isPgDumpPadrao()) {
				
				if(StringUtils.isEmpty(parametroBackup.getCaminhoPadraoBackup()))
					throw new ValidationException("Informe o diretório de saída para realizar o backup!", null);
				
				if(StringUtils.isEmpty(parametroBackup.getLocalDump()))
					throw new ValidationException("Informe o caminho do PG_DUMP!", null);
				
			}
	
			if(parametroBackup.isBackupEmailContabilidade() && StringUtils.isEmpty(parametroBackup.getEmailContabilidade()))
				throw new ValidationException("Para envio automático de backup para o Escritório Contábil, o e-mail deve ser informado.", null);
			
			if(parametroBackup.isDocumentosFiscaisAutomaticoMes() && parametroBackup.getHoraBackupDocumentosFiscais() == null)
				throw new ValidationException("Para gerar o backup automático para o Escritório Contábil, a hora de agendamento deve ser informada", null);
				
			// A database host is required when the default dump is off or a dump path is filled
			// in. With the default dump on and no dump path, the host may stay blank.
			if((parametroBackup.isPgDumpPadrao() == false || (parametroBackup.getLocalDump() !=null && !parametroBackup.getLocalDump().isEmpty())) && 
					(parametroBackup.getLocalBanco() == null || parametroBackup.getLocalBanco().trim().isEmpty() == true) )
				throw new ValidationException("Informe o IP onde esta o banco de dados!", null);				
			
			salvar();
	
			log.info("Parâmetro de backup salvo com sucesso");
	
		} catch (ValidationException ex) {
			
			// Only ValidationException is caught, so an exception thrown by salvar reaches the
			// caller instead of producing a status.
			showValidationDialog(ex.getMessage());
			return Status.CANCEL_STATUS;
			
		}
		
		return Status.OK_STATUS;
		
	}
	
	public ParametroBackup novoParametroBackup() {
		
		ParametroBackup parametro = new ParametroBackup();
		
		// The new record starts tied to whatever company EmpresaHelper reports as logged in.
		parametro.setEmpresa(EmpresaHelper.getEmpresaLogada());
		
		return parametro;
		
	}
	
}
