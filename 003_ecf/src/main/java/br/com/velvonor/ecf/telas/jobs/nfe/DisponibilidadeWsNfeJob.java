/*
 * Checks whether the NF-e web service is available for a given environment and emission type,
 * independent of any note. The environment is kept in a field here as well as in the base class.
 * run writes it into the base class before configuring the emitter and then queries availability
 * for that same value. Exceptions are grouped into setup, certificate and other errors, each with
 * its own user message.
 */
package br.com.velvonor.ecf.telas.jobs.nfe;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoEmissaoEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.AmbienteDocumentoFiscalException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NullRegimeTributarioEmpresaException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoDisponibilidadeWebservice;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DisponibilidadeWsNfeJob extends AbstractNFeJob {

	private Logger log = Logger.getLogger(DisponibilidadeWsNfeJob.class);
	private AmbienteEnum ambiente;
	private IRetornoDisponibilidadeWebservice retornoDisponibilidade;

	/**
	 * The caller supplies both environment and emission type, so the preference value is not used.
	 */
	public DisponibilidadeWsNfeJob(String name, AmbienteEnum ambiente, TipoEmissaoEnum tipoEmissao) {
		super(name, ambiente, tipoEmissao);
		this.ambiente = ambiente;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		try {
			log.info("Verificando disponibilidade do webservice da NF-e");

			monitor.beginTask("Verificando disponibilidade do webservice...", -1);

			// Overwrites any environment set on the base class after construction, so
			// configuration and the availability query use the same value.
			setAmbiente(ambiente);

			AplicativoExecutavelNFe aplicativoEmissor = configurarAplicativoEmissor();

			if (monitor.isCanceled())
			{
				return cancelaJob();
			}

			retornoDisponibilidade = aplicativoEmissor.consultarDisponibilidadeWebservice(ambiente);

		}
		catch (AmbienteDocumentoFiscalException | NullRegimeTributarioEmpresaException e)
		{
			log.error("Erro ao configurar o aplicativo emissor. Erro interno na construção da comunicação com o aplicativo emissor", e);
			return MessageHelper.createExceptionStatus("Erro ao configurar a emissão do documento fiscal. Entre em contato com o suporte para solucionar o problema", e);
		}
		catch (IOException | GeneralSecurityException | CertificadoInvalidoException | NoCertificateException e)
		{
			log.error("Erro ao manipular o certificado digital", e);
			return MessageHelper.createExceptionStatus("Erro ao manipular o certificado digital. Verifique se foi cadastrado corretamente!", (e.getCause() != null ? e.getCause() :  e));
		}catch(Exception e){
			log.error("Erro ao emitir a NFC-e.", e);
			return MessageHelper.createExceptionStatus("Erro ao consultar a disponibilidade", (e.getCause() != null ? e.getCause() :  e));
		}

		// OK means the query returned; whether the service is up is in getRetornoDisponibilidade.
		return Status.OK_STATUS;
	}

	@Override
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}

	public IRetornoDisponibilidadeWebservice getRetornoDisponibilidade() {
		return retornoDisponibilidade;
	}

	
}
