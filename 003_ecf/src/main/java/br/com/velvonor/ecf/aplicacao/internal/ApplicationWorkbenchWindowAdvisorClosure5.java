package br.com.velvonor.ecf.aplicacao.internal;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

/**
 * Ao fim da verificação do processo de atualização, trata o resultado na thread de interface
 * (Closure5x1).
 */
class ApplicationWorkbenchWindowAdvisorClosure5 extends JobChangeAdapter {

	@Override
	public void done(IJobChangeEvent event) {
		Display.getDefault().asyncExec(new ApplicationWorkbenchWindowAdvisorClosure5x1(event));
	}
}
