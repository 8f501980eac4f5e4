/*
 * Sends a signed MDF-e cancellation event to the event web service as an Eclipse background Job
 * and keeps the parsed answer. run signs envEvento with the logged-in company's certificate, wraps
 * it in SOAP, invokes the service and stores the retEvento from the reply. getRetorno exposes that
 * answer afterwards and is null until a run gets that far. Failures come back as error statuses,
 * not as thrown exceptions.
 */
package br.com.velvonor.ecf.telas.jobs.mdfe;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.mdfe.AssinadorMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TEvento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TRetEvento;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.retEventoMDFe.MDFeRetEventoResult;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;

import java.io.IOException;
import java.util.Date;

import javax.xml.bind.JAXBElement;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class EventoCancelamentoMDFeJob extends Job {

	private static Logger log = Logger.getLogger(EventoCancelamentoMDFeJob.class);
	
	private AssinadorMDFe assinador;
	private MDFeWebServiceManager.MDFeConfig configServicoMDFe;
	private TEvento envEvento;
	private TRetEvento retEvento;
	private String xmlEvento;
	private Date dataEvento;
	
	public EventoCancelamentoMDFeJob(String name, MDFeWebServiceManager.MDFeConfig configServicoMDFe, TEvento envEvento, Date dataEvento) {
		super(name);
		this.configServicoMDFe = configServicoMDFe;
		this.envEvento = envEvento;
		this.assinador = new AssinadorMDFe();
		this.dataEvento = dataEvento;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Cancelando manifesto eletrônico...", IProgressMonitor.UNKNOWN);
		
		try {

			MDFeService<MDFeRetEventoResult> servicoCancelamento = MDFeWebServiceManager.getInstance().create(MDFeWebServiceManager.MDFeWebService.EVENTO_MDFE, MDFeRetEventoResult.class,
					configServicoMDFe);

			monitor.subTask("Assinando dados...");
			
			// busca o certificado digital
			CertificadoDigital certificado = EmpresaHelper.getCertificadoEmpresaLogada();
			
			// This changes the caller's config object in place, so later users of that object also
			// see zipping turned off.
			configServicoMDFe.setZiparXml(false);
			// xmlEvento keeps the signed XML text, which is the exact payload enveloped and sent
			// below.
			xmlEvento = assinador.assinarEnviEvento(envEvento, certificado, certificado.getSenha(), true);
			
			monitor.subTask("Envelopando o XML...");
			// envelopa o XML do evento
			SOAPMessage xmlEnvelopado = servicoCancelamento.enveloparXml(xmlEvento);

			// cancela se solicitado
			if (monitor.isCanceled()) {
				return cancelaJob();
			}

			// Cancellation is checked only once, before sending; after that the request runs to
			// completion.
			monitor.subTask("Enviando solicitação de cancelamento...");
			// Envia o XML para Receita
			String xmlRetornado = servicoCancelamento.invoke(xmlEnvelopado);
			log.info(xmlRetornado);

			monitor.subTask("Processando retorno do cancelamento...");
			// Processa o retorno do envio
			JAXBElement<MDFeRetEventoResult> retorno = servicoCancelamento.getRetorno(xmlRetornado);
			
			// Only the parsed event answer is stored, and its status is not checked here, so
			// OK_STATUS means a reply was parsed, not that the cancellation was accepted.
			retEvento = retorno.getValue().getRetEventoMDFe();
			
			return Status.OK_STATUS;

		} catch (EnvelopXmlException e) {
			log.error("Erro ao envelopar o XML", e);
			return MessageHelper.createExceptionStatus(e.getMessage(), (e.getCause() != null ? e.getCause() : e));
		} catch (InvokeWebserviceException e) {
			log.error("Erro ao invocar web service da SEFAZ", e);
			return MessageHelper.createExceptionStatus(e.getMessage(), (e.getCause() != null ? e.getCause() : e));
		} catch (IOException e) {
			log.error("Erro ao buscar arquivo de configuração do certificado", e);
			return MessageHelper.createExceptionStatus("Erro ao buscar arquivo de configuração", (e.getCause() != null ? e.getCause() : e));
		} catch (Exception e) {
			log.error("Erro ao cancelar a MDF-e.", e);
			
			// A cause whose text contains the Java TLS trust failure message "unable to find valid
			// certification path" is reported as a certificate problem; every other cause gets the
			// generic cancellation message.
			if (e.getCause() != null && e.getCause().toString().contains("unable to find valid certification path")) {
				return MessageHelper.createExceptionStatus("Erro ao buscar o certificado!", (e.getCause() != null ? e.getCause() : e));
			}
			else {
				return MessageHelper.createExceptionStatus("Erro ao cancelar a MDF-e!", (e.getCause() != null ? e.getCause() : e));
			}
		}

	}

	private static IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}

	public TRetEvento getRetorno(){
		return retEvento;
	}
}
