/*
 * Saves the budget parameters only when the inherited record's message is set. A null message
 * skips the save and returns CANCEL without showing any dialog.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.services.ParametroOrcamentoService;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ParametroOrcamentoViewModel extends ParametroOrcamentoService{
	
	private static Logger log = Logger.getLogger(ParametroOrcamentoViewModel.class);
	
	public IStatus salvarRegistro() {
		
		if(getParametroOrcamento().getMsg() != null ) {
			salvar();
			
			log.info("Ordem de serviço salva com sucesso.");
			
			return Status.OK_STATUS;
		}
		
		return Status.CANCEL_STATUS;
		
	}

}
