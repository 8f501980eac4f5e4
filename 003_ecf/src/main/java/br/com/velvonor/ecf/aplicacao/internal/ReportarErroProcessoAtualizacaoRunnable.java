/*
 * Runnable built from a finished job's event that reports a non-OK result as an update error task
 * through the API, together with the logged-in company, the error message and the stack trace. An
 * OK result sends nothing.
 */
package br.com.velvonor.ecf.aplicacao.internal;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.aplicacao.exceptions.ProcessoAtualizacaoException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;

class ReportarErroProcessoAtualizacaoRunnable implements Runnable {
	private final IJobChangeEvent event;

	ReportarErroProcessoAtualizacaoRunnable(IJobChangeEvent event) {
		this.event = event;
	}

	@Override
	public void run() {
		try{
			if(!event.getResult().isOK()){
				// Throwing here lets the catch report a ProcessoAtualizacaoException with its own
				// stack trace. Any other exception raised while checking, such as one from a null
				// result, is reported the same way.
				throw new ProcessoAtualizacaoException();
			}
		}catch(Exception e){
			ApplicationWorkbenchWindowAdvisor.log.error("Ocorreu um errro ao verificar a atualização", e);
			VelvonorApi velvonorApi = new VelvonorApi();
			
			// getLocalizedMessage is used only when getMessage returns null.
			velvonorApi.sendErrorTask(EmpresaHelper.getEmpresaLogada(), e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e), ReasonErrorTaskEnum.ATUALIZACAO);
		}
	}
}
