/*
 * Checks whether the CT-e status web service is available, in a background Eclipse job. It builds
 * a status-query object from the configuration, marshals it to an XML fragment, envelopes and
 * sends it, and unmarshals the reply into a TRetConsStatServ that getRetornoRecepcao returns.
 * Cancellation is checked before the client is created and again just before sending. Marshalling
 * failures end the job as cancelled, while other failures become error statuses.
 */
package br.com.velvonor.ecf.telas.jobs.cte;

import br.com.velvonor.ecf.aplicacao.cte.ConstrutorCte;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager.CTeConfig;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager.CTeWebService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.generated.TConsStatServ;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retConsultaStatus.CteStatusServicoCTResult;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TRetConsStatServ;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class DisponibilidadeWsCteJob extends Job {

	private Logger log = Logger.getLogger(DisponibilidadeWsCteJob.class);

	private CTeConfig configServicoCte;
	/**
	 * Null until a reply is parsed, and stays null on cancel or failure.
	 */
	private TRetConsStatServ retornoRecepcao;

	public DisponibilidadeWsCteJob(String name, CTeConfig configServicoCte) {
		super(name);

		this.configServicoCte = configServicoCte;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		log.info("Verificando disponibilidade do webservice do CT-e");
		monitor.beginTask("Verificando disponibilidade do webservice...",IProgressMonitor.UNKNOWN);

		try {

			if (monitor.isCanceled()) {
				return cancelaJob();
			}

			@SuppressWarnings("unchecked")
			CTeService<CteStatusServicoCTResult> servicoConsulta = (CTeService<CteStatusServicoCTResult>) CTeWebServiceManager
					.getInstance()
					.create(CTeWebService.CONSULTA_STATUS_SERVICO,
							CteStatusServicoCTResult.class, this.configServicoCte);

			// Built fresh on each run from the same configuration used to create the client.
			String xml = createXMLTConsStatServ(configServicoCte);

			SOAPMessage xmlEnvelopado = servicoConsulta.enveloparXml(xml);
			// Logs the SOAPMessage through its toString, at debug level only.
			log.debug("XML envelopado: " + xmlEnvelopado);

			if (monitor.isCanceled()) {
				return cancelaJob();
			}

			final String xmlRetornado = servicoConsulta
					.invoke(xmlEnvelopado);
			log.info(xmlRetornado);

			JAXBElement<CteStatusServicoCTResult> ret = (JAXBElement<CteStatusServicoCTResult>) servicoConsulta
					.getRetorno(xmlRetornado);
			retornoRecepcao = ret.getValue().getRetConsStatServ();

		} catch (JAXBException e1) {
			log.error("Erro ao converter os dados.", e1);
			
			// A JAXB failure while building the query is only logged and reported as
			// CANCEL_STATUS, not as an error status, so callers see it as a cancelled job.
			return Status.CANCEL_STATUS;
		} catch (EnvelopXmlException e) {
			log.error("Erro ao envelopar o XML", e);
			return MessageHelper.createExceptionStatus(e.getMessage(),
					e.getCause() != null ? e.getCause() : e);

		} catch (InvokeWebserviceException e) {
			log.error("Erro ao invocar web service da SEFAZ", e);
			return MessageHelper.createExceptionStatus(e.getMessage(),
					e.getCause() != null ? e.getCause() : e);

		} catch (IOException e) {
			log.error("Erro ao buscar arquivo de configuração do certificado",
					e);
			return MessageHelper.createExceptionStatus(
					"Erro ao buscar arquivo de configuração",
					e.getCause() != null ? e.getCause() : e);

		} catch (Exception e) {
			log.error("Erro ao consultar o status do serviço CT-e.", e);

			return MessageHelper.createExceptionStatus(
					"Erro ao consultar o status do serviço CT-e.",
					e.getCause() != null ? e.getCause() : e);
		}

		return Status.OK_STATUS;
	}

	/**
	 * Unlike the other CT-e jobs, this does not call cancel() on the job; it only returns
	 * CANCEL_STATUS.
	 */
	private static IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}

	public TRetConsStatServ getRetornoRecepcao() {
		return retornoRecepcao;
	}

	/**
	 * Gets the query object from ConstrutorCte and marshals it with a new JAXBContext per call.
	 * JAXB_FRAGMENT set to true leaves out the XML declaration, so the returned string holds only
	 * the element itself.
	 */
	private String createXMLTConsStatServ(CTeConfig conf) throws JAXBException {
		TConsStatServ consultaStatus = ConstrutorCte.getTConsStatServ(conf);
		JAXBContext jaxbContext = JAXBContext.newInstance(TConsStatServ.class);

		Marshaller marshaller = jaxbContext.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);

		StringWriter w = new StringWriter();
		marshaller.marshal(consultaStatus, w);

		return w.toString();
	}
}
