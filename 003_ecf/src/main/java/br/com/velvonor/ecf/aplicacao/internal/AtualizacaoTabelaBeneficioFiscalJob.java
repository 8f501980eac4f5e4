/*
 * Background job that checks whether the fiscal benefits table is at the current version. If it is
 * not, the job asks the user on the UI thread whether to import the new version now, and runs the
 * import command when the answer is yes. The job always returns OK, whatever the user chooses or
 * however the command ends.
 */
package br.com.velvonor.ecf.aplicacao.internal;

import br.com.velvonor.ecf.aplicacao.commands.ImportarTabelaBeneficioFiscalCommand;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;

class AtualizacaoTabelaBeneficioFiscalJob extends Job {
	AtualizacaoTabelaBeneficioFiscalJob(String name) {
		super(name);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if(!VersaoHelper.isVersaoAtualizadaBeneficioFiscal()) {
			// syncExec keeps the job thread blocked until the user answers, because the dialog has
			// to be opened on the UI thread.
			Display.getDefault().syncExec( new Runnable() {
				@Override
				public void run() {
					int optionYesOrNo = MessageHelper.openQuestionWarnYesNo(
						"Encontrada uma nova versão da Tabela Benefícios Fiscais.\n"+
						"Recomenda-se que seja feita a atualização!\n"+
						"Deseja atualiza-la agora?"
						);
					if(optionYesOrNo == IDialogConstants.YES_ID) {
						ImportarTabelaBeneficioFiscalCommand command = new ImportarTabelaBeneficioFiscalCommand();
						try {
							// The command runs with a null execution event. A failure is logged
							// and shown to the user but is not passed back to the job result.
							command.execute(null);
						} catch (ExecutionException e) {
							ApplicationWorkbenchWindowAdvisor.log.error("Erro ao abrir command de importação dos Benefícios Fiscais");
							MessageHelper.openErrorStatus("Erro ao abrir tela de importação da Tabela Benefícios Fiscais", e.getMessage());
						}
					}			
				}
			});
		}
		return Status.OK_STATUS;
	}
}
