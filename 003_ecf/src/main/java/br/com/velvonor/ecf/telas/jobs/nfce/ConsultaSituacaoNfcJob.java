package br.com.velvonor.ecf.telas.jobs.nfce;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFCe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.INotaFiscalConsumidor;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoSituacaoNota;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Queries the authorisation status of a consumer electronic invoice (NFC-e) from a background job.
 * After building the emitter application through the base class, run polls consultarSituacaoNota
 * until a reply carries a return code or the attempts run out. getRetorno exposes the last reply
 * received.
 */
public class ConsultaSituacaoNfcJob extends AbstractNFCeJob {
  private Logger log = Logger.getLogger(this.getClass());
  
  private INotaFiscalConsumidor notafiscalConsumidor;

	private IRetornoSituacaoNota retorno;
	
	public ConsultaSituacaoNfcJob(String name, INotaFiscalConsumidor notafiscalConsumidor) {
	  super(name, notafiscalConsumidor.getTipoAmbiente());
	  this.notafiscalConsumidor = notafiscalConsumidor;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// No beginTask is called before this sub-task label.
		monitor.subTask("Consultando autorização da NFC-e");
		
		try {
			AplicativoExecutavelNFCe configureConnection = configurarAplicativoEmissor();
			
			if (monitor.isCanceled()) {
        return cancelaJob();
      }
			
			// A byte counter is enough, since it never exceeds 4.
			byte contador = 0;
			
			// Repete a consulta até obter um código de retorno, com no máximo quatro tentativas
			while ((this.retorno == null || this.retorno.getCodigoRetorno() == null) && contador <= 3 ) {			  
				// With no pause before the first call, four calls take at most three 1 s waits.
				// Example: if calls 1 and 2 return no code and call 3 does, the loop sleeps twice
				// and stops with contador = 3.
				if (contador > 0) {
  			  // An interrupt during the pause raises InterruptedException, which the general
  			  // handler returns as an error status.
  			  Thread.sleep(1000);
				}

				// Each reply replaces the previous one. If all four lack a code, run still returns
				// OK, and getRetorno holds the last reply.
				this.retorno = configureConnection.consultarSituacaoNota(this.notafiscalConsumidor);
				
				contador++;
			}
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
      // Unlike the cancel job, this handler has no special case for certificate-trust errors.
      log.error("Erro ao consultar a NFC-e.", e);
      return MessageHelper.createExceptionStatus("Erro ao consultar a NFC-e.", e.getCause() != null ? e.getCause() : e);
    }
		
		return Status.OK_STATUS;
	}
	
	@Override
	protected IStatus cancelaJob() {
	  // Returned only from the single check after configuration.
	  return Status.CANCEL_STATUS;
	}
	
	public IRetornoSituacaoNota getRetorno() {
		return this.retorno;
	}
	
}
