/*
 * Signs a CT-e with the logged-in company's certificate and sends it to the reception web service
 * as an Eclipse background Job. If the reception is accepted, it then polls the access-key
 * consultation service until the lot is no longer in processing. run drives the sign, envelope,
 * send and parse steps, then hands off to consultaStatusCte, which queries using the same Cte.
 * Results are kept in the retornoRecepcao, retornoConsRecibo and enviCTe fields, and getRetorno
 * bundles them. Failures come back as error statuses instead of thrown exceptions, and
 * cancellation between network steps yields CANCEL_STATUS.
 */
package br.com.velvonor.ecf.telas.jobs.cte;

import static br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper.isAutorizado;
import static br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper.isLoteEmProcessamento;
import static br.com.velvonor.ecf.aplicacao.helpers.MessageHelper.createErrorStatus;
import static br.com.velvonor.ecf.aplicacao.helpers.MessageHelper.createExceptionStatus;
import static br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager.CTeWebService.CONSULTA_CHAVE_ACESSO;
import static br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager.CTeWebService.RECEPCAO;
import static javax.xml.bind.Marshaller.JAXB_FRAGMENT;

import br.com.velvonor.ecf.aplicacao.cte.AssinadorCte;
import br.com.velvonor.ecf.aplicacao.cte.ConstrutorCte;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.ObjectFactory;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TCTe;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TConsReciCTe;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TConsSitCTe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager.CTeConfig;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.recepcao.CteRecepcaoLoteResult;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retRecepcao.CteRetRecepcaoResult;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TRetConsReciCTe;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TRetEnviCTe;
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

public class EmitirCteJob extends Job {
	
	private Logger log = Logger.getLogger(EmitirCteJob.class);
	
	private AssinadorCte assinador;
	/**
	 * Set by run once the reception reply is parsed, and null before that.
	 */
	private TRetEnviCTe retornoRecepcao;
	/**
	 * Set only when consultaStatusCte gets to the end of its query or polling, so it stays null if
	 * reception was rejected or the consultation failed or was cancelled.
	 */
	private TRetConsReciCTe retornoConsRecibo;
	/**
	 * Holds the unsigned document at first. run replaces it with the signed instance, so
	 * getRetorno returns the signed XML only after signing has happened.
	 */
	private TCTe enviCTe;
	private Cte cte;
	/**
	 * Shared by the reception and consultation services. consultaStatusCte calls
	 * setZiparXml(false) on it, which changes the caller's object as well.
	 */
	private CTeConfig configServicoCte;

