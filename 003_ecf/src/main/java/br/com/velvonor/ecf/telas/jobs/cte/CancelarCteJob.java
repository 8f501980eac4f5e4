/*
 * Cancels a CT-e in a background Eclipse job. It builds the event-reception web service client
 * from the given configuration and signs the cancellation event with the logged-in company's
 * certificate. It then wraps the signed XML in a SOAP envelope, sends it and unmarshals the reply
 * into a TretEvento. Callers schedule the job and read getCancCTe and getRetorno once it finishes,
 * and run writes both fields. Every caught failure becomes an error status, and the reply's cStat
 * is not inspected here, so OK only means a reply was parsed.
 */
package br.com.velvonor.ecf.telas.jobs.cte;

import br.com.velvonor.ecf.aplicacao.cte.AssinadorCte;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.cancelamento.TEventoCancelamento;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.ecf.dominio.modelo.sefaz.TretEvento;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager.CTeConfig;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager.CTeWebService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.cce.CteRecepcaoEventoResult;
import br.com.velvonor.ecf.telas.jobs.nfe.CancelarNfeJob;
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

public class CancelarCteJob extends Job {

	private Logger log = Logger.getLogger(CancelarNfeJob.class);
	
	private AssinadorCte assinador;

	/**
	 * Replaced in run by the signed copy that assinarCancCTe returns, so getCancCTe after a
	 * completed run yields the signed event.
	 */
	private TEventoCancelamento cancCTe;
	/**
	 * Stays null until run parses a reply, so it is still null after any failure or cancellation.
	 */
	private TretEvento retorno; 
	
	private CTeConfig configServicoCte;
	
	/**
	 * Signed event XML that was enveloped and sent, held only within the job.
	 */
	private String xmlEvento;
	
	public CancelarCteJob(String name, AssinadorCte assinador,
			CTeConfig configServicoCte, TEventoCancelamento cancCTe) {
		super(name);
		
		this.assinador = assinador;
		this.cancCTe = cancCTe;
		
		this.configServicoCte = configServicoCte;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Cancelando conhecimento de transporte...", IProgressMonitor.UNKNOWN);
		
		try {
			
			@SuppressWarnings("unchecked")
			CTeService<CteRecepcaoEventoResult> servicoCancelamento = (CTeService<CteRecepcaoEventoResult>) CTeWebServiceManager
					.getInstance().create(CTeWebService.RECEPCAO_EVENTO, CteRecepcaoEventoResult.class, this.configServicoCte);
			
			monitor.subTask("Assinando dados...");
			final CertificadoDigital certificado = EmpresaHelper.getCertificadoEmpresaLogada();			
			cancCTe = assinador.assinarCancCTe(cancCTe
					,certificado
					,certificado.getSenha());
			
			xmlEvento = cancCTe.getConteudoXml();
			
			monitor.subTask("Envelopando o XML...");
			SOAPMessage xmlEnvelopado = servicoCancelamento.enveloparXml(xmlEvento);
			
			// Cancellation is honoured only here, after signing and enveloping and before the
			// request goes out; once invoke starts, the job runs to the end.
			if(monitor.isCanceled()) {
				return cancelaJob();
			}
			
			monitor.subTask("Enviando solicitação de cancelamento...");
			final String xmlRetornado =servicoCancelamento.invoke( xmlEnvelopado );
			log.info(xmlRetornado);
			
			monitor.subTask("Processando retorno do cancelamento...");		
			JAXBElement<CteRecepcaoEventoResult> ret = (JAXBElement<CteRecepcaoEventoResult>) servicoCancelamento.getRetorno(xmlRetornado);
			retorno = ret.getValue().getRetEventoCTe();
			
			log.info("Cancelamento processado.");
			
		} catch(EnvelopXmlException e) {
			log.error("Erro ao envelopar o XML",e);
			// Each handler passes the exception's cause when it has one, otherwise the exception
			// itself, as the status detail.
			return MessageHelper.createExceptionStatus(e.getMessage(), e.getCause()!=null? e.getCause():e);
			
		} catch(InvokeWebserviceException e) {
			log.error("Erro ao invocar web service da SEFAZ",e);
			return MessageHelper.createExceptionStatus(e.getMessage(), e.getCause()!=null? e.getCause():e);			
			
		} catch(IOException e) {
			log.error("Erro ao buscar arquivo de configuração do certificado",e);
			return MessageHelper.createExceptionStatus("Erro ao buscar arquivo de configuração", e.getCause()!=null? e.getCause():e);			
			
		} catch (Exception e) {
			log.error("Erro ao cancelar o CT-e.", e);	
			
			// Generic failures are matched by the text of their cause: one mentioning an
			// unverifiable certification path gets a certificate message, and any other gets the
			// generic cancel message.
			if(e.getCause() != null && e.getCause().toString().contains("unable to find valid certification path")) {
				return MessageHelper.createExceptionStatus("Erro ao buscar o certificado!", e.getCause()!=null? e.getCause():e);
			}
			return MessageHelper.createExceptionStatus("Erro ao cancelar o CT-e!", e.getCause()!=null? e.getCause():e);
		}
		
		return Status.OK_STATUS;
		
	}
	
	/**
	 * Marks the job cancelled and returns CANCEL_STATUS, leaving retorno unset.
	 */
	private IStatus cancelaJob() {
		this.cancel();
		
		return Status.CANCEL_STATUS;
	}

	public TEventoCancelamento getCancCTe() {
		return cancCTe;
	}

	public TretEvento getRetorno() {
		return retorno;
	}			
}
