package br.com.velvonor.ecf.telas.jobs.nfce;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFCe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.INotaFiscalConsumidor;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoNota;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Queries the status of the NFC-e batch for a given consumer invoice from a background job. It
 * builds the emitter application through the base class, then calls consultaStatusLoteNfc up to
 * four times, one second apart, until a reply carries a return code. The last reply stays
 * available through getRetorno.
 */
public class ConsultaStatusLoteNfcJob extends AbstractNFCeJob {
  private Logger log = Logger.getLogger(this.getClass());
  
  private INotaFiscalConsumidor notafiscalConsumidor;

	private IRetornoNota retorno;
	
	public ConsultaStatusLoteNfcJob(String name, INotaFiscalConsumidor notafiscalConsumidor) {
	  super(name, notafiscalConsumidor.getTipoAmbiente());
	  this.notafiscalConsumidor = notafiscalConsumidor;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// The label is set without beginTask, the same text as the authorisation-status query.
		monitor.subTask("Consultando autorização da NFC-e");
		
		try {
			AplicativoExecutavelNFCe configureConnection = configurarAplicativoEmissor();
			
			if (monitor.isCanceled()) {
        return cancelaJob();
      }
			
			// The counter counts calls already made. The loop runs while it is 0 to 3, so a byte
			// cannot overflow.
			byte contador = 0;
			
			// Repete a consulta até obter um código de retorno, com no máximo quatro tentativas
			while ((this.retorno == null || this.retorno.getCodigoRetorno() == null) && contador <= 3 ) {			  
				// The one-second pause comes only between calls. Example: a code on the second
				// call means one wait and contador ending at 2.
				if (contador > 0) {
  			  Thread.sleep(1000);
				}

				// Overwrites the previous reply each time. If no reply has a code after the fourth
				// call, the loop ends and run still reports OK.
				this.retorno = configureConnection.consultaStatusLoteNfc(this.notafiscalConsumidor);
				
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
      // Any other failure, including an interrupted sleep or a validation exception from
      // configuration, ends up here.
      log.error("Erro ao consultar a NFC-e.", e);
      return MessageHelper.createExceptionStatus("Erro ao consultar a NFC-e.", e.getCause() != null ? e.getCause() : e);
    }
		
		return Status.OK_STATUS;
	}
	
	@Override
	protected IStatus cancelaJob() {
	  return Status.CANCEL_STATUS;
	}
	
	public IRetornoNota getRetorno() {
		// Returns null when run failed before the first reply.
		return this.retorno;
	}
	
}
