/*
 * Sends a network-interface configuration to the SAT, passing the caller's configuration string to
 * the service unchanged, and keeps the device's answer in retornoSAT for the caller to read. A
 * cancel request is honoured only before the command is sent.
 */
package br.com.velvonor.ecf.telas.jobs.cfe;

import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConfigurarRedeSatJob extends AbstractCFeSATJob {

	private Logger log = Logger.getLogger(ConfigurarRedeSatJob.class);
	private String dadosConfiguracao;

	public ConfigurarRedeSatJob(String dadosConfiguracao) {
		super("Configurando Interface de Rede do SAT");
		this.dadosConfiguracao = dadosConfiguracao;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		monitor.beginTask("Enviando CF-e ao SAT", IProgressMonitor.UNKNOWN);

		try {

			if (monitor.isCanceled())
				return cancelaJob();

			monitor.subTask("Enviando comando de configurar Interface de Rede SAT");

			log.debug("[Consulta solicitada pelo usuário] "
					+ "Enviando comando de configurarInterfaceDeRede SAT");
			cfeSATService.configurarInterfaceDeRede(dadosConfiguracao);

			log.info("Processando o retorno do SAT");
			monitor.subTask("Processando o retorno do SAT");
			retornoSAT = cfeSATService.getRetornoSAT();
			
			return Status.OK_STATUS;
		} catch (CupomFiscalSATException e) {
			log.error("Ocorreu um erro ao configurar a rede do SAT", e);
			// When the SAT exception wraps a cause, the status carries that cause instead of the
			// wrapper, so the error shown is the underlying one.
			return MessageHelper.createExceptionStatus(
					"Ocorreu um erro ao configurar a rede do SAT", e.getCause() != null ? e
							.getCause() : e);
		}
	}
}
