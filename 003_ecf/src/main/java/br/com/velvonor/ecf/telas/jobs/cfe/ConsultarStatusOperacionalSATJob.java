/*
 * Asks the SAT for its operational status and stores the device's answer in retornoSAT, which the
 * caller reads after the job ends. It needs no input; the service comes from the base constructor.
 */
package br.com.velvonor.ecf.telas.jobs.cfe;

import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConsultarStatusOperacionalSATJob extends AbstractCFeSATJob {
	
	private Logger log = Logger.getLogger(ConsultarStatusOperacionalSATJob.class);

	public ConsultarStatusOperacionalSATJob() {
		super("Consultado Status Operacional do SAT");
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Consultar Status Operacional do SAT", IProgressMonitor.UNKNOWN);

		try {

			// Checked once before the command; after it is sent the job runs to the end.
			if (monitor.isCanceled())
				return cancelaJob();

			monitor.subTask("Enviando comando de consultar status SAT");
			
			log.debug("Enviando comando de consultar o status operacional SAT");
			cfeSATService.consultarStatusOperacional();
			
			log.info("Processando o retorno do SAT");
			monitor.subTask("Processando o retorno do SAT");
			// Read only on success, so after an error retornoSAT keeps its earlier value, null for
			// a new job.
			retornoSAT = cfeSATService.getRetornoSAT();
			
			return Status.OK_STATUS;

		} catch (CupomFiscalSATException e) {
			log.error("Ocorreu um erro ao consultar SAT", e);
			return MessageHelper.createExceptionStatus("Ocorreu um erro ao consultar SAT", e.getCause() != null ? e.getCause() : e);
		}
		
	}
	
}
