/*
 * Builds the second-copy report in a background job and shows the outcome on the UI thread when
 * the job finishes. The listener is attached before schedule(), so done() cannot fire before
 * anyone is listening.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowJasperPrintCommand;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.telas.jobs.GerarSegundaViaHonorariosJob;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

public class GerarSegundaViaHonorariosCommand extends VelvonorCommand {
	
	protected JasperPrint jprint;

	@Override
	public void executeCommand() {
		GerarSegundaViaHonorariosJob jobBoletos = new GerarSegundaViaHonorariosJob();

		jobBoletos.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// syncExec runs the notifications and the report preview on the display thread,
				// which SWT widgets require, while the job's thread waits for it to finish.
				Display.getDefault().syncExec(() -> {
					// A non-OK result with WARNING severity is reported as no open debts, and any
					// other non-OK result is reported as a generation error.
					if (!event.getResult().equals(Status.OK_STATUS)) {
						if (event.getResult().getSeverity() == Status.WARNING) {
							NotifierHelper.notifyWarn("Atenção!", "Nenhum débitos em aberto encontrado!");
						} else {
							NotifierHelper.notifyWarn("Atenção!", "Ocorreu um erro ao gerar o boleto: ");
						}
					} else {
						try {
							ShowJasperPrintCommand command = null;
							// Shows the job's JasperPrint in preview mode without printing
							// automatically. Any exception while building or running the command
							// becomes a warning instead of escaping the UI runnable.
							command = new ShowJasperPrintCommand(jobBoletos.getJprint());					
							command.setImprimirAutomaticamente(false);
							command.setVisualizar(true);
							command.execute(null);
						} catch (Exception e) {
							NotifierHelper.notifyWarn("Atenção!", "Ocorreu um erro ao gerar o boleto!");
						}
					}
				});
			}
		});

		jobBoletos.setRule(ISchedulingRuleHelper.getDefaultRule());
		jobBoletos.setUser(true);
		jobBoletos.schedule();
	}

}
