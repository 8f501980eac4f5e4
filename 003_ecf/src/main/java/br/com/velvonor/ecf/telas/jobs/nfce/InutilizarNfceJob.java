/*
 * Submits an inutilização request for NFC-e numbering, described by an
 * IInutilizacaoDocumentoFiscal, as a background Eclipse job. run configures the emitter, checks
 * for cancellation and passes the request to the emitter, keeping its reply for getRetorno.
 * Envelope, web-service and configuration-file errors get their own messages, and any other
 * exception is split into a certificate trust-path failure or a generic service-call error.
 */
package br.com.velvonor.ecf.telas.jobs.nfce;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IInutilizacaoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFCe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoInutilizacao;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class InutilizarNfceJob extends AbstractNFCeJob {

	private Logger log = Logger.getLogger(InutilizarNfceJob.class);
	private IRetornoInutilizacao retorno;
	private IInutilizacaoDocumentoFiscal inutilizacao;

	/**
	 * The environment comes from the request itself, so a null request fails here with a
	 * NullPointerException.
	 */
	public InutilizarNfceJob(String name, IInutilizacaoDocumentoFiscal inutilizacao) {
		super(name, inutilizacao.getTipoAmbiente());
		this.inutilizacao = inutilizacao;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			monitor.beginTask("Inutilizando numeração de Nota Fiscal de Consumidor Eletrônica", -1);
			AplicativoExecutavelNFCe aplicativoEmissor = configurarAplicativoEmissor();
			// Cancellation is observed only before the request is sent.
			if (monitor.isCanceled())
				return cancelaJob();
			retorno = aplicativoEmissor.inutilizarDocumentoFiscal(inutilizacao);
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
			log.error("Erro ao inutilizar numeração", e);
			// The cause's text is matched against the certificate trust-path failure message; when
			// it matches, the status reports a certificate problem instead of a service-call
			// error.
			if (e.getCause() != null	&& e.getCause().toString().contains("unable to find valid certification path")) {
				return MessageHelper.createExceptionStatus("Erro ao buscar o certificado!", (Throwable) (e.getCause() != null ? e.getCause() : e.getMessage()));
			} else
				return MessageHelper.createExceptionStatus("Erro ao chamar o serviço de inutilização de numeração!", e.getCause() != null ? e.getCause(): e);
		}
		return Status.OK_STATUS;
	}

	@Override
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}

	/**
	 * Null until run has completed the request without an exception.
	 */
	public IRetornoInutilizacao getRetorno() {
		return retorno;
	}

}
