/*
 * Job listener that, whatever result the watched job ends with, schedules a UI-thread job that
 * re-checks the system lock state and shows the locked-system notification.
 */
package br.com.velvonor.ecf.aplicacao.internal;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.progress.UIJob;

class ApplicationWorkbenchWindowAdvisorClosure13 extends JobChangeAdapter {

	@Override
	public void done(IJobChangeEvent event) {
		// done is called on the job's thread, so the helpers run inside a UIJob to reach the UI
		// thread.
		new UIJob("") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				BloqueioSistemaHelper.validarBloqueioDesbloqueio();
				BloqueioSistemaHelper.notificacaoSistemaBloquado();
				return Status.OK_STATUS;
			}
		}.schedule();
	}
}
