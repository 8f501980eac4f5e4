/*
 * Runs as an Eclipse background job that transmits one recipient-manifestation event for an NF-e
 * under the logged-in company's identity. The constructor stamps the company CNPJ onto the
 * manifestation and captures its certificate. run checks that the certificate and tax regime
 * exist, gets an NF-e application builder from Bootstrap, and configures it for production and
 * normal emission with a placeholder state. It then sends the event and keeps the returned event
 * result for the caller. Each failure is logged and turned into an error status, grouped into
 * configuration, certificate and all other errors.
 */
package br.com.velvonor.ecf.telas.jobs.nfe;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.dominio.modelo.manifestacaodestinatario.ManifestacaoDestinatario;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoEmissaoEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NullRegimeTributarioEmpresaException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ICertificadoDigitalDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IEstadoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPaisPessoaDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorAplicativoNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoEvento;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class EmitirManifestacaoDestinatarioNfeJob extends Job {

	private Logger log = Logger.getLogger(EmitirManifestacaoDestinatarioNfeJob.class);
	/**
	 * Holds the emitter's event result; it stays null until run gets past the send, so
	 * getRetornoRecepcao is only meaningful after an OK status.
	 */
	private IRetornoEvento retorno;
	private ICertificadoDigitalDocumentoFiscal certificado;
	private ManifestacaoDestinatario manifestacao;

	public EmitirManifestacaoDestinatarioNfeJob(String name, ManifestacaoDestinatario manifestacao) {
		super(name);
		// The caller's object is mutated, not copied, so the CNPJ set next is visible to whoever
		// built the manifestation.
		this.manifestacao = manifestacao;
		// the author of the event, who must be the destinatário (the dialog leaves it empty)
		this.manifestacao.setCnpj(EmpresaHelper.getEmpresaLogada().getCnpj());
		// The certificate is read once, when the job is created; a certificate registered after
		// that is not seen by run. A null here is reported from run, not from the constructor.
		this.certificado = EmpresaHelper.getCertificadoEmpresaLogada();
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			monitor.beginTask("Transmitindo...", IProgressMonitor.UNKNOWN);
			log.info(String.format("%n [Iniciando configuração com o Plug-in Emissor Documento Fiscal NF-e] %n"));
			ConstrutorAplicativoNFe construtorAplicativo = Bootstrap
					.getEmissorDocumentosFiscaisBuilderFactoryInterface().criarConstrutorAplicativoNFe();

			// Thrown inside the try so it lands in the certificate catch branch and the user sees
			// the "verifique se foi cadastrado" status.
			if (certificado == null) {
				throw new CertificadoInvalidoException("Certificado não encontrado no sistema, verifique seu cadastro!");
			}

			// The regime is looked up again when configuring below; a null here becomes the
			// configuration-error status rather than an exception thrown out of the job.
			if (EmpresaHelper.getRegimeEmpresa() == null) {
				throw new NullRegimeTributarioEmpresaException();
			}

			// estado fictício (sigla fixa "91") exigido pela configuração do aplicativo
			IEstadoDocumentoFiscal estadoFake = new IEstadoDocumentoFiscal() {
				@Override
				public String getSigla() {
					return "91";
				}

				@Override
				public IPaisPessoaDocumentoFiscal getPais() {
					return null;
				}

				@Override
				public Long getCodigoIbge() {
					return null;
				}
			};

			// Environment is fixed to PRODUCAO and emission type to NORMAL for every
			// manifestation, whatever the company's other settings.
			construtorAplicativo.setConfiguracoes(AmbienteEnum.PRODUCAO, certificado, EmpresaHelper.getRegimeEmpresa(),
					TipoEmissaoEnum.NORMAL, VersaoHelper.getVersao(), estadoFake,
					EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi(), null);
			AplicativoExecutavelNFe aplicativo = construtorAplicativo.construirAplicativo();

			// evento emitido
			retorno = aplicativo.emitirManifestacaoDestinatario(manifestacao);
		} catch (NullRegimeTributarioEmpresaException e) {
			this.log.error("Erro ao configurar o aplicativo emissor. Erro interno na construção da comunicação com o aplicativo emissor",
					e);
			return MessageHelper.createExceptionStatus("Erro ao configurar a emissão do documento fiscal. Entre em contato com o suporte para solucionar o problema",
					e);
		} catch (IOException | GeneralSecurityException | CertificadoInvalidoException
				| NoCertificateException e) {
			this.log.error("Erro ao manipular o certificado digital", e);
			// When the exception wraps a cause, the status carries that cause instead of the
			// wrapper. For example, a CertificadoInvalidoException wrapping an IOException reports
			// the IOException.
			return MessageHelper.createExceptionStatus(
					"Erro ao manipular o certificado digital. Verifique se foi cadastrado corretamente!",
					e.getCause() != null ? e.getCause() : e);
		} catch (Exception e) {
			this.log.error("Erro ao emitir a NFC-e.", e);
			return MessageHelper.createExceptionStatus("Erro ao emitir a NFC-e.",
					e.getCause() != null ? e.getCause() : e);
		}
		// Reached only when the send returned without throwing; retorno then holds whatever the
		// emitter returned.
		return Status.OK_STATUS;
	}

	public IRetornoEvento getRetornoRecepcao() {
		return retorno;
	}

}
