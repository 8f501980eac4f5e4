/*
 * Sends a CT-e correction letter event in a background Eclipse job. The event comes from the
 * CartaCorrecaoCteService given to the constructor. run stamps the configured environment on it,
 * signs it with the logged-in company's certificate, envelopes and sends it, and unmarshals the
 * reply. It then writes the sent and returned XML back onto the service's correction letter.
 * Unlike the other CT-e jobs, the resulting status depends on the reply's cStat, so a rejected
 * event ends as a warning rather than OK.
 */
package br.com.velvonor.ecf.telas.jobs.cte;

import br.com.velvonor.ecf.aplicacao.cte.AssinadorCte;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaCorrecaoCteService;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TProcEvento;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.ecf.dominio.modelo.sefaz.TretEvento;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager.CTeConfig;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager.CTeWebService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.cce.CteRecepcaoEventoResult;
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

public class EmitirCartaCorrecaoCteJob extends Job {
	private Logger log = Logger.getLogger(EmitirCartaCorrecaoCteJob.class);		
	
	private AssinadorCte assinador;
	
	private TretEvento retornoRecepcao;	
	/**
	 * Taken from the service once, in the constructor, so a TProcEvento swapped on the service
	 * later is not seen by this job.
	 */
	private TProcEvento enviEvento;
	
	private CTeConfig configServicoCte;

	/**
	 * Receives the sent and returned XML after a reply is parsed.
	 */
	private CartaCorrecaoCteService servico;
	
	public EmitirCartaCorrecaoCteJob(String name, AssinadorCte assinador, CTeConfig configServicoCte, CartaCorrecaoCteService servico) {
		super(name);
		
		this.assinador = assinador;
		this.enviEvento = servico.getTProcEvento();
		this.configServicoCte = configServicoCte;
		this.servico = servico;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Transmitindo...", IProgressMonitor.UNKNOWN);
		
		try {
			
			@SuppressWarnings("unchecked")
			CTeService<CteRecepcaoEventoResult> servicoRecepcao = (CTeService<CteRecepcaoEventoResult>) CTeWebServiceManager
					.getInstance().create(CTeWebService.RECEPCAO_EVENTO, CteRecepcaoEventoResult.class, this.configServicoCte);
																							
			// Informando o ambiente para o evento
			enviEvento.getEventoCTe().getInfEvento().setTpAmb(this.configServicoCte.getAmbiente().getCodigo());
						
			
			// The environment code was written into infEvento just above, before signing, so it is
			// part of the signed XML; setting it afterwards would leave the sent xmlEvento
			// unchanged.
			monitor.subTask("Assinando dados...");			
			final CertificadoDigital certificado = EmpresaHelper.getCertificadoEmpresaLogada();						
			// Only the signed XML text is kept: the object returned by the signer is discarded and
			// enviEvento itself is not replaced.
			String xmlEvento = assinador.assinarEventoCte(enviEvento.getEventoCTe(), certificado, certificado.getSenha()).getConteudoXml();
						
			monitor.subTask("Envelopando o XML...");
			SOAPMessage xmlEnvelopado = servicoRecepcao.enveloparXml(xmlEvento);
			
			if(monitor.isCanceled()) {
				return cancelaJob();
			}
			
			monitor.subTask("Enviando a carta de correção..");
			final String xmlRetornado = servicoRecepcao.invoke( xmlEnvelopado );
			log.info(xmlRetornado);
			
			monitor.subTask("Processando retorno da carta de correção...");
			JAXBElement<CteRecepcaoEventoResult> ret = (JAXBElement<CteRecepcaoEventoResult>) servicoRecepcao.getRetorno(xmlRetornado);
			retornoRecepcao = ret.getValue().getRetEventoCTe();
			
			// Both XML documents are stored before cStat is checked, so rejected events are
			// recorded too; the stored reply is what getResponseContent returns rather than
			// xmlRetornado.
			servico.getCartaCorrecaoCte().setXmlEnvio(xmlEvento);
			servico.getCartaCorrecaoCte().setXmlRetorno(servicoRecepcao.getResponseContent());
			
			// Processed or registered events end OK. A processed-batch code gives a warning with
			// only xMotivo. Any other code gives a warning reading cStat, a dash and xMotivo, so
			// cStat C with motive M gives "C - M".
			if(CodigoRetornoHelper.isEventoProcessadoOrRegistrado(retornoRecepcao.getInfEvento().getCStat())) {
				return Status.OK_STATUS;	
			} else if(CodigoRetornoHelper.isLoteEventoProcessado( retornoRecepcao.getInfEvento().getCStat() )) {
				return MessageHelper.createWarningStatus(retornoRecepcao.getInfEvento().getXMotivo());
			} else {
				return MessageHelper.createWarningStatus(retornoRecepcao.getInfEvento().getCStat() + 
						" - " + retornoRecepcao.getInfEvento().getXMotivo() );				
			}
						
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
			log.error("Erro ao emitir carta de correção do CT-e.", e);	
			
			// Certification-path causes get a certificate message; every other failure gets the
			// generic correction-letter message.
			if(e.getCause() != null && e.getCause().toString().contains("unable to find valid certification path")) {
				return MessageHelper.createExceptionStatus("Erro ao buscar o certificado!", e.getCause()!=null? e.getCause():e);
			}
			return MessageHelper.createExceptionStatus("Erro ao emitir carta de correção do CT-e!", e.getCause()!=null? e.getCause():e);
		}
		
	}
	
	/**
	 * Marks the job cancelled. It is reached only before sending, so the service's correction
	 * letter keeps its previous XML.
	 */
	private IStatus cancelaJob() {
		this.cancel();
		
		return Status.CANCEL_STATUS;
	}

	public TretEvento getRetornoRecepcao() {
		return retornoRecepcao;
	}			
}
