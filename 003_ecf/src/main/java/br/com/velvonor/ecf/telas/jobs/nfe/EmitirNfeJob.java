/*
 * Runs as an Eclipse job that sends one nota fiscal through the emitter application and keeps the
 * batch return for the caller. The note's own environment type is handed to AbstractNFeJob. run
 * obtains a configured emitter from the inherited configurarAplicativoEmissor, checks for
 * cancellation once, and then sends the note. Failures are logged and mapped to error statuses
 * grouped as configuration, certificate or other errors.
 */
package br.com.velvonor.ecf.telas.jobs.nfe;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissordoc.aplicacao.exceptions.AmbienteDocumentoFiscalException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NullRegimeTributarioEmpresaException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.INotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoLoteNota;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class EmitirNfeJob extends AbstractNFeJob {

	private Logger log = Logger.getLogger(EmitirNfeJob.class);
	private IRetornoLoteNota retornoLote;
	private INotaFiscal notaFiscal;

	public EmitirNfeJob(String name, INotaFiscal notaFiscal) {
		// notaFiscal must not be null; its environment is read before the field is assigned.
		super(name, notaFiscal.getTipoAmbiente());
		this.notaFiscal = notaFiscal;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Transmitindo a Nota Fiscal Eletrônica", IProgressMonitor.UNKNOWN);

		try {
			AplicativoExecutavelNFe aplicativoEmissor = configurarAplicativoEmissor();

			// Cancellation is honoured only between configuration and sending; once
			// enviarNotaFiscal starts, cancelling the monitor no longer stops it.
			if (monitor.isCanceled()) {
				return cancelaJob();
			}

			retornoLote = aplicativoEmissor.enviarNotaFiscal(notaFiscal);

		} catch (AmbienteDocumentoFiscalException | NullRegimeTributarioEmpresaException e) {
			this.log.error("Erro ao configurar o aplicativo emissor. Erro interno na construção da comunicação com o aplicativo emissor",
					e);
			return MessageHelper.createExceptionStatus("Erro ao configurar a emissão do documento fiscal. Entre em contato com o suporte para solucionar o problema",
					e);
		} catch (IOException | GeneralSecurityException | CertificadoInvalidoException
				| NoCertificateException e) {
			this.log.error("Erro ao manipular o certificado digital", e);
			return MessageHelper.createExceptionStatus(
					"Erro ao manipular o certificado digital. Verifique se foi cadastrado corretamente!",
					e.getCause() != null ? e.getCause() : e);
		} catch (Exception e) {
			this.log.error("Erro ao emitir a NFC-e.", e);
			return MessageHelper.createExceptionStatus("Erro ao emitir a NFC-e.",
					e.getCause() != null ? e.getCause() : e);
		}

		return Status.OK_STATUS;
	}

	/**
	 * A cancelled run leaves retornoLote null.
	 */
	@Override
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}

	/**
	 * Null unless run reached the send and the emitter returned normally.
	 */
	public IRetornoLoteNota getRetorno() {
		return retornoLote;
	}

}
