/*
 * Sends one NFC-e through the emitter's offline-contingency path as a background Eclipse job,
 * after configuring the emitter and checking for cancellation; the batch return is kept for
 * getRetorno and any failure becomes an error IStatus.
 */
package br.com.velvonor.ecf.telas.jobs.nfce;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFCe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.INotaFiscalConsumidor;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoLoteNFC;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class EmitirNfceContingeciaOfflineJob extends AbstractNFCeJob {
	
	/**
	 * The logger is named after the runtime class, so a subclass would log under its own name.
	 */
	private Logger log = Logger.getLogger(this.getClass());
	private IRetornoLoteNFC retornoLote;
	private INotaFiscalConsumidor notafiscalConsumidor;

	public EmitirNfceContingeciaOfflineJob(String name,	INotaFiscalConsumidor notafiscalConsumidor) {
		super(name, notafiscalConsumidor.getTipoAmbiente());
		this.notafiscalConsumidor = notafiscalConsumidor;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Emitindo NFC-e...", -1);		
		try {
			
			monitor.subTask("Assinando dados...");
			AplicativoExecutavelNFCe aplicativoEmissor= configurarAplicativoEmissor();
			if (monitor.isCanceled()) return cancelaJob();
			retornoLote = aplicativoEmissor.enviarNotaFiscalConsumidorContingeciaOffline(notafiscalConsumidor);
			return Status.OK_STATUS;
		} catch (Exception e) {
			// A single catch handles every failure and passes the exception itself, not its cause,
			// so the status carries the outer exception.
			log.error("Erro ao emitir a NFC-e em Consingência Offline.", e);
			return MessageHelper.createExceptionStatus("Erro ao emitir a NFC-e em Consingência Offline.", e);
		}
	}
	@Override
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}

	/**
	 * Null unless run reached the send and it returned without throwing.
	 */
	public IRetornoLoteNFC getRetorno() {
		return retornoLote;
	}

	

}
