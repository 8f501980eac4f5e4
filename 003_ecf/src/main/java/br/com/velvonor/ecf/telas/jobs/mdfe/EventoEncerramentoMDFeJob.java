/*
 * Runs the closing (encerramento) event of an electronic transport manifest (MDF-e) as an Eclipse
 * background job. It signs the given TEvento with the logged-in company's certificate and wraps
 * the signed XML in a SOAP envelope. It then sends the envelope to the EVENTO_MDFE web service and
 * unmarshals the reply into a TRetEvento. The caller schedules the job and reads getRetorno after
 * run returns. Failures are logged and returned as an error IStatus built by MessageHelper, not
 * thrown.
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
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeWebServiceManager.MDFeConfig;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeWebServiceManager.MDFeWebService;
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

public class EventoEncerramentoMDFeJob extends Job {
  private static Logger log = Logger.getLogger(EventoEncerramentoMDFeJob.class);
  
	/**
	 * A new signer is created for each job in the constructor, so jobs never share one.
	 */
	private AssinadorMDFe assinador;
	
	/**
	 * This is the caller's object, not a copy, so the flag change made in run is also visible to
	 * the caller.
	 */
	private MDFeConfig configServicoMDFe;
	private TEvento envEvento;
	/**
	 * Stays null until run gets through the parse step, so it is still null after any failure or
	 * cancellation.
	 */
	private TRetEvento retEvento;
	/**
	 * Keeps the signed XML that was sent, built during run.
	 */
	private String xmlEvento;
	private Date dataEvento;

	/**
	 * Only stores state; no certificate lookup or network call happens until the job runs.
	 */
	public EventoEncerramentoMDFeJob(String name, MDFeConfig configServicoMDFe, TEvento envEvento, Date dataEvento) {
		super(name);
		this.envEvento = envEvento;
		this.configServicoMDFe = configServicoMDFe;
		this.assinador = new AssinadorMDFe();
		this.dataEvento = dataEvento;
	}
  
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// A total of -1 is IProgressMonitor.UNKNOWN, so the progress bar is indeterminate.
		monitor.beginTask("Encerrando o manifesto eletrônico...", -1);

		try {
	    // The service is typed with MDFeRetEventoResult, which is the class getRetorno later
	    // unmarshals the reply into.
	    MDFeService<MDFeRetEventoResult> servico = MDFeWebServiceManager.getInstance().create(MDFeWebService.EVENTO_MDFE,
	        MDFeRetEventoResult.class, this.configServicoMDFe);
      
	    monitor.subTask("Assinando dados...");
	    CertificadoDigital certificado = EmpresaHelper.getCertificadoEmpresaLogada();
	    // Zipping is switched off on the shared config before the XML is signed and sent.
	    this.configServicoMDFe.setZiparXml(false);
	    this.xmlEvento = assinador.assinarEnviEvento(this.envEvento, certificado, certificado.getSenha(), true);

	    monitor.subTask("Envelopando o XML...");
	    SOAPMessage xmlEnvelopado = servico.enveloparXml(this.xmlEvento);

      // Cancellation is checked only here, after signing and enveloping but before the network
      // call; once invoke starts, the job runs to the end.
      if (monitor.isCanceled()) {
        return cancelaJob();
      }
      
      monitor.subTask("Enviando solicitação de cancelamento...");
      String xmlRetornado = servico.invoke(xmlEnvelopado);
      // The raw reply is logged before parsing, so it stays in the log even if unmarshalling
      // fails.
      log.info(xmlRetornado);

      monitor.subTask("Processando retorno do cancelamento...");
      JAXBElement<MDFeRetEventoResult> retorno = servico.getRetorno(xmlRetornado);
      this.retEvento = retorno.getValue().getRetEventoMDFe();
		} catch (EnvelopXmlException e) {
      log.error("Erro ao envelopar o XML", e);
      return MessageHelper.createExceptionStatus(e.getMessage(), e.getCause() != null ? e.getCause() : e);
		} catch (InvokeWebserviceException e) {
      log.error("Erro ao invocar web service da SEFAZ", e);
      return MessageHelper.createExceptionStatus(e.getMessage(), e.getCause() != null ? e.getCause() : e);
		} catch (IOException e) {
      log.error("Erro ao buscar arquivo de configuração do certificado", e);
      return MessageHelper.createExceptionStatus("Erro ao buscar arquivo de configuração", e.getCause() != null ? e.getCause() : e);
		} catch (Exception e) {
      log.error("Erro ao encerrar a MDF-e.", e);
      
      // A certificate-trust failure is recognised only by this text in the cause's toString, and
      // it gets its own user message.
      if (e.getCause() != null && e.getCause().toString().contains("unable to find valid certification path")) {
        return MessageHelper.createExceptionStatus("Erro ao buscar o certificado!", (Throwable) (e.getCause() != null ? e.getCause() : e.getMessage()));
      }
      
      return MessageHelper.createExceptionStatus("Erro ao encerrar a MDF-e!", e.getCause() != null ? e.getCause() : e);
		}

		// Reached only when every step succeeded; the parsed reply may still hold a rejection from
		// the service.
		return Status.OK_STATUS;
	}

	private static IStatus cancelaJob() {
	  return Status.CANCEL_STATUS;
	}

	/**
	 * Read after the job finishes; it returns null if run did not finish.
	 */
	public TRetEvento getRetorno() {
		return this.retEvento;
	}

}
