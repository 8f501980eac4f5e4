/*
 * Runs a plain query against a SAT service supplied by the caller and reports OK or an error
 * status; it does not read the service's return into retornoSAT.
 */
package br.com.velvonor.ecf.telas.jobs.cfe;

import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.AbstractCFeSATService;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConsultarSatJob extends AbstractCFeSATJob {

	private Logger log = Logger.getLogger(EmitirCfeSATJob.class);

	public ConsultarSatJob(AbstractCFeSATService cfeSATService) {
		super("Consultado SAT");
		// Replaces the service the base constructor just got from the factory; construtor still
		// comes from that factory service.
		this.cfeSATService = cfeSATService;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		monitor.beginTask("Consultando o Equipamento SAT", IProgressMonitor.UNKNOWN);

		try {

			if (monitor.isCanceled())
				return cancelaJob();
			
			monitor.subTask("Enviando comando de consultar SAT");

			log.debug("[Consulta solicitada pelo usuário] "
					+ "Enviando comando de consultar SAT");
			cfeSATService.consultar();

			// Lets other jobs waiting on a conflicting scheduling rule run before this job ends;
			// it does nothing if this job holds no rule.
			yieldRule(monitor);

			return Status.OK_STATUS;
		} catch (CupomFiscalSATException e) {
			log.error("Ocorreu um erro ao consultar SAT", e);
			return MessageHelper.createExceptionStatus("Ocorreu um erro ao consultar SAT", e
					.getCause() != null ? e.getCause() : e);
		}
	}
	
}
