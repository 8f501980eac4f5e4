/*
 * Builds the XML content of one NFC-e as a background Eclipse job without transmitting it: run
 * configures the emitter, checks for cancellation, asks the emitter to construct the content and
 * keeps the result for getRetorno. Configuration-file errors and any other exception are logged
 * and returned as error statuses.
 */
package br.com.velvonor.ecf.telas.jobs.nfce;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFCe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.INotaFiscalConsumidor;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoLoteNFC;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class GerarXmlJob extends AbstractNFCeJob {

	private Logger log = Logger.getLogger(GerarXmlJob.class);
	private IRetornoLoteNFC retornoLote;
	private INotaFiscalConsumidor notaFiscalConsumidor;

	public GerarXmlJob(String name, INotaFiscalConsumidor notaFiscalConsumidor)  {
		super(name, notaFiscalConsumidor.getTipoAmbiente());
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Transmitindo a Nota Fiscal de Consumidor Eletrônica", -1);
		try {
			AplicativoExecutavelNFCe aplicativoEmissor = configurarAplicativoEmissor();
			if (monitor.isCanceled())
				return cancelaJob();
			// The constructor already dereferences the invoice, so it is non-null here and the
			// content is built whenever run gets this far.
			if (notaFiscalConsumidor != null)
				retornoLote = aplicativoEmissor.construirtConteudoXml(notaFiscalConsumidor);
			return Status.OK_STATUS;
		} catch (IOException e) {
			log.error("Erro ao buscar arquivo de configuração do certificado", e);
			return MessageHelper.createExceptionStatus("Erro ao buscar arquivo de configuração", e.getCause() != null ? e.getCause() : e);
		} catch (Exception e) {
			// Also catches unchecked exceptions; the cause is reported when present, otherwise the
			// exception itself.
			log.error("Erro ao emitir a NFC-e.", e);
			return MessageHelper.createExceptionStatus("Erro ao emitir a NFC-e.",e.getCause() != null ? e.getCause() : e);
		}
	}

	@Override
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}

	public IRetornoLoteNFC getRetorno() {
		return retornoLote;
	}

	

}
