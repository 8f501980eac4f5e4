/*
 * Opens the dialog for a standalone expense if the user's role allows it, and after an OK asks
 * whether to launch another. When receipt printing was chosen, the question is delayed through a
 * job that does nothing, and the job's completion listener then asks on the UI thread. Otherwise
 * the question is asked at once. A yes runs a fresh command, and its exceptions are logged and
 * shown.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.telas.dialogs.LancamentoDespesaAvulsaDialog;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * @description Classe que ao ser chamada, abre a dialog de LancamentoDespesaAvulsaDialog registrando a Conta
 *
 */
public class LancamentoDespesaAvulsaCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		// The dialog is built before the permission check, so it is constructed even for users who
		// are then turned away.
		LancamentoDespesaAvulsaDialog lancamentoDespesaAvulsaDialog = new LancamentoDespesaAvulsaDialog();
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroDespesaAvulsa()) {
			return;
		}
		if(lancamentoDespesaAvulsaDialog.open() == Dialog.OK){
			// The print choice is read after the dialog has closed with OK.
			if(lancamentoDespesaAvulsaDialog.isImprimirRecibo()){
				reabrirDialogJob();
			}
			else{
				reabrirDialog();
			}
		}
	}
	
	private void reabrirDialogJob() {
		// The job's body only returns OK; it exists for its start delay and its scheduling rule.
		Job reabriDialog = new Job("...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				return Status.OK_STATUS;
			}
		};
		
		reabriDialog.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// syncExec runs the question on the UI thread and blocks the job's listener thread
				// until the question, and any repeated command, finish.
				Display.getDefault().syncExec(() -> reabrirDialog());
			}
		});
		// Jobs whose rules conflict with the default rule must finish before this one runs.
		reabriDialog.setRule(ISchedulingRuleHelper.getDefaultRule());
		// The job starts no sooner than 500 ms after scheduling.
		reabriDialog.schedule(500);
	}
	
	private void reabrirDialog() {
		// A return value of YES_ID is treated as "yes"; exceptions from the new command are logged and
		// shown in an error dialog.
		if (MessageHelper.openQuestionYesNo("Deseja lançar outra conta?") == IDialogConstants.YES_ID) {
			try {
				new LancamentoDespesaAvulsaCommand().execute(null);
			} catch (Exception e) {
				Logger log = Logger.getLogger(LancamentoDespesaAvulsaCommand.class);
				String message = "Erro ao abrir a tela de lançamento de despesa avulsa: " + e.getMessage();
				String title = "Ocorreu um erro ao abrir a tela de lançamento de despesa avulsa";
				log.error(message, e);
				MessageHelper.openErrorStatus(title, e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
			}
		}
	}
	
}
