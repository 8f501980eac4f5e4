/*
 * Asks for the SAT device's operational status, behind the same module and role checks as the
 * plain SAT query. It schedules a user-visible ConsultarStatusOperacionalSATJob under the default
 * rule and reads the return from the job itself when it finishes, with no polling. On the UI
 * thread, a processing code gives a warning and marks the widget inoperative. Otherwise, a
 * non-null operational status marks it operating and opens a dialog showing that status. A missing
 * return or a missing status gives an error notice.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.RetornoSAT;
import br.com.velvonor.ecf.telas.dialogs.RetornoConsultaStatusSATDialog;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.telas.jobs.cfe.ConsultarStatusOperacionalSATJob;
import br.com.velvonor.ecf.telas.widgets.widget.VerificarStatusSATControlContribuition;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

public class ConsultarStatusOperacionalSATCommand extends VelvonorCommand {

	private Logger log = Logger.getLogger(ConsultarStatusOperacionalSATCommand.class);
	/**
	 * Assigned from inside the anonymous Runnable, hence a field.
	 */
	private RetornoSAT retornoSAT;

	@Override
	public void executeCommand() {
		if (!ModuloHelper.containsCupomFiscalSAT() || ModuloHelper.containsConsulta()) {
			return;
		}
		
		if (!UsuarioHelper.getPapelUsuarioLogado().isConsultarSat()) {
			return;
		}
		
		final ConsultarStatusOperacionalSATJob jobConsultarStatus = new ConsultarStatusOperacionalSATJob();
		jobConsultarStatus.addJobChangeListener(new JobChangeAdapter() {
			
			@Override
			public void done(IJobChangeEvent event) {
				// Job failures are only logged, and the widget is not updated.
				if (!event.getResult().isOK()) {
					log.error("Ocorreu um erro: " + event.getResult().getMessage());
					return;
				}
				
				// done runs off the UI thread, so the dialog and notifications are sent through
				// Display.asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						retornoSAT = jobConsultarStatus.getRetornoSAT();
						if (retornoSAT != null) {
							// The processing check comes before the status check, so a processing
							// code never opens the dialog, even when a status is present.
							if (CodigoRetornoHelper.isSATemProcessamento(retornoSAT.getCodigo())) {
								log.info("Equipamento SAT em processamento: " + retornoSAT.getCodigo() + " - " + retornoSAT.getMensagem());
								NotifierHelper.notifyWarn("S@T em processamento",
										"O Equipamento SAT est\u00e1 em processamento. Verifique se est\u00e1 conectado \u00e0 rede corretamente!");
								VerificarStatusSATControlContribuition.setInoperante();
							} else {
								if (retornoSAT.getStatusOperacional() != null) {
									VerificarStatusSATControlContribuition.setOperante();
									RetornoConsultaStatusSATDialog dialog = new RetornoConsultaStatusSATDialog(retornoSAT.getStatusOperacional());
									dialog.open();
								} else {
									// In this branch and the null-return branch below, the error
									// is reported but setInoperante is not called.
									log.error("Erro ao processar os dados do retorno ap\u00f3s consultar o status do SAT.");
									NotifierHelper.notifyErro("S@T inoperante",
											"O Equipamento SAT n\u00e3o est\u00e1 respondendo. Verifique se est\u00e1 ligado!");
								}
							}
						} else {
							log.error("Erro ao processar os dados do retorno ap\u00f3s consultar o status do SAT.");
							NotifierHelper.notifyErro("S@T inoperante",
									"O Equipamento SAT n\u00e3o est\u00e1 respondendo. Verifique se est\u00e1 ligado!");
						}
					}
				});
			}
		});
		jobConsultarStatus.setUser(true);
		jobConsultarStatus.setRule(ISchedulingRuleHelper.getDefaultRule());
		jobConsultarStatus.schedule();
	}
}
