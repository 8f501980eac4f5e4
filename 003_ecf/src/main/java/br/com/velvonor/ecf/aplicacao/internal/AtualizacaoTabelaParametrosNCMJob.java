/*
 * Background job that checks whether the NCM parameters table is current. When it is outdated, the
 * job tells the user on the UI thread and then always runs the import command, without asking for
 * confirmation. The job returns OK whether the import starts or fails.
 */
package br.com.velvonor.ecf.aplicacao.internal;

import br.com.velvonor.ecf.aplicacao.commands.ImportarTabelaParametrosNCMCommand;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

class AtualizacaoTabelaParametrosNCMJob extends Job {
	AtualizacaoTabelaParametrosNCMJob(String name) {
		super(name);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if(!VersaoHelper.isVersaoAtualizadaParametrosNCM()) {
			Display.getDefault().syncExec( new Runnable() {
				@Override
				public void run() {
					// This is only an information message; the import below runs unconditionally
					// once the message is closed.
					MessageHelper.openInformation(
						"Encontrada uma nova versão da Tabela de Parâmetros NCM.\n"+
						"Será feita a atualização para registrar os novos NCM e seus respectivos parâmetros!"
					);
					ImportarTabelaParametrosNCMCommand command = new ImportarTabelaParametrosNCMCommand();
					try {
						// A failure to execute the command is logged and reported in an error
						// dialog and is not turned into a job error.
						command.execute(null);
					} catch (ExecutionException e) {
						ApplicationWorkbenchWindowAdvisor.log.error("Erro ao abrir command de importação de parâmetros de NCM");
						MessageHelper.openErrorStatus("Erro ao abrir tela de importação de parâmetros de NCM", e.getMessage());
					}
				}
			} );
		}
		return Status.OK_STATUS;
	}
}
