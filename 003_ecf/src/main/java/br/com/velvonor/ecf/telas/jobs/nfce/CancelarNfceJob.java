/*
 * Cancels a consumer electronic invoice (NFC-e) in a background job. run builds the emitter
 * application through the base class, sends the note with the cancellation reason and an optional
 * substitute access key, and stores the service's answer for getRetorno. Environment, certificate
 * or regime problems, transport errors and any other exception are logged and returned as an error
 * IStatus.
 */
package br.com.velvonor.ecf.telas.jobs.nfce;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFCe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.INotaFiscalConsumidor;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoCancelamentoNota;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CancelarNfceJob extends AbstractNFCeJob {
  private static Logger log = Logger.getLogger(CancelarNfceJob.class);
  
  private INotaFiscalConsumidor notaFiscalConsumidor;
  private String chaveAcessoSubstituta;
  private String motivoCancelamento;
  private IRetornoCancelamentoNota retorno;
  
  /**
   * The note must not be null, because its environment is read in the super call before anything
   * else; the certificate is also fetched there.
   */
  public CancelarNfceJob(String name, INotaFiscalConsumidor notaFiscalConsumidor, String motivoCancelamento, String chaveAcessoSubstituta) {
    super(name, notaFiscalConsumidor.getTipoAmbiente());
    this.notaFiscalConsumidor = notaFiscalConsumidor;
    this.chaveAcessoSubstituta = chaveAcessoSubstituta;
    this.motivoCancelamento = motivoCancelamento;
  }
  
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try{
      // beginTask is inside the try, so a failure in configuration is still reported through the
      // handlers below.
      monitor.beginTask("Cancelando a Nota Fiscal de Consumidor Eletrônica", -1);

      // Throws if the environment, certificate or regime is missing; those exceptions reach the
      // handlers below.
      AplicativoExecutavelNFCe aplicativoEmissor = configurarAplicativoEmissor();
      
      // Cancellation is honoured only between configuration and the remote call.
      if (monitor.isCanceled()) {
        return cancelaJob();
      }

      // The substitute key is forwarded as given, even when null.
      retorno = aplicativoEmissor.cancelarNotaFiscalConsumidor(this.notaFiscalConsumidor, this.motivoCancelamento, chaveAcessoSubstituta);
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
      log.error("Erro ao cancelar a NFC-e.", e);
      
      // The certificate-trust case is recognised by text in the cause's toString.
      if (e.getCause() != null && e.getCause().toString().contains("unable to find valid certification path")) {
        return MessageHelper.createExceptionStatus("Erro ao buscar o certificado!", (Throwable) (e.getCause() != null ? e.getCause() : e.getMessage()));
      }
      
      return MessageHelper.createExceptionStatus("Erro ao cancelar a NFC-e!", e.getCause() != null ? e.getCause() : e);
    }
		// OK only means the call returned; the cancellation result itself must be read from
		// getRetorno.
		return Status.OK_STATUS;
	}

	@Override
	protected IStatus cancelaJob() {
	  return Status.CANCEL_STATUS;
	}

	public IRetornoCancelamentoNota getRetorno() {
		// Returns null if run failed or was cancelled.
		return retorno;
	}

}
