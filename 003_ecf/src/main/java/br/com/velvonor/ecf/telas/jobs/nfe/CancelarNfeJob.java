/*
 * Cancels one NF-e on a job thread and stores the reply for getRetorno. The environment is taken
 * from the note itself, and the configured emitter sends the note with the cancellation reason and
 * the replacement access key. Failures are logged and turned into error statuses instead of
 * propagating.
 */
package br.com.velvonor.ecf.telas.jobs.nfe;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.INotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoCancelamentoNota;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CancelarNfeJob extends AbstractNFeJob {
	
	private static Logger log = Logger.getLogger(CancelarNfeJob.class);
	private INotaFiscal notaFiscal;
	private String chaveAcessoSubstituta;
	private String motivoCancelamento;
	private IRetornoCancelamentoNota retorno;

	/**
	 * The environment comes from the note, so notaFiscal must not be null; a null fails in the
	 * super call before any field is set.
	 */
	public CancelarNfeJob(String name, INotaFiscal notaFiscal, String motivoCancelamento, String chaveAcessoSubstituta) {
		super(name, notaFiscal.getTipoAmbiente());
		this.notaFiscal = notaFiscal;
		this.chaveAcessoSubstituta = chaveAcessoSubstituta;
		this.motivoCancelamento = motivoCancelamento;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		// A total of -1 is the unknown amount of work, shown as indeterminate progress.
		monitor.beginTask("Cancelando a Nota Fiscal Eletrônica", -1);

		try {
			// Monta classe básica para comunicação com o emissor
			AplicativoExecutavelNFe aplicativoEmissor = configurarAplicativoEmissor();
			
			// Checked after the possibly slow configuration, so a cancelled job never sends the
			// request; retorno then stays null.
			if (monitor.isCanceled())
				return cancelaJob();

			retorno = aplicativoEmissor.cancelarNotaFiscal(notaFiscal, motivoCancelamento, chaveAcessoSubstituta);
		} catch (EnvelopXmlException e) {
			log.error("Erro ao envelopar o XML", e);
			return MessageHelper.createExceptionStatus("Erro ao preparar o XML", e);
		} catch (InvokeWebserviceException e) {
			log.error("Erro ao invocar web service da SEFAZ", e);
			return MessageHelper.createExceptionStatus(e.getMessage(), e.getCause());
		} catch (IOException e) {
			log.error("Erro ao buscar arquivo de configuração do certificado", e);
			return MessageHelper.createExceptionStatus("Erro ao buscar arquivo de configuração", e);
		}catch (Exception e){
			log.error("Erro ao cancelar a NF-e.", e);
			if (e.getCause() != null && e.getCause().toString().contains("unable to find valid certification path")){
				return MessageHelper.createExceptionStatus("Erro ao buscar o certificado!", (e.getCause() != null ? e.getCause() :  e));
				
			}else{
				return MessageHelper.createExceptionStatus("Erro ao cancelar a NF-e!", (e.getCause() != null ? e.getCause() :  e));
			}
		}

		// Reached only when cancelarNotaFiscal returned without throwing. The content of retorno
		// is not inspected, so OK does not by itself mean the cancellation was accepted.
		return Status.OK_STATUS;
	}

	@Override
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}

	/**
	 * Null until a run completes the call; it stays null after an error or a cancellation.
	 */
	public IRetornoCancelamentoNota getRetorno() {
		return retorno;
	}



}
