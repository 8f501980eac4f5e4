/*
 * Issues a sale CF-e on the SAT: the builder turns the CupomFiscal into the sale XML, the service
 * sends it, and the device's answer is kept in retornoSAT. The job name comes from the caller. SAT
 * errors and XML or I/O errors are turned into separate error statuses.
 */
package br.com.velvonor.ecf.telas.jobs.cfe;

import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;

import java.io.IOException;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.SAXException;

public class EmitirCfeSATJob extends AbstractCFeSATJob {

	private Logger log = Logger.getLogger(EmitirCfeSATJob.class);
	private CupomFiscal cupomFiscal;
	
	public EmitirCfeSATJob(String nameJob, CupomFiscal cupomFiscal) {
		super(nameJob);
		this.cupomFiscal = cupomFiscal;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		monitor.beginTask("Enviando CF-e ao SAT", IProgressMonitor.UNKNOWN);

		try {

			monitor.subTask("Criando arquivo de venda (cupom fiscal)");
			// Building comes first, so a coupon that cannot be turned into XML fails before
			// anything reaches the SAT.
			String venda = construtor.getCfeEnvioVenda(cupomFiscal);
			log.debug("Arquivo de venda (cupom fiscal): \n" + venda);


			// The last point where cancelling stops the job; after this the sale is sent without
			// further checks.
			if (monitor.isCanceled())
				return cancelaJob();
			
			monitor.subTask("Enviando arquivo de venda para o SAT");
			log.info("Enviando arquivo de venda (cupom fiscal) para o SAT");
			cfeSATService.enviarCupomFiscal(venda);
			log.info("Processando o retorno do SAT");
			monitor.subTask("Processando o retorno do SAT");
			retornoSAT = cfeSATService.getRetornoSAT();

			return Status.OK_STATUS;
		} catch (CupomFiscalSATException e) {
			log.error("Ocorreu um erro ao enviar o Cupom Fiscal ao SAT", e);
			return MessageHelper.createExceptionStatus("Ocorreu um erro ao enviar cupom fiscal para o SAT", e
					.getCause() != null ? e.getCause() : e);
		} catch (SAXException | IOException | ParserConfigurationException
				| JAXBException | TransformerException e) {
			// These are reported as internal errors, kept apart from the SAT failures caught
			// above.
			log.error("Ocorreu um erro interno ao enviar o Cupom Fiscal ao SAT", e);
			return MessageHelper.createExceptionStatus(
					"Ocorreu um erro interno ao enviar cupom fiscal para o SAT", e
							.getCause() != null ? e.getCause() : e);
		}
	}
}
