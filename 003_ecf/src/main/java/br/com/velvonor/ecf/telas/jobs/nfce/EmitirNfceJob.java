/*
 * Transmits NFC-e as a background Eclipse job, either one invoice or a whole batch, depending on
 * which constructor built it. run configures the emitter, checks for cancellation, then sends the
 * invoice or the batch and stores the reply in the matching field. Envelope, web-service,
 * configuration-file and other errors are each logged and turned into an error IStatus, so callers
 * check the job result before reading the getters.
 */
package br.com.velvonor.ecf.telas.jobs.nfce;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFCe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.ILoteNfce;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.INotaFiscalConsumidor;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoLoteNFC;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class EmitirNfceJob extends AbstractNFCeJob {

	private Logger log = Logger.getLogger(EmitirNfceJob.class);
	private IRetornoLoteNFC retornoLote;
	/**
	 * Filled only in batch mode, when retornoLote stays null; in single-invoice mode it is the
	 * other way round.
	 */
	private List<IRetornoLoteNFC> retornosLote;

	private INotaFiscalConsumidor notaFiscalConsumidor;
	private ILoteNfce loteNfce;

	public EmitirNfceJob(String name, INotaFiscalConsumidor notaFiscalConsumidor)  {
		super(name, notaFiscalConsumidor.getTipoAmbiente());
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}

	/**
	 * Batch mode: notaFiscalConsumidor stays null, which is what makes run take the batch branch.
	 */
	public EmitirNfceJob(String name, AmbienteEnum ambiente, ILoteNfce loteNfce) {
		super(name, ambiente);
		this.loteNfce = loteNfce;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Transmitindo a Nota Fiscal de Consumidor Eletrônica", -1);
		try {
			AplicativoExecutavelNFCe aplicativoEmissor = configurarAplicativoEmissor();
			if (monitor.isCanceled())
				return cancelaJob();
			// For example, a job built with the batch constructor has no invoice, so
			// enviarLoteNotasFiscaisConsumidor runs and getRetorno returns null while
			// getRetornosLote holds the list.
			if (notaFiscalConsumidor != null)
				retornoLote = aplicativoEmissor.enviarNotaFiscalConsumidor(notaFiscalConsumidor);
			else 
				retornosLote =aplicativoEmissor.enviarLoteNotasFiscaisConsumidor(loteNfce);
			return Status.OK_STATUS;
		} catch (EnvelopXmlException e) {
			log.error("Erro ao envelopar o XML", e);
			return MessageHelper.createExceptionStatus(e.getMessage(),
					e.getCause() != null ? e.getCause() : e);
		} catch (InvokeWebserviceException e) {
			log.error("Erro ao invocar web service da SEFAZ", e);
			return MessageHelper.createExceptionStatus(e.getMessage(),
					e.getCause() != null ? e.getCause() : e);
		} catch (IOException e) {
			log.error("Erro ao buscar arquivo de configuração do certificado",
					e);
			return MessageHelper.createExceptionStatus(
					"Erro ao buscar arquivo de configuração",
					e.getCause() != null ? e.getCause() : e);
		} catch (Exception e) {
			// Reached for anything the specific catches above miss; it must stay last, since Java
			// rejects a catch for a subclass placed after one for its superclass.
			log.error("Erro ao emitir a NFC-e.", e);
			return MessageHelper.createExceptionStatus("Erro ao emitir a NFC-e.",
					e.getCause() != null ? e.getCause() : e);
		}
	}

	@Override
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}

	public IRetornoLoteNFC getRetorno() {
		return retornoLote;
	}

	public List<IRetornoLoteNFC> getRetornosLote() {
		return retornosLote;
	}

}
