/*
 * Base class for Eclipse jobs that talk to the NF-e emitter plug-in. It holds the environment,
 * emission type and digital certificate, and combines them with the logged company's tax regime,
 * state and parameters to build an AplicativoExecutavelNFe. Each subclass shown calls
 * configurarAplicativoEmissor at the start of run and returns cancelaJob if the monitor was
 * cancelled. The certificate is read when the job is constructed, and so is the preferred emission
 * type in the two-argument constructor. Setters therefore only take effect if they are called
 * before run.
 */
package br.com.velvonor.ecf.telas.jobs.nfe;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoEmissaoEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.AmbienteDocumentoFiscalException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NullRegimeTributarioEmpresaException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.TipoEmissaoDocumentoFiscalException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ICertificadoDigitalDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorAplicativoNFe;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractNFeJob extends Job {

	private static Logger log = Logger.getLogger(AbstractNFeJob.class);
	
	private AmbienteEnum ambiente;
	private TipoEmissaoEnum tipoEmissao;
	private ICertificadoDigitalDocumentoFiscal certificado;

	/**
	 * Reads the emission type from the saved NF-e preference. The certificate belongs to the
	 * company logged in at construction time, not at run time.
	 */
	public AbstractNFeJob(String nameJob, AmbienteEnum ambiente) {
		super(nameJob);
		this.ambiente = ambiente;
		this.tipoEmissao = PreferenciaHelper.getTipoEmissaoNFe();
		this.certificado = EmpresaHelper.getCertificadoEmpresaLogada();
	}

	/**
	 * Same as the other constructor, but the caller chooses the emission type instead of the
	 * preference.
	 */
	public AbstractNFeJob(String nameJob, AmbienteEnum ambiente, TipoEmissaoEnum tipoEmissao) {
		super(nameJob);
		this.ambiente = ambiente;
		this.tipoEmissao = tipoEmissao;
		this.certificado = EmpresaHelper.getCertificadoEmpresaLogada();
	}

	/**
	 * Checks for null in a fixed order: environment, emission type, certificate, then company tax
	 * regime. It throws on the first missing value, so a missing environment is reported even when
	 * the certificate is also absent. Only after all checks pass are the settings handed to the
	 * builder and the application built. The builder itself is obtained before the checks.
	 */
	public AplicativoExecutavelNFe configurarAplicativoEmissor() throws IOException, GeneralSecurityException, AmbienteDocumentoFiscalException, 
			CertificadoInvalidoException, NullRegimeTributarioEmpresaException, TipoEmissaoDocumentoFiscalException
	{
		log.info(String.format("%n [Iniciando configuração com o Plug-in Emissor Documento Fiscal NF-e] %n"));
		
		ConstrutorAplicativoNFe construtorAplicativo = Bootstrap.getEmissorDocumentosFiscaisBuilderFactoryInterface()
						.criarConstrutorAplicativoNFe();

		if (getAmbiente() == null)
		{
			throw new AmbienteDocumentoFiscalException();
		}

		if (getTipoEmissao() == null)
		{
			throw new TipoEmissaoDocumentoFiscalException();
		}
		
		if (getCertificado() == null)
		{
			throw new CertificadoInvalidoException("Certificado não encontrado no sistema, verifique seu cadastro!");
		}
		
		if (EmpresaHelper.getRegimeEmpresa() == null)
		{
			throw new NullRegimeTributarioEmpresaException();
		}

		construtorAplicativo.setConfiguracoes(getAmbiente(), getCertificado(), EmpresaHelper.getRegimeEmpresa(), tipoEmissao, VersaoHelper.getVersao(), 
				EmpresaHelper.getEstadoEmpresaLogada(), EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi(), null);
		return construtorAplicativo.construirAplicativo();
	}
	
	protected abstract IStatus run(IProgressMonitor monitor);
	
	/**
	 * Status a subclass returns when the monitor reports cancellation after configuration and
	 * before the web-service call.
	 */
	protected abstract IStatus cancelaJob();

	public AmbienteEnum getAmbiente()
	{
		return ambiente;
	}

	public void setAmbiente(AmbienteEnum ambiente)
	{
		this.ambiente = ambiente;
	}
	
	public ICertificadoDigitalDocumentoFiscal getCertificado()
	{
		return certificado;
	}

	public void setCertificado(ICertificadoDigitalDocumentoFiscal certificado)
	{
		this.certificado = certificado;
	}
	
	public TipoEmissaoEnum getTipoEmissao()
	{
		return tipoEmissao;
	}

	public void setTipoEmissao(TipoEmissaoEnum tipoEmissao)
	{
		this.tipoEmissao = tipoEmissao;
	}
}
