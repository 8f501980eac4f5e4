/*
 * Handles leaving the application after the user confirms. A background job first runs the
 * contingency invoice check on the display thread. When that job ends, its listener either closes
 * the workbench or moves on to verificarBackup. verificarBackup either closes at once or calls
 * gerarBackup, whose job listener closes the workbench after reporting any failure. Both jobs
 * share the default scheduling rule from ISchedulingRuleHelper.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.backup.BackupDB;
import br.com.velvonor.ecf.aplicacao.helpers.BackupPropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.BackupService;
import br.com.velvonor.ecf.aplicacao.viewmodel.PainelInformativoViewModel;
import br.com.velvonor.ecf.dominio.modelo.backup.FormaBackupEnum;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class SairWorkbenchCommand extends AbstractHandler {
	
	private Logger log = Logger.getLogger(SairWorkbenchCommand.class);
	
	/**
	 * A field so that the done listener can synchronize and wait on the job it belongs to; each
	 * call to verificarNotasContingencia replaces it.
	 */
	private Job jobVerificarStatusNfce;
	

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (MessageHelper.openQuestionYesNo("Tem certeza que deseja sair do sistema?") == IDialogConstants.YES_ID)
			verificarNotasContingencia();
		return null;
	}
	
	public void verificarNotasContingencia() {
		jobVerificarStatusNfce = new Job("") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The view model is called through syncExec because run executes on a job thread;
				// afterwards yieldRule lets any job blocked on the same rule go ahead.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						new PainelInformativoViewModel().verificarNotasContingencia();
					}
				});
				yieldRule(monitor);
				return Status.OK_STATUS;
			}
		};
		// A system job, unlike the backup job, which is set as a user job below.
		jobVerificarStatusNfce.setUser(false);
		jobVerificarStatusNfce.setRule(ISchedulingRuleHelper.getDefaultRule());
		jobVerificarStatusNfce.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// On an OK result this loop polls every 250 ms until the job is neither RUNNING
				// nor WAITING; a non-OK result skips the wait and goes straight to the backup
				// decision.
				if (event.getResult().isOK()) {
					synchronized (jobVerificarStatusNfce) {
						while (jobVerificarStatusNfce.getState() == Job.RUNNING || jobVerificarStatusNfce.getState() == Job.WAITING) {
							try {
								jobVerificarStatusNfce.wait(250);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
						}
					}
				}
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						// If the db.gerarbkp property is false or absent, the workbench closes and
						// no backup is attempted.
						if (!PropertiesHelper.getPropertieGerarBkp()) {
							log.warn("Propriedade do arquivo config 'db.gerarbkp' retornando false ou não existente no arquivo!");
							PlatformUI.getWorkbench().close();
							return;
						}
						verificarBackup();
					}
				});
			}
		});
		jobVerificarStatusNfce.schedule();
	}
	
	public void verificarBackup() {
		// Two cases back up. A backup on exit needs backup parameters, backup on exit enabled,
		// geradoBackupDiarioBanco true, and either a non-official server or cloud backup on exit.
		// A daily backup needs geradoBackupDiarioBanco false, and either a non-official server or
		// parameters with cloud backup on exit. Example: a non-official server with
		// geradoBackupDiarioBanco false takes the daily branch whatever the parameters hold.
		// Anything else closes the workbench without a backup.
		if (ValidatorHelper.isNotNull(EmpresaHelper.getParametrosBackup()) && EmpresaHelper.getParametrosBackup().isBackupAoSairDoSistema() && new BackupService().geradoBackupDiarioBanco() && (!BackupPropertiesHelper.isServidorOficialVelvonor() || EmpresaHelper.getParametrosBackup().isBackupAoSairDoSistemaNuvem()))
			gerarBackup(false, "Backup gerado ao sair/fechar o sistema");
		else if (!new BackupService().geradoBackupDiarioBanco() && (!BackupPropertiesHelper.isServidorOficialVelvonor() || (ValidatorHelper.isNotNull(EmpresaHelper.getParametrosBackup()) && EmpresaHelper.getParametrosBackup().isBackupAoSairDoSistemaNuvem()))) {
			log.info("Gerando o backup automático diário ao sair do sistema.");
			gerarBackup(true, "Backup diário gerado ao sair o sistema");
		} else {
			PlatformUI.getWorkbench().close();
		}
	}

	public void gerarBackup(boolean diario, String mensagem) {
		// The notification comes first; the workbench is closed only from the job's done listener,
		// never directly here.
		NotifierHelper.notifyInfo("Gerando backup", "Gerando backup do banco de dados, aguarde...", 30);
		Job job = new Job("Gerando backup do banco. Aguarde!") {
			@Override
			protected void canceling() {
				throw new OperationCanceledException("Operação cancelada");
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Processando dados para gerar backup do banco de dados", IProgressMonitor.UNKNOWN);
				log.info("Gerando backup do banco de dados ao sair do sistema.");
				yieldRule(monitor);
				BackupDB backup = new BackupDB(EmpresaHelper.getParametrosBackup().getCaminhoPadraoBackup(), FormaBackupEnum.AUTOMATICO, mensagem, diario, monitor);
				return backup.gerarBackup();
			}
		};
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Moves the error dialog and the close onto the display thread; the workbench
				// closes whether the backup succeeded or not.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!event.getResult().isOK()) {
							log.error("Ocorreu um erro ao gerar o backup do banco de dados ao sair do sistema.", event.getResult().getException());
							MessageHelper.openErrorStatus("Erro ao gerar o backup", event.getResult().getMessage());
						}
						PlatformUI.getWorkbench().close();
					}
				});
			}
		});
		job.setUser(true);
		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.schedule();
	}
}