	public EmitirCteJob(String name, AssinadorCte assinador, CTeConfig configServicoCte, TCTe enviCTe, Cte cte) {
		super(name);
		this.assinador = assinador;
		this.configServicoCte = configServicoCte;
		this.enviCTe = enviCTe;
		this.cte = cte;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Transmitindo o Conhecimento de Transporte...", IProgressMonitor.UNKNOWN);
		
		try {
			CTeService<CteRecepcaoLoteResult> servicoRecepcao = CTeWebServiceManager.getInstance().create(RECEPCAO, CteRecepcaoLoteResult.class, configServicoCte); 

			CertificadoDigital certificado = EmpresaHelper.getCertificadoEmpresaLogada();
			
			monitor.subTask("Assinando dados...");
			// The signed TCTe replaces the field so that later steps and getRetorno all use the
			// same signed instance.
			enviCTe = assinador.assinarEnviCTe(cte, enviCTe, certificado, certificado.getSenha(), true);
			String xmlAssinado = enviCTe.getConteudoXml();
			
			log.debug("XML assinado: " + xmlAssinado);
			
			monitor.subTask("Envelopando o XML...");
			SOAPMessage xmlEnvelopado = servicoRecepcao.enveloparXml(xmlAssinado); 
           
			// Cancellation is checked only before the send. Once invoke runs, the lot has been
			// submitted and this method no longer checks for cancellation.
			if (monitor.isCanceled())
				return cancelaJob();
			
            monitor.subTask("Enviando a CT-e para Receita...");
            String xmlRetornado = servicoRecepcao.invoke(xmlEnvelopado);
            log.info(xmlRetornado);
            
            monitor.subTask("Processando retorno do envio...");
            JAXBElement<CteRecepcaoLoteResult> ret = servicoRecepcao.getRetorno(xmlRetornado);
            retornoRecepcao = ret.getValue().getRetEnviCTe();
            
            // Any status that isHelper reports as not authorized stops the job here, and the
            // consultation step is skipped.
            if (!isAutorizado(retornoRecepcao.getCStat())) {
				log.error("Falha no recebimento do lote: [" + retornoRecepcao.getCStat() + " - " + retornoRecepcao.getXMotivo() + "]");
				
				// Status "225" together with the schema message about the IE element gets a
				// user-facing hint to review the client registrations. Every other rejection is
				// reported as "cStat - xMotivo".
				if (retornoRecepcao.getCStat().equals("225") && retornoRecepcao.getXMotivo().contains("One of '{\"http://www.portalfiscal.inf.br/cte\":IE}' is expected")) {
					return createExceptionStatus("Inscrição Estadual ou Indicação de Contribuinte ICMS não informada corretamente",
							new Exception("Inscrição Estadual ou Indicação de Contribuinte ICMS não conferem com o exigido pela SEFAZ. Verifique os cadastros de clientes."));	
				} else {
					return createExceptionStatus("Falha no recebimento do lote",
							new Exception(retornoRecepcao.getCStat() + " - " + retornoRecepcao.getXMotivo()));
				}
			}
            
            // Runs only after reception was accepted. It fills retornoConsRecibo when it
            // completes.
            consultaStatusCte(monitor);
            
            return Status.OK_STATUS;
		
        } catch (EnvelopXmlException e) {
            log.error("Erro ao envelopar o XML", e);
            return createExceptionStatus(e.getMessage(), e.getCause() != null ? e.getCause() : e);
        } catch (InvokeWebserviceException e) {
            log.error("Erro ao invocar web service da SEFAZ", e);
            return createExceptionStatus(e.getMessage(), e.getCause() != null ? e.getCause() : e);
        } catch (IOException e) {
            log.error("Erro ao buscar arquivo de configuração do certificado", e);
            return createExceptionStatus("Erro ao buscar arquivo de configuração", e.getCause() != null ? e.getCause() : e);
        } catch (Exception e) {
            log.error("Erro ao emitir o CT-e.", e);
            return createExceptionStatus("Erro ao emitir o CT-e.", e);
        }
	}
	
	/**
	 * Sends one situation query. If that reply is not authorized or has no protCTe entries, it
	 * resends the same envelope every 2 seconds while the status stays "in processing", then
	 * stores the last reply.
	 */
	protected IStatus consultaStatusCte(IProgressMonitor monitor) {
		String mensagemTransmissao = "Consultando autorização do CT-e...";
		monitor.subTask(mensagemTransmissao);
		
		try {
			// Compression is switched off for the consultation on the shared config object before
			// the service is created from it.
			configServicoCte.setZiparXml(false);
			CTeService<CteRetRecepcaoResult> servicoConsulta = CTeWebServiceManager.getInstance().create(CONSULTA_CHAVE_ACESSO, CteRetRecepcaoResult.class, configServicoCte);
			
			monitor.subTask("Envelopando o XML...");
            // The query is built from the Cte itself, not from the reception receipt.
            String xml = getXmlConsultaSituacaoCte(cte);
            SOAPMessage xmlEnvelopado = servicoConsulta.enveloparXml(xml);           
            
            monitor.subTask("Enviando consulta de autorização...");
            String xmlRetornado = servicoConsulta.invoke(xmlEnvelopado);
            log.info(xmlRetornado);
            
            if (monitor.isCanceled())
				return cancelaJob();
            
            JAXBElement<CteRetRecepcaoResult> retorno = servicoConsulta.getRetorno(xmlRetornado);
            
            log.info("RETORNO: " + retorno.getValue().getRetConsReciCTe().getCStat() + " - " + retorno.getValue().getRetConsReciCTe().getXMotivo());
            // Polling starts when the status is not authorized or the protocol list is empty.
            if (!isAutorizado(retorno.getValue().getRetConsReciCTe().getCStat()) || retorno.getValue().getRetConsReciCTe().getProtCTe().isEmpty()) {
				int tentativa = 1;
				// Repete a consulta enquanto o lote estiver em processamento
				while (true) {
					// There is no cap on attempts. The loop ends only on a non-processing status,
					// a null reply, cancellation or an exception, with a 2-second pause before
					// each resend.
					Thread.sleep(2000);
					
					if (monitor.isCanceled())
						return cancelaJob();
					
					// The envelope built earlier is reused for every attempt.
					xmlRetornado = servicoConsulta.invoke(xmlEnvelopado);
					
					retorno = servicoConsulta.getRetorno(xmlRetornado);
					
					if (retorno == null) {
						return createErrorStatus("Erro ao consultar o status da CT-e.");
					}
					
					// Any status other than "in processing", whether authorized or not, ends the
					// loop and is stored below.
					if (!isLoteEmProcessamento(retorno.getValue().getRetConsReciCTe().getCStat())) {
						break;
					}
					
					// The attempt counter starts at 1, so the first repeated wait shows "(1)".
					log.info(mensagemTransmissao + " (" + tentativa + ")");
					monitor.subTask(mensagemTransmissao + " (" + tentativa + ")");
					
					tentativa++;
				}
            }
            
            // The final reply is stored whatever its status, so callers must check its cStat
            // themselves.
            retornoConsRecibo = retorno.getValue().getRetConsReciCTe();
            
            return Status.OK_STATUS;
			
        } catch (EnvelopXmlException e) {
            log.error("Erro ao envelopar o XML", e);
            return createExceptionStatus("Erro ao preparar o XML da consulta", e);
        } catch (InvokeWebserviceException e) {
            log.error("Erro ao invocar web service da SEFAZ", e);
            return createExceptionStatus("Erro ao enviar o XML da consulta para SEFAZ", e);
        } catch (IOException e) {
            log.error("Erro ao buscar arquivo de configuração do certificado", e);
            return createExceptionStatus("Erro ao buscar arquivo de configuração", e);
        } catch (Exception e) {
            log.error("Erro ao consultar o CT-e.", e);
            return createExceptionStatus("Erro ao consultar o CT-e.", e);
        }
	}
	
