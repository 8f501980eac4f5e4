/*
 * Listener for the update-check job. On success it runs on the UI thread and either registers the
 * version and restarts the workbench when the update is forced, or opens the yes/no update
 * confirmation command. A non-OK result does nothing.
 */
package br.com.velvonor.ecf.aplicacao.internal;

import br.com.velvonor.ecf.aplicacao.commands.AtualizarSistemaSimNaoCommand;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

class VerificarAtualizacoesJobListener extends JobChangeAdapter {

	@Override
	public void done(IJobChangeEvent event) {
		// asyncExec queues the work on the UI thread without blocking the job's thread.
		Display.getDefault().asyncExec(
			new Runnable() {
				@Override
				public void run() {
					if(event.getResult().isOK()){
						if(VersaoHelper.isForceUpdate()) {
							// The version is registered before restart, which closes and
							// relaunches the workbench.
							ApplicationWorkbenchWindowAdvisor.doRegisterVersion();

							PlatformUI.getWorkbench().restart();
						} else {
							AtualizarSistemaSimNaoCommand atualizarSistemaSimNaoCommand = new AtualizarSistemaSimNaoCommand();
							try {
								atualizarSistemaSimNaoCommand.execute(null);
							} catch (ExecutionException e) {
								ApplicationWorkbenchWindowAdvisor.log.error("Erro ao abrir command de confirmação para atualizar o sistema", e);
							}
						}
					}
				}
			}
			);
	}
}
