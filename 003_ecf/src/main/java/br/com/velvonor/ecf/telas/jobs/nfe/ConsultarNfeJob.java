/*
 * Queries the current situation of one NF-e and stores the answer for getRetorno. It configures
 * the emitter from the note's environment and stops if the monitor was cancelled. It then makes a
 * single call and maps any exception to an error status.
 */
package br.com.velvonor.ecf.telas.jobs.nfe;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.INotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoSituacaoNota;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConsultarNfeJob extends AbstractNFeJob {

	private Logger log = Logger.getLogger(ConsultarNfeJob.class);
	private IRetornoSituacaoNota retornoSituacao;
	private INotaFiscal notaFiscal;


	/**
	 * Uses the environment recorded on the note, so the query targets that same environment.
	 */
	public ConsultarNfeJob(String nome, INotaFiscal notaFiscal) {
		super(nome, notaFiscal.getTipoAmbiente());
		this.notaFiscal = notaFiscal;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Consultando status da Nota Fiscal Eletrônica", -1);

		try {
			// Monta classe básica para comunicação com o emissor
			AplicativoExecutavelNFe aplicativoEmissor = configurarAplicativoEmissor();

			// A cancelled job returns before the query, leaving retornoSituacao null.
			if (monitor.isCanceled())
				return cancelaJob();
			
			retornoSituacao = aplicativoEmissor.consultarSituacaoNota(notaFiscal);
			
		} catch (EnvelopXmlException e) {
			log.error("Erro ao envelopar o XML", e);
			// Uses the cause when present, so the status shows the underlying error rather than
			// the wrapper.
			return MessageHelper.createExceptionStatus(e.getMessage(), (e.getCause() != null ? e.getCause() : e));
		} catch (InvokeWebserviceException e) {
			log.error("Erro ao invocar web service da SEFAZ", e);
			return MessageHelper.createExceptionStatus(e.getMessage(), (e.getCause() != null ? e.getCause() : e));
		} catch (IOException e) {
			log.error("Erro ao buscar arquivo de configuração do certificado", e);
			return MessageHelper.createExceptionStatus("Erro ao buscar arquivo de configuração", (e.getCause() != null ? e.getCause() : e));
		} catch(Exception e){
			log.error("Erro ao consultar a Situação da NFC-e.", e);
			if (e.getCause() != null && e.getCause().toString().contains("unable to find valid certification path")){
				return MessageHelper.createExceptionStatus("Erro ao buscar o certificado!", (e.getCause() != null ? e.getCause() :  e));
				
			}else{
				return MessageHelper.createExceptionStatus("Erro ao chamar o serviço a Situação da NFC-e!", (e.getCause() != null ? e.getCause() :  e));
			}
		}

		// OK only means the call returned; retornoSituacao holds whatever situation came back.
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
