/*
 * Drives Eclipse p2 updates. checkForUpdates() returns when the system is blocked; otherwise it
 * schedules a background job that in turn schedules a UI-thread job running the p2 SDK update
 * command. The two static methods taking a provisioning agent resolve an UpdateOperation on a
 * 200-tick monitor: checkForUpdates only maps the resolution status, while forceUpdate also runs
 * the resulting provisioning job. backupPastaP2SistemaAndRestorep2Remoto keeps a one-time copy of
 * the local p2 folder, then replaces that folder with a downloaded one.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.internal.p2.core.helpers.FileUtils;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.progress.UIJob;

public class P2Helper {

	private static Logger log = Logger.getLogger(P2Helper.class);

	private P2Helper() {

	}

	public static void checkForUpdates() {

		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return;
		}

		Job job = new Job("Procurando atualizações") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				log.info("Procurar por atualizações...");
				monitor.beginTask("Verificando atualização", IProgressMonitor.UNKNOWN);
				// This only schedules the UI job, so the background job reports OK without waiting
				// for the update command.
				verificarAtualizacao();
				monitor.done();
				return Status.OK_STATUS;
			}
		};

		job.setUser(true);
		job.schedule();
	}

	private static void verificarAtualizacao() {
		UIJob ui = new UIJob("Procurando atualizações") {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				try {
					log.info("Conectando com o servidor e procurando atualizações");
					monitor.beginTask("Conectando com o servidor e procurando atualizações", IProgressMonitor.UNKNOWN);

					// Looks up the p2 SDK update command and runs it with no parameters through
					// the handler service; any failure becomes an ERROR status carrying the
					// exception message.
					ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
					IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
					Command runUpdate = commandService.getCommand("org.eclipse.equinox.p2.ui.sdk.update");
					ParameterizedCommand parmCommand = new ParameterizedCommand(runUpdate, new Parameterization[] {});
					handlerService.executeCommand(parmCommand, null);
					monitor.done();
				} catch (Exception e) {
					log.error("Ocorreu um errro ao verificar a atualização", e);
					return new Status(IStatus.ERROR, "br.com.velvonor.ecf", e.getLocalizedMessage());
				}
				return Status.OK_STATUS;
			}

		};
		ui.setUser(true);
		ui.schedule();
	}

	public static IStatus forceUpdate(IProvisioningAgent agent, IProgressMonitor monitor) {
		ProvisioningSession session = new ProvisioningSession(agent);
		UpdateOperation operation = new UpdateOperation(session);
		// Half of the 200 ticks go to resolving and half to running the job.
		SubMonitor sub = SubMonitor.convert(monitor, "Installing updates ...", 200);
		IStatus status = operation.resolveModal(sub.newChild(100));
		if (status.getSeverity() == IStatus.ERROR) {
			return status;
		}

		ProvisioningJob job = operation.getProvisioningJob(monitor);
		// A null job is treated as nothing to install and reported as OK.
		if (job == null) {
			return Status.OK_STATUS;
		}
		return job.runModal(sub.newChild(100));
	}

	public static IStatus checkForUpdates(IProvisioningAgent agent, IProgressMonitor monitor) {

		ProvisioningSession session = new ProvisioningSession(agent);

		log.info("Conectando com o servidor e procurando atualizações");

		UpdateOperation operation = new UpdateOperation(session);

		SubMonitor sub = SubMonitor.convert(monitor, "Checking for application updates...", 200);

		IStatus status = operation.resolveModal(sub.newChild(100));

		// When nothing is available, the properties are saved before the status is returned
		// unchanged.
		if (status.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE) {
			PropertiesHelper.salvarProperties();
			log.info("Não encontrada atualizações para o sistema");
			return status;
		}

		// Cancellation is thrown as OperationCanceledException rather than returned.
		if (status.getSeverity() == IStatus.CANCEL) {
			throw new OperationCanceledException();
		}

		// A non-error status with code 10001 is reported as plain OK_STATUS; any other status,
		// errors included, is returned unchanged.
		if (status.getSeverity() != IStatus.ERROR && status.getCode() == 10001) {
			log.info("Encontrado atualizações disponíveis para o sistema");
			return Status.OK_STATUS;
		}

		return status;
	}

	public static void backupPastaP2SistemaAndRestorep2Remoto() throws Exception {
		String p2Path = PropertiesHelper.SYSTEM_PATH + File.separatorChar + "p2";
		String p2BkpPath = p2Path + "bkp";
		String p2RemotoPath = p2Path + "Remoto" + File.separatorChar;

		// The backup is made only once, so an existing p2bkp is kept and later runs never
		// overwrite the first copy. The folders are SYSTEM_PATH/p2, SYSTEM_PATH/p2bkp and
		// SYSTEM_PATH/p2Remoto/.
		if (new File(p2Path).exists() && !new File(p2BkpPath).exists()) {
			// Criando backup do p2 antigo.
			FileHelper.copyFolder(new File(p2Path), new File(p2BkpPath));
		}

		downloadPastaP2(p2Path, p2RemotoPath);
	}

	private static void downloadPastaP2(String p2Path, String p2RemotoPath) {
		log.info("Verificando se tem atualizacao");
		try {

			log.info("Tem atualizacao, baixando p2 antigo.");
			// Downloads for the current version without qualifier, then deletes the local p2
			// folder before copying p2Remoto into it so no old files remain; exceptions are
			// logged, not rethrown.
			FileHelper.downloadP2zip(VersaoHelper.getVersaoSemQualifier());

			FileUtils.deleteAll(new File(p2Path));
			FileHelper.copyFolder(new File(p2RemotoPath), new File(p2Path));

		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar atualização", e);
		}
	}
}
