/*
 * Checks whether the NFC-e web service of a given environment is available, as a background
 * Eclipse job. run sets the environment, configures the emitter through inherited code, checks for
 * cancellation and then queries availability, keeping the answer for getRetornoDisponibilidade.
 * Failures are grouped into configuration errors, certificate errors and everything else, each
 * logged and returned as an error IStatus with its own user message.
 */
package br.com.velvonor.ecf.telas.jobs.nfce;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.AmbienteDocumentoFiscalException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NullRegimeTributarioEmpresaException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFCe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoDisponibilidadeWebservice;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DisponibilidadeWsNfceJob extends AbstractNFCeJob {
	
	private Logger log = Logger.getLogger(DisponibilidadeWsNfceJob.class);
	/**
	 * Kept so run can pass the same environment both to setAmbienteNfce and to the availability
	 * query.
	 */
	private AmbienteEnum ambiente;
	private IRetornoDisponibilidadeWebservice retornoDisponibilidade;

	public DisponibilidadeWsNfceJob(String name, AmbienteEnum ambiente) {
		super(name, ambiente);
		this.ambiente=ambiente; 
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor)  {
		 
		try{
			log.info("Verificando disponibilidade do webservice da NFC-e");		
			monitor.beginTask("Verificando disponibilidade do webservice...", -1);	
			// Set before configurarAplicativoEmissor is called, repeating the environment already
			// handed to the superclass constructor.
			setAmbienteNfce(ambiente);
			AplicativoExecutavelNFCe aplicativoEmissor= configurarAplicativoEmissor();
			if (monitor.isCanceled()) return cancelaJob();
			retornoDisponibilidade = aplicativoEmissor.consultarDisponibilidadeWebservice(ambiente);
		} catch (AmbienteDocumentoFiscalException | NullRegimeTributarioEmpresaException e) {
			// Unlike the other branches, this one passes the exception itself, not its cause, to
			// the status.
			log.error("Erro ao configurar o aplicativo emissor. Erro interno na construção da comunicação com o aplicativo emissor", e);
			return MessageHelper.createExceptionStatus("Erro ao configurar a emissão do documento fiscal. Entre em contato com o suporte para solucionar o problema",e);
		} catch (IOException | GeneralSecurityException | CertificadoInvalidoException | NoCertificateException e) {
			// The cause is preferred when present, so for example an IOException wrapping another
			// exception reports that inner exception in the status.
			log.error("Erro ao manipular o certificado digital", e);
			return MessageHelper.createExceptionStatus("Erro ao manipular o certificado digital. Verifique se foi cadastrado corretamente!", e.getCause()!=null?e.getCause():e);
		} catch (Exception e) {
			log.error("Erro ao emitir a NFC-e.", e);
			return MessageHelper.createExceptionStatus("Erro ao consultar a disponibilidade", e.getCause()!=null?e.getCause():e);
		}
		return Status.OK_STATUS;
	}

	@Override
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}

	/**
	 * Null until run has reached the availability query without an exception.
	 */
	public IRetornoDisponibilidadeWebservice getRetornoDisponibilidade() {
		return retornoDisponibilidade;
	}
	
}
