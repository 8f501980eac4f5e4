/*
 * Polls the emitter for the processing result of a note's batch, retrying briefly until a reply
 * carries a return code. The last reply is kept for getRetorno. Errors from configuration, XML
 * building, the web service or the pause between attempts become error statuses.
 */
package br.com.velvonor.ecf.telas.jobs.nfe;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.INotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoNota;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConsultaStatusLoteNfJob extends AbstractNFeJob {

	private Logger log = Logger.getLogger(getClass());
	
	private INotaFiscal notafiscal;
	private IRetornoNota retorno;

	public ConsultaStatusLoteNfJob(String name, INotaFiscal notafiscal) {
		super(name, notafiscal.getTipoAmbiente());
		this.notafiscal = notafiscal;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		monitor.subTask("Consultando autorização da NFC-e");
		
		try {
			// Monta classe básica para comunicação com o emissor
			AplicativoExecutavelNFe configureConnection = configurarAplicativoEmissor();

			// Verifica se o usuário cancelou
			if (monitor.isCanceled())
				return cancelaJob();
			
			// Allows at most four queries. Example: if every reply has a null code, calls happen
			// at contador 0, 1, 2 and 3, with a one-second pause before each of the last three, so
			// about three seconds of waiting in total.
			int contador = 0;
			
			while ((retorno == null || retorno.getCodigoRetorno() == null) && contador <= 3) {
				// No pause before the first query, so an immediate answer costs no delay.
				if (contador > 0)
					Thread.sleep(1000);
				
				retorno = configureConnection.consultaStatusLoteNf(notafiscal);
				contador++;
			}
			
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
			log.error("Erro ao consultar a NFC-e.", e);
			return MessageHelper.createExceptionStatus("Erro ao consultar a NFC-e.", (e.getCause() != null ? e.getCause() : e));
		}

		// OK is returned even when every attempt left retorno null or without a code, so callers
		// must check getRetorno.
		return Status.OK_STATUS;
	}

	@Override
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}

	public IRetornoNota getRetorno() {
		return retorno;
	}
}
