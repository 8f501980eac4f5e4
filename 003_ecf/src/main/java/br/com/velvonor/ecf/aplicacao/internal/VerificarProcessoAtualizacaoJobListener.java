package br.com.velvonor.ecf.aplicacao.internal;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

/**
 * Ao fim da verificação do processo de atualização, trata o resultado na thread de interface
 * ({@link ReportarErroProcessoAtualizacaoRunnable}).
 */
class VerificarProcessoAtualizacaoJobListener extends JobChangeAdapter {

	@Override
	public void done(IJobChangeEvent event) {
		// done is called off the UI thread; asyncExec passes the result to the UI thread and does
		// not make the job wait for it.
		Display.getDefault().asyncExec(new ReportarErroProcessoAtualizacaoRunnable(event));
	}
}
