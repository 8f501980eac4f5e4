/*
 * Runs an MDF-e status query as an Eclipse background job. It gets a consultation service from the
 * web-service manager singleton for the given config, wraps the caller-built XML in a SOAP
 * envelope, sends it, and unmarshals the reply into a TRetConsSitMDFe held on the job. Callers
 * read that result through getRetorno once the job has finished. Each failure is logged and turned
 * into an error status by MessageHelper, and the result field is then left unset.
 */
package br.com.velvonor.ecf.telas.jobs.mdfe;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TRetConsSitMDFe;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeWebServiceManager.MDFeConfig;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeWebServiceManager.MDFeWebService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.retConsultaSituacaoMDFe.MDFeConsultaMDFResult;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;

import java.io.IOException;

import javax.xml.bind.JAXBElement;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ConsultaMDFeJob extends Job {
	
	private Logger log = Logger.getLogger(ConsultaMDFeJob.class);
	
	/**
	 * Set only after a reply has been parsed. It stays null if the job fails or is cancelled
	 * before sending.
	 */
	private TRetConsSitMDFe retornoConsultaSitMDFe;

	private MDFeConfig configServicoMDFe;
	
	private String xmlConsulta;

	public ConsultaMDFeJob(String name, MDFeConfig configServicoMDFe, String xmlConsulta) {
		super(name);
		this.configServicoMDFe = configServicoMDFe;
		this.xmlConsulta = xmlConsulta;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Consultando status MDF-e...", IProgressMonitor.UNKNOWN);
		
		try {
			
			@SuppressWarnings("rawtypes")
			MDFeService<MDFeConsultaMDFResult> servicoConsulta = MDFeWebServiceManager.getInstance().create(MDFeWebService.CONSULTA, MDFeConsultaMDFResult.class, configServicoMDFe);
			
			// Envelopa o XML
			monitor.subTask("Envelopando XML...");
			// This changes the config object the caller passed in, so zipping stays off on that
			// object after the job.
			configServicoMDFe.setZiparXml(false);
			SOAPMessage xmlEnvelopado = servicoConsulta.enveloparXml(xmlConsulta);
			
			// The request is not sent if the user cancelled during enveloping.
			if (monitor.isCanceled()) {
				return cancelaJob();
			}
			
			// Invoca o web service e disponibiliza o retorno para ser lido
			monitor.subTask("Enviando solicitação para Receita...");
			String xmlRetorno = servicoConsulta.invoke(xmlEnvelopado);
			log.info(xmlRetorno);
			
			// Processa o retorno
			monitor.subTask("Processando retorno da solicitação...");
			// The unchecked cast holds because the service was created with
			// MDFeConsultaMDFResult.class, which is also why run suppresses unchecked warnings.
			JAXBElement<MDFeConsultaMDFResult> retorno = (JAXBElement<MDFeConsultaMDFResult>) servicoConsulta.getRetorno(xmlRetorno);
			
			this.retornoConsultaSitMDFe = retorno.getValue().getRetConsSitMDFe();
			
		} catch (EnvelopXmlException e) {
			log.error("Erro ao envelopar o XML",e);
			return MessageHelper.createExceptionStatus(e.getMessage(), e.getCause() != null ? e.getCause() : e);
		} catch (InvokeWebserviceException e) {
			log.error("Erro ao invocar web service da SEFAZ",e);
			return MessageHelper.createExceptionStatus(e.getMessage(), e.getCause() != null ? e.getCause() : e);
		} catch (IOException e) {
			log.error("Erro ao buscar arquivo de configuração do certificado",e);
			return MessageHelper.createExceptionStatus("Erro ao buscar arquivo de configuração", e.getCause() != null ? e.getCause() : e);
		} catch (Exception e) {
			log.error("Erro ao consultar a Situação da MDF-e.", e);

			// A TLS trust failure is recognised by the text of the cause, for example a server
			// certificate chain the JVM cannot validate. It is reported as a certificate error
			// rather than a service error. Because the condition already requires a non-null
			// cause, the cause is always what is passed on.
			if (e.getCause() != null && e.getCause().toString().contains("unable to find valid certification path")) {
				return MessageHelper.createExceptionStatus("Erro ao buscar o certificado!", (Throwable) (e.getCause() != null ? e.getCause() : e.getMessage()));
			}
			
			return MessageHelper.createExceptionStatus("Erro ao chamar o serviço a Situação da MDF-e!", e.getCause() != null ? e.getCause() : e);
		}
		
		// A cancel requested during the send or parsing still yields CANCEL_STATUS, although the
		// reply has already been stored and getRetorno returns it.
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		
		return Status.OK_STATUS;
	}

	private static IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}

	public TRetConsSitMDFe getRetorno() {
		return this.retornoConsultaSitMDFe;
	}
	
}
