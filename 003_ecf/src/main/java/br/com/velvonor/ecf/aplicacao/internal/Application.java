/*
 * Runs as the Equinox application entry point. It creates the SWT display, runs any pending
 * database migrations behind a modal progress dialog, then shows the login dialog and, once the
 * login is confirmed, runs the workbench until it closes. The migrationFailed flag is set by
 * openMigrationDialogProgress and read by start, so the migration step must finish before the
 * login step. stop closes a running workbench from the UI thread.
 */
package br.com.velvonor.ecf.aplicacao.internal;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.services.NCMService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.telas.dialogs.LoginSistemaDialog;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class Application implements IApplication {
	
	private static Logger log = Logger.getLogger(Application.class);
	
	private boolean migrationFailed;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// The display has to exist before any dialog opens, because the migration and login
		// dialogs below are created on it.
		Display display = PlatformUI.createDisplay();
		
	    if(Bootstrap.getDefault().hasUnrunMigrations())
	        openMigrationDialogProgress();   
	    // The flag stays false when there are no pending migrations. When it is true, the display
	    // is disposed and the application exits without showing the login dialog.
	    if (migrationFailed) {
	        display.dispose();
	        return IApplication.EXIT_OK;
	    }

		LoginSistemaDialog login = new LoginSistemaDialog(ShellHelper.getActiveShell());
		// When the user cancels the login, start returns before any workbench is created.
		if(login.open() == Window.CANCEL) {
			log.info("Cancelou...");
			return null;
		} else {
			try {
				// This call blocks until the workbench closes. RETURN_RESTART becomes EXIT_RESTART
				// so that the launcher starts the application again, and any other code exits
				// normally. The finally block disposes the display even if the workbench throws.
				int returnCode = PlatformUI.createAndRunWorkbench(display,
						new ApplicationWorkbenchAdvisor());
				if (returnCode == PlatformUI.RETURN_RESTART) {
					return IApplication.EXIT_RESTART;
				}
				return IApplication.EXIT_OK;
			} finally {
				display.dispose();
			}

		}
	}
	
	@SuppressWarnings("unused")
	private void openMigrationDialogProgressOld() {
		log.info("Iniciando migration progress.");
		 
		final ProgressMonitorDialog dialog =  
				new ProgressMonitorDialog(ShellHelper.getActiveShell());

		try {
			Bootstrap.getDefault().startMigrationOld(dialog);
			log.info("Migração do banco concluída com sucesso.");
		} catch (Exception e) {
			log.error("Erro na migração do banco.", e);
			MessageHelper.openErrorStatus("Houve um erro ao tentar executar as atualizações do banco de dados.", e.getMessage());
		}
	}
	
	private void openMigrationDialogProgress() {
		log.info("Iniciando migration progress.");
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
		try {
			// With fork set to false, the runnable runs on the UI thread and cannot be cancelled,
			// so the error dialog can be opened straight from the inner catch. Migration failures
			// are caught inside the lambda, and the outer catch handles failures raised by the
			// dialog run itself.
			dialog.run(false, false, monitor -> {
				try {
					Bootstrap.getDefault().startMigration(monitor);
					log.info("Migração do banco concluída com sucesso.");
				} catch (Exception e1) {
					migrationFailed = true;
					log.error("Erro na migração do banco."+e1.getMessage(), e1);
					MessageHelper.openErrorStatus("Houve um erro ao tentar executar as atualizações do banco de dados.", e1.getMessage());
				}
			});
		} catch (Exception e) {
			migrationFailed = true;
			MessageHelper.openErrorStatus("Houve um erro ao tentar abrir o dialog da atualização do banco de dados.", e.getMessage());
			log.error("Erro na migração do banco. " + e.getMessage(), e);
		}
		
	}
	
	@SuppressWarnings("unused")
	private void cache() {
		CacheJob cacheJob = new CacheJob("NCMs, CFOPs e Municípios", () -> {
			log.info("Criando o cache do NCM");
			new NCMService().findAll();
			log.info("Criando o cache do CFOP");
			new CFOPService().findAll();
			log.info("Criando o cache do Município");
			new MunicipioService().getListaProposal();
			log.info("Criando o cache do Produto");
			new ProdutoService().findAllWithReserva();
		});
		cacheJob.setUser(true);
		cacheJob.schedule();
	}
	
	private class CacheJob extends Job {
		Runnable toRun;
		
		public CacheJob(String name, Runnable toRun) {
			super("Carregando (caching) " + name);
			this.toRun = toRun;
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			toRun.run();
			return Status.OK_STATUS;
		}
	}

	@Override
	public void stop() {
		// stop can be called when the workbench never started, for example after a failed
		// migration or a cancelled login, so it returns early in that case.
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// syncExec runs the close on the UI thread and waits for it. The isDisposed check skips
		// the close if the display was already torn down.
		display.syncExec(() -> {
			if (!display.isDisposed())
				workbench.close();
		});
	}
}