	/**
	 * Only returns CANCEL_STATUS and does not call cancel().
	 */
	private static IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}
	
	/**
	 * Takes a snapshot of the three current references. Parts not reached yet by run are null.
	 */
	public RetornoCTe getRetorno() {
		return new RetornoCTe(retornoRecepcao, retornoConsRecibo, enviCTe);
	}
	
	/**
	 * Builds a receipt query (TConsReciCTe) from a reception reply and marshals it. JAXB_FRAGMENT
	 * makes the marshaller omit the XML declaration.
	 */
	private static String getXMLConsReciCTe(TRetEnviCTe retornoLote) throws JAXBException {
		ObjectFactory objFactory = new ObjectFactory();
		TConsReciCTe consRecCTe = ConstrutorCte.getTConsReciCTe(retornoLote);
		
		JAXBContext context = JAXBContext.newInstance(TConsReciCTe.class);
		StringWriter writer = new StringWriter();
		
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(JAXB_FRAGMENT, Boolean.TRUE);
	    marshaller.marshal(objFactory.createConsReciCTe(consRecCTe), writer);
		
		return writer.toString();
	}
	
	/**
	 * Builds the situation query for any given Cte through ConstrutorCte and marshals it as a
	 * fragment, without an XML declaration, to a string.
	 */
	public String getXmlConsultaSituacaoCte(Cte cteSelecionado) throws JAXBException {
		ObjectFactory objFactory = new ObjectFactory();
		TConsSitCTe consulta = ConstrutorCte.getTConsSitCTe(cteSelecionado);
		
		JAXBContext context = JAXBContext.newInstance(TConsSitCTe.class);
		StringWriter writer = new StringWriter();
		
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(JAXB_FRAGMENT, Boolean.TRUE);
	    marshaller.marshal(objFactory.createConsSitCTe(consulta), writer);
		
		return writer.toString();
	}
	
	/**
	 * Read-only holder of the reception reply, the consultation reply and the signed CT-e. Any of
	 * them may be null depending on how far run got.
	 */
	public static class RetornoCTe {
		private TRetEnviCTe retornoRecepcao;
		private TRetConsReciCTe retornoConsRecibo;
		private TCTe enviCTe;
		
		public RetornoCTe(TRetEnviCTe retornoRecepcao, TRetConsReciCTe retornoConsRecibo, TCTe enviCTe) {
			super();
			this.retornoRecepcao = retornoRecepcao;
			this.retornoConsRecibo = retornoConsRecibo;
			this.enviCTe = enviCTe;
		}
		
		public TRetEnviCTe getRetornoRecepcao() {
			return retornoRecepcao;
		}
		
		public TRetConsReciCTe getRetornoConsRecibo() {
			return retornoConsRecibo;
		}
		
		public TCTe getEnviCTe() {
			return enviCTe;
		}
	}
	
}
