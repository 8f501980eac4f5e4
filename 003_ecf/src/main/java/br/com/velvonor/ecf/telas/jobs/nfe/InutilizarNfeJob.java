/*
 * Runs as an Eclipse job that submits one number-invalidation request (inutilização) through the
 * emitter application and keeps the result. It follows the same steps as the emission job:
 * configure the emitter via the inherited configurarAplicativoEmissor, check cancellation once,
 * then call inutilizarDocumentoFiscal. Its error handling is finer grained, with separate statuses
 * for XML envelope, web-service, configuration-file and other failures.
 */
package br.com.velvonor.ecf.telas.jobs.nfe;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IInutilizacaoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoInutilizacao;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class InutilizarNfeJob extends AbstractNFeJob {

	private Logger log = Logger.getLogger(getClass());
	private IRetornoInutilizacao retorno;
	private IInutilizacaoDocumentoFiscal inutilizacao;

	public InutilizarNfeJob(String name, IInutilizacaoDocumentoFiscal inutilizacao) {
		// The environment comes from the request itself, so inutilizacao must not be null.
		super(name, inutilizacao.getTipoAmbiente());
		this.inutilizacao = inutilizacao;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			monitor.beginTask("Inutilizando numeração de Nota Fiscal de Consumidor Eletrônica",
					IProgressMonitor.UNKNOWN);
			AplicativoExecutavelNFe aplicativoEmissor = configurarAplicativoEmissor();

			if (monitor.isCanceled()) {
				return cancelaJob();
			}

			retorno = aplicativoEmissor.inutilizarDocumentoFiscal(inutilizacao);

		} catch (EnvelopXmlException e) {
			this.log.error("Erro ao envelopar o XML", e);
			return MessageHelper.createExceptionStatus("Erro ao preparar o XML", e);
		} catch (InvokeWebserviceException e) {
			this.log.error("Erro ao invocar web service da SEFAZ", e);
			// The status uses the web-service exception's own message and its raw cause, which may
			// be null.
			return MessageHelper.createExceptionStatus(e.getMessage(), e.getCause());
		} catch (IOException e) {
			this.log.error("Erro ao buscar arquivo de configuração do certificado", e);
			return MessageHelper.createExceptionStatus("Erro ao buscar arquivo de configuração", e);
		} catch (Exception e) {
			this.log.error("Erro ao inutilizar numeração", e);
			// Matches the standard Java PKIX message text in the cause. That message appears when
			// the trust store lacks the server's certificate chain, and here it selects the
			// certificate-specific status.
			if (e.getCause() != null && e.getCause().toString().contains("unable to find valid certification path")) {
				return MessageHelper.createExceptionStatus("Erro ao buscar o certificado!",
						e.getCause() != null ? e.getCause() : e);
			} else {
				return MessageHelper.createExceptionStatus("Erro ao chamar o serviço de inutilização de numeração!",
						e.getCause() != null ? e.getCause() : e);
			}
		}

		return Status.OK_STATUS;
	}

	@Override
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}

	/**
	 * Null until a run completes the invalidation call without throwing or being cancelled.
	 */
	public IRetornoInutilizacao getRetorno() {
		return this.retorno;
	}

}
