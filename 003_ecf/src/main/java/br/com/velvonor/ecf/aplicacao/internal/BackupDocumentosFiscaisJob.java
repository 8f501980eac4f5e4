/*
 * Job that runs the automatic startup backup check for fiscal documents, using the company's
 * backup parameters. The check runs on the UI thread, and the job then yields its scheduling rule
 * and returns OK.
 */
package br.com.velvonor.ecf.aplicacao.internal;

import br.com.velvonor.ecf.aplicacao.backup.BackupDocumentosFiscaisManager;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

class BackupDocumentosFiscaisJob extends Job {
	BackupDocumentosFiscaisJob(String name) {
		super(name);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// The total work is UNKNOWN because the check reports no step counts, so the progress
		// shown is indeterminate.
		monitor.beginTask("Realizando backup dos documentos fiscais", IProgressMonitor.UNKNOWN);
		ApplicationWorkbenchWindowAdvisor.log.info("Gerando o backup agendado dos documentos fiscais");
		// syncExec makes the job wait until the backup check has finished before it yields the
		// rule and returns.
		Display.getDefault().syncExec(
			new Runnable() {
				@Override
				public void run() {
					new BackupDocumentosFiscaisManager(EmpresaHelper.getParametrosBackup()).verificarBackupAutomaticoInicializacao();
				}
			});
		// Lets other jobs waiting on this job's scheduling rule run after the backup check (only
		// from the job's own thread).
		yieldRule(monitor);
		return Status.OK_STATUS;
	}
}
