/*
 * Runs a status query for one NFC-e as a background Eclipse job: run configures the emitter
 * through the inherited configurarAplicativoEmissor, checks for cancellation, then asks the
 * emitter for the invoice's situation and keeps the answer for getRetorno. Every failure is logged
 * and turned into an error IStatus instead of being thrown, so callers check the job's result
 * before reading getRetorno.
 */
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

public class ConsultarNfcJob extends AbstractNFCeJob {
	
	private Logger log = Logger.getLogger(ConsultarNfcJob.class);
	private IRetornoSituacaoNota retornoSituacao;
	private INotaFiscalConsumidor notaFiscalConsumidor;
	
	/**
	 * Reads the environment type from the invoice before storing it, so a null invoice fails here
	 * with a NullPointerException rather than later in run.
	 */
	public ConsultarNfcJob(String nome, INotaFiscalConsumidor notaFiscalConsumidor) {
		super(nome, notaFiscalConsumidor.getTipoAmbiente());
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// -1 is IProgressMonitor.UNKNOWN, which shows indeterminate progress.
		monitor.beginTask("Consultando status da Nota Fiscal de Consumidor Eletrônica", -1);	
		try{
			AplicativoExecutavelNFCe aplicativoEmissor= configurarAplicativoEmissor();
			// Cancellation is checked only here, between configuration and the remote call; once
			// the query starts it runs to the end.
			if (monitor.isCanceled()) return cancelaJob();
			retornoSituacao = aplicativoEmissor.consultarSituacaoNota(notaFiscalConsumidor);
		} catch (EnvelopXmlException e) {
			log.error("Erro ao envelopar o XML", e);
			return MessageHelper.createExceptionStatus(e.getMessage(), e.getCause() != null ? e.getCause() : e);	
		} catch (InvokeWebserviceException e) {
			log.error("Erro ao invocar web service da SEFAZ", e);
			return MessageHelper.createExceptionStatus(e.getMessage(), e.getCause() != null ? e.getCause() : e);
		}  catch (IOException e) {
			log.error("Erro ao buscar arquivo de configuração do certificado", e);
			return MessageHelper.createExceptionStatus("Erro ao buscar arquivo de configuração", e.getCause()!=null?e.getCause():e);
		} catch (Exception e) {
			log.error("Erro ao consultar a Situação da NFC-e.", e);
			// A cause whose text holds the certificate trust-path failure message is reported as a
			// certificate error, and anything else gets a generic service-call message; inside
			// this branch getCause() is non-null, so the cause is what gets passed on.
			if(e.getCause() != null && e.getCause().toString().contains("unable to find valid certification path")){
				return MessageHelper.createExceptionStatus("Erro ao buscar o certificado!", (Throwable)(e.getCause()!=null?e.getCause():e.getMessage()));
			}else
				return MessageHelper.createExceptionStatus("Erro ao chamar o serviço a Situação da NFC-e!", e.getCause()!=null?e.getCause():e);
		}
		return Status.OK_STATUS;
	}
	@Override
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}

	public IRetornoSituacaoNota getRetorno() {
		return retornoSituacao;
	}
}
