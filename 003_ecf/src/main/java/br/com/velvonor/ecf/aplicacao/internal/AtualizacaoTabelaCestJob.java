/*
 * Background job that checks whether the CEST table is current. When it is outdated, the job asks
 * the user on the UI thread whether to import it now, and runs the import command only on a yes.
 * The result is always OK, so failures never reach the job status.
 */
package br.com.velvonor.ecf.aplicacao.internal;

import br.com.velvonor.ecf.aplicacao.commands.ImportarTabelaCestCommand;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;

class AtualizacaoTabelaCestJob extends Job {
	AtualizacaoTabelaCestJob(String name) {
		super(name);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if(!VersaoHelper.isVersaoAtualizadaCest()) {
			// syncExec holds the job until the question is answered and any import command has
			// been started.
			Display.getDefault().syncExec( new Runnable() {
				@Override
				public void run() {
					int optionYesOrNo = MessageHelper.openQuestionWarnYesNo(
						"Encontrada uma nova versão da Tabela CEST.\n"+
						"Recomenda-se que seja feita a atualização para evitar multas!\n"+
						"Deseja atualiza-la agora?"
					);
					if(optionYesOrNo == IDialogConstants.YES_ID) {
						ImportarTabelaCestCommand command = new ImportarTabelaCestCommand();
						try {
							// The null event is passed directly. ExecutionException is logged and
							// shown as an error dialog.
							command.execute(null);
						} catch (ExecutionException e) {
							ApplicationWorkbenchWindowAdvisor.log.error("Erro ao abrir command de importação do CEST");
							MessageHelper.openErrorStatus("Erro ao abrir tela de importação da Tabela CEST", e.getMessage());
						}
					}
				}
			} );
		}
		return Status.OK_STATUS;
	}
}
