/*
 * Checks whether the SAT device is working, but only when the SAT module is present, the query
 * module is absent and the logged-in user's role may query SAT. It gets a SAT service from the
 * factory and runs a user-visible ConsultarSatJob on it under the default scheduling rule. When
 * the job finishes, a listener polls that same service for its return, waiting up to 12 times for
 * 250 ms each. It then hands the result to the UI thread. An operating code gives a success
 * notice, a processing code gives a warning, and anything else reports the device as not
 * responding; each case also sets the status widget.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.AbstractCFeSATService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.CFeSATServicesFactory;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.RetornoSAT;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.telas.jobs.cfe.ConsultarSatJob;
import br.com.velvonor.ecf.telas.widgets.widget.VerificarStatusSATControlContribuition;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

public class ConsultarSATCommand extends VelvonorCommand {

	/**
	 * Written inside the anonymous Runnable, so it is a field rather than a local that the
	 * Runnable could only read.
	 */
	private RetornoSAT retornoSAT;
	private Logger log = Logger.getLogger(ConsultarSATCommand.class);
	/**
	 * Polling attempt counter. It is a field because the anonymous listener increments it, and a
	 * captured local would have to be effectively final.
	 */
	private int tentativa = 1;
	/**
	 * Kept in a field so the job, the listener and the UI Runnable all use one service instance.
	 */
	private AbstractCFeSATService cfeSATService;

	@Override
	public void executeCommand() {

		// Leaves at once unless SAT is licensed and the query module is not.
		if (!ModuloHelper.containsCupomFiscalSAT() || ModuloHelper.containsConsulta()) {
			return;
		}

		if (!UsuarioHelper.getPapelUsuarioLogado().isConsultarSat()) {
			return;
		}
		
		// On failure the error is shown and the command stops without building the job.
		try {
			cfeSATService = CFeSATServicesFactory.getAbstractCFeSATService();
		} catch (PreferenciasInvalidasException | CupomFiscalSATException e) {
			log.error("Ocorreu um erro ao criar a instancia adequada do SAT", e);
			MessageHelper.openError(e.getMessage());
			return;
		}
		
		// The job gets the service. The listener reads the result from the service, not from the
		// job.
		final ConsultarSatJob jobConsultar = new ConsultarSatJob(cfeSATService);
		jobConsultar.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent event) {

				// A failed job is only logged. No notification is shown and the status widget
				// keeps its state.
				if (!event.getResult().isOK()) {
					log.error("Ocorreu um erro: " + event.getResult().getMessage());
					return;
				}
				
				// Object.wait needs the caller to own the job's monitor; without this block,
				// wait(250) throws IllegalMonitorStateException.
				synchronized (jobConsultar) {
					// Aguarda o retorno do SAT em intervalos de 250 ms, até o limite de tentativas
					while(cfeSATService.getRetornoSAT() == null) {
						try {
							// Worked example: attempts 1 through 12 each wait 250 ms, so polling
							// stops after about 3 seconds, when the counter reaches 13.
							if (tentativa <= 12) {
								log.debug("Obtendo retorno do comando " + jobConsultar.getName() +", tentativa " + tentativa);
								tentativa++;
								jobConsultar.wait(250);
								log.info("Esperando retorno do comando" + jobConsultar.getName());
							} else {
								log.info("Limite de tentativas atingido. N\u00e3o foi poss\u00edvel obter retorno do comando " + jobConsultar.getName());
								break;
							}
						} catch (InterruptedException e) {
							log.error("Ocorreu um erro ao interromper o job", e);
							// Restores the interrupt flag so code further up can still see the
							// interruption.
							Thread.currentThread().interrupt();
						}
					}
					
					// The done callback runs on a job thread, so notifications and widget updates
					// are passed to the SWT UI thread with asyncExec.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// Reads the return again, so a value that arrived after polling gave
							// up is still used.
							retornoSAT = cfeSATService.getRetornoSAT();
							if (retornoSAT != null) {
								if (CodigoRetornoHelper.isSATemOperacao(retornoSAT.getCodigo())) {
									log.info("Equipamento SAT em opera\u00e7\u00e3o: " + retornoSAT.getCodigo() + " - " + retornoSAT.getMensagem());
									NotifierHelper.notifySuccess("S@T em opera\u00e7\u00e3o", "O Equipamento SAT est\u00e1 em opera\u00e7\u00e3o!");
									// The SEFAZ notice is shown only when both its code and its
									// message are non-null.
									if (retornoSAT.getCodigoSefaz() != null && retornoSAT.getMensagemSefaz() != null) {
										log.info("Aviso do Equipamento SAT: " + retornoSAT.getCodigoSefaz() + " - " + retornoSAT.getMensagemSefaz());
										NotifierHelper.notifyInfo("Aviso do S@T",
												"Aviso do equipamento SAT: " + retornoSAT.getCodigoSefaz() + " - "
														+ retornoSAT.getMensagemSefaz());
									}
									VerificarStatusSATControlContribuition.setOperante();
									return;
								} else if (CodigoRetornoHelper.isSATemProcessamento(retornoSAT.getCodigo())) {
									log.info("Equipamento SAT em processamento: " + retornoSAT.getCodigo() + " - " + retornoSAT.getMensagem());
									NotifierHelper.notifyWarn("S@T em processamento",
											"O Equipamento SAT est\u00e1 em processamento. Verifique se est\u00e1 conectado \u00e0 rede corretamente!");
									VerificarStatusSATControlContribuition.setInoperante();
									return;
								}
							}
							// Reached when there is no return, or when the code is neither
							// operating nor processing.
							log.error("Erro ao processar os dados do retorno ap\u00f3s consultar o SAT.");
							NotifierHelper.notifyErro("S@T inoperante",
									"O Equipamento SAT n\u00e3o est\u00e1 respondendo. Verifique se est\u00e1 ligado!");
							VerificarStatusSATControlContribuition.setInoperante();
						}
					});
				}
			}
		});
		jobConsultar.setUser(true);
		jobConsultar.setRule(ISchedulingRuleHelper.getDefaultRule());
		jobConsultar.schedule();
	}

}
