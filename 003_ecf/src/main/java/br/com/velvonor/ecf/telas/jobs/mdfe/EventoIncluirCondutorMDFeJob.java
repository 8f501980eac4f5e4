/*
 * Adds a driver (condutor) to an electronic transport manifest (MDF-e) by sending a signed event
 * from a background Eclipse job. run signs the TEvento with the logged-in company's certificate,
 * wraps it in SOAP and posts it to the EVENTO_MDFE service. It then unmarshals the reply into a
 * TRetEvento, which getRetorno exposes once the job is done. Unlike the closing job, it uses the
 * MDFeConfig exactly as the caller passed it, without changing any flag. Every exception is logged
 * and turned into an error IStatus.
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

import javax.xml.bind.JAXBElement;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class EventoIncluirCondutorMDFeJob extends Job {
  /**
   * This is an instance logger, unlike the static one in the closing job; the output is the same.
   */
  private Logger log = Logger.getLogger(EventoIncluirCondutorMDFeJob.class);
  
	/**
	 * Signer owned by this job, created in the constructor.
	 */
	private AssinadorMDFe assinador;
  
  private MDFeConfig configServicoMDFe;
  private TEvento envEvento;
  /**
   * Filled only after the reply is parsed; it stays null on error or cancellation.
   */
  private TRetEvento retEvento;
  private String xmlEvento;
  
  /**
   * Stores the config and event for later; all remote work is deferred to run.
   */
  public EventoIncluirCondutorMDFeJob(String name, MDFeConfig configServicoMDFe, TEvento envEvento) {
    super(name);
    this.configServicoMDFe = configServicoMDFe;
    this.envEvento = envEvento;
    this.assinador = new AssinadorMDFe();
  }
  
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// The unknown total (-1) makes the monitor show indeterminate progress.
		monitor.beginTask("Incluindo Condutor no manifesto eletrônico...", -1);
    
		try {
	    MDFeService<MDFeRetEventoResult> servico = MDFeWebServiceManager.getInstance().create(MDFeWebService.EVENTO_MDFE,
	        MDFeRetEventoResult.class, this.configServicoMDFe);
      
	    monitor.subTask("Assinando dados...");
	    CertificadoDigital certificado = EmpresaHelper.getCertificadoEmpresaLogada();
	    // The certificate's own password unlocks it for signing; the event object is signed as
	    // built by the caller.
	    this.xmlEvento = assinador.assinarEnviEvento(this.envEvento, certificado, certificado.getSenha(), true);

	    monitor.subTask("Envelopando o XML...");
	    SOAPMessage xmlEnvelopado = servico.enveloparXml(this.xmlEvento);

      // This is the only cancellation point: it sits before invoke, so a cancel arriving during
      // the call or the parse is ignored.
      if (monitor.isCanceled()) {
        return cancelaJob();
      }
      
      monitor.subTask("Enviando solicitação de inclusão de condutor...");
      String xmlRetornado = servico.invoke(xmlEnvelopado);
      // The raw reply is logged at info level before getRetorno parses it.
      log.info(xmlRetornado);

      monitor.subTask("Processando retorno da inclusão...");
      // The service was created for MDFeRetEventoResult, so the JAXB element wraps that type.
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
      log.error("Erro ao incluir condutor ao MDF-e.", e);
      
      // A certificate-chain trust failure is detected by matching text in the cause and reported
      // as a certificate problem.
      if (e.getCause() != null && e.getCause().toString().contains("unable to find valid certification path")) {
        return MessageHelper.createExceptionStatus("Erro ao buscar o certificado!", (Throwable) (e.getCause() != null ? e.getCause() : e.getMessage()));
      }
      
      return MessageHelper.createExceptionStatus("Erro ao incluir condutor ao MDF-e!", e.getCause() != null ? e.getCause() : e);
		}

		// OK means the exchange and parse completed, not that the service accepted the event.
		return Status.OK_STATUS;
	}

	private static IStatus cancelaJob() {
	  return Status.CANCEL_STATUS;
	}

	public TRetEvento getRetorno() {
		return this.retEvento;
	}

}
