/*
 * Queries a CT-e's current situation in a background Eclipse job. It creates the access-key query
 * client from the configuration, envelopes the caller's ready-made query XML without signing it,
 * sends it and unmarshals the reply into a TRetConsSitCTe. getRetornoConsultaSitCTe exposes that
 * result after the job ends. Failures become error statuses built by MessageHelper, and the
 * reply's status code is left to the caller.
 */
package br.com.velvonor.ecf.telas.jobs.cte;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager.CTeConfig;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager.CTeWebService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retConsultaCte.CteConsultaCTResult;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TRetConsSitCTe;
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

public class ConsultarCteJob extends Job {


	private Logger log = Logger.getLogger(ConsultarCteJob.class);

	private TRetConsSitCTe retornoConsultaSitCte;
	
	private CTeConfig configServicoCte;

	/**
	 * Query XML supplied by the caller, sent exactly as given.
	 */
	private String xmlConsulta;
	
	public ConsultarCteJob(String name, CTeConfig configServicoCte, String xmlConsulta) {
		super(name);
		this.configServicoCte = configServicoCte;
		this.xmlConsulta = xmlConsulta;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Consultando status CT-e...", IProgressMonitor.UNKNOWN);
		
		try {
			
			@SuppressWarnings("unchecked")
			CTeService<CteConsultaCTResult> servicoConsulta = (CTeService<CteConsultaCTResult>) CTeWebServiceManager
					.getInstance().create(CTeWebService.CONSULTA_CHAVE_ACESSO, CteConsultaCTResult.class, this.configServicoCte);
			
			monitor.subTask("Envelopando XML...");
			SOAPMessage xmlEnvelopado = servicoConsulta.enveloparXml(this.xmlConsulta);
			
			// First cancellation check: a request arriving before the send stops the job without
			// contacting the service.
			if(monitor.isCanceled()) {
				return cancelaJob();
			}
			
			monitor.subTask("Enviando solicitação para Receita...");
			final String xmlRetorno = servicoConsulta.invoke( xmlEnvelopado );
			log.info(xmlRetorno);
			
			monitor.subTask("Processando retorno da solicitação...");
			JAXBElement<CteConsultaCTResult> retorno = (JAXBElement<CteConsultaCTResult>) servicoConsulta.getRetorno(xmlRetorno);
			retornoConsultaSitCte = retorno.getValue().getRetConsSitCTe();						
						
		} catch(EnvelopXmlException e) {
			log.error("Erro ao envelopar o XML",e);
			return MessageHelper.createExceptionStatus(e.getMessage(), e.getCause()!=null? e.getCause():e);
			
		} catch(InvokeWebserviceException e) {
			log.error("Erro ao invocar web service da SEFAZ",e);
			return MessageHelper.createExceptionStatus(e.getMessage(), e.getCause()!=null? e.getCause():e);			
			
		} catch(IOException e) {
			log.error("Erro ao buscar arquivo de configuração do certificado",e);
			return MessageHelper.createExceptionStatus("Erro ao buscar arquivo de configuração", e.getCause()!=null? e.getCause():e);			
			
		} catch (Exception e) {
			log.error("Erro ao consultar a Situação da CT-e.", e);	
			
			// A cause whose text contains the certification-path message is reported as a
			// certificate error; anything else is reported as a failed service call.
			if(e.getCause() != null && e.getCause().toString().contains("unable to find valid certification path")) {
				return MessageHelper.createExceptionStatus("Erro ao buscar o certificado!", e.getCause()!=null? e.getCause():e);
			}
			return MessageHelper.createExceptionStatus("Erro ao chamar o serviço a Situação da CT-e!", e.getCause()!=null? e.getCause():e);
		}
		
		// Second check after the reply is parsed: a cancel requested during the call still yields
		// CANCEL_STATUS even though retornoConsultaSitCte is already filled, so callers should
		// check the status before reading the result.
		if(monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}
	
	/**
	 * Unlike the late check in run, this path also calls cancel() on the job.
	 */
	private IStatus cancelaJob() {
		this.cancel();
		
		return Status.CANCEL_STATUS;
	}
	
	public TRetConsSitCTe getRetornoConsultaSitCTe() {
		return retornoConsultaSitCte;
	}
}
