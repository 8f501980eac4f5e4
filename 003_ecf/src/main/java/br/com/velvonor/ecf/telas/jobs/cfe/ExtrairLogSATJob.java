/*
 * Asks the SAT to extract its logs, handing the service the file path given to the constructor,
 * and stores the device's answer in retornoSAT. Cancelling works only before the command is sent,
 * and a SAT failure becomes an error status showing the wrapped cause when there is one.
 */
package br.com.velvonor.ecf.telas.jobs.cfe;

import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ExtrairLogSATJob extends AbstractCFeSATJob {

	private Logger log = Logger.getLogger(ExtrairLogSATJob.class);
	private String caminhoArquivo;
	
	public ExtrairLogSATJob(String caminhoArquivo) {
		super("Extraindo logs do SAT");
		this.caminhoArquivo = caminhoArquivo;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		monitor.beginTask("Extraindo Log do SAT", IProgressMonitor.UNKNOWN);

		try {

			if (monitor.isCanceled())
				return cancelaJob();

			monitor.subTask("Enviando comando de extrair log SAT");

			log.debug("[Consulta solicitada pelo usuário] "
					+ "Enviando comando de extrair SAT");
			// The path is passed through unchanged; this class neither creates nor checks the
			// file.
			cfeSATService.extrairLogs(caminhoArquivo);
			log.info("Processando o retorno do SAT");
			monitor.subTask("Processando o retorno do SAT");
			retornoSAT = cfeSATService.getRetornoSAT();
			return Status.OK_STATUS;
		} catch (CupomFiscalSATException e) {
			log.error("Ocorreu um erro ao extrair o log do SAT", e);
			return MessageHelper.createExceptionStatus(
					"Ocorreu um erro ao extrair o log do SAT", e.getCause() != null ? e
							.getCause() : e);
		}
	}
}
