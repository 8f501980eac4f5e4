/*
 * Serves as the base for NFS-e jobs, holding the environment, certificate, special tax regime and
 * an optional CNAE code. configureConnection checks these values and the logged-in company's
 * preference, which must have a municipality and a provider. It then fills in a missing CNAE from
 * the company parameters and enforces provider-specific rules. Finally it passes everything to a
 * builder from Bootstrap and returns an invoker built for the chosen provider. Subclasses
 * implement run and cancelaJob and call configureConnection from run.
 */
package br.com.velvonor.ecf.telas.jobs.nfse;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.exceptions.AmbienteNFSeException;
import br.com.velvonor.ecf.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.ecf.aplicacao.exceptions.CodigoTributacaoMunicipioException;
import br.com.velvonor.ecf.aplicacao.exceptions.MunicipioNFSeException;
import br.com.velvonor.ecf.aplicacao.exceptions.ProvedorNFSeException;
import br.com.velvonor.ecf.aplicacao.exceptions.RegimeEspecialEmpresaException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.cnae.CNAE;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.tecnospeed.ParametroTecnoSpeedApi;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.emissornfse.dominio.emissores.ApiTecnoSpeedConfig;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.NullConfigTecnoSpeedException;
import br.com.velvonor.emissornfse.shared.ICertificadoDigital;
import br.com.velvonor.emissornfse.shared.buildFactory.BuilderInterface;
import br.com.velvonor.emissornfse.shared.buildFactory.InvokerInterface;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.RegimeEmpresaEnum;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractNFSeJob extends Job {

	private static Logger logger = Logger.getLogger(AbstractNFSeJob.class);
	private AmbienteNFSeEnum ambienteNfse;
	private ICertificadoDigital certificado;
	private RegimeEmpresaEnum regimeEspecialEmpresa;
	private String codigoCnae;
	/**
	 * Field initializers run when the job is constructed, so the Simples Nacional flag and the
	 * preference reflect the company logged in at creation time, not at run time.
	 */
	private boolean simplesNacional = EmpresaHelper.isEmpresaSimplesNacional();
	/**
	 * Must not be null; configureConnection dereferences it without a check.
	 */
	private Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
	/**
	 * Set only by criarConfiguracoesApiTecnoSpeed or the setter; for other providers it stays null
	 * and is passed to the builder as is.
	 */
	private ApiTecnoSpeedConfig apiTecnoSpeedConfig;

	public AbstractNFSeJob(String nameJob, AmbienteNFSeEnum ambienteNfse, ICertificadoDigital certificado,
			RegimeEmpresaEnum regimeEspecialEmpresa) {
		super(nameJob);
		this.ambienteNfse = ambienteNfse;
		this.certificado = certificado;
		this.regimeEspecialEmpresa = regimeEspecialEmpresa;
	}

	/**
	 * Use this constructor when the CNAE is known; a non-null code skips the lookup in
	 * configureConnection.
	 */
	public AbstractNFSeJob(String nameJob, AmbienteNFSeEnum ambienteNfse, ICertificadoDigital certificado,
			RegimeEmpresaEnum regimeEspecialEmpresa, String codigoCnae) {
		super(nameJob);
		this.ambienteNfse = ambienteNfse;
		this.certificado = certificado;
		this.regimeEspecialEmpresa = regimeEspecialEmpresa;
		this.codigoCnae = codigoCnae;
	}

	public InvokerInterface configureConnection()
			throws IllegalArgumentException, IOException, GeneralSecurityException, AmbienteNFSeException,
			CertificadoInvalidoException, RegimeEspecialEmpresaException, MunicipioNFSeException,
			ProvedorNFSeException, CodigoTributacaoMunicipioException, NullConfigTecnoSpeedException {

		// The builder is created before validation, so a failed check simply discards it.
		BuilderInterface createBuilder = Bootstrap.getEmissorBuilderFactoryInterface().createBuilder();

		// AMBIENTE
		if (this.getAmbienteNfse() == null) {
			throw new AmbienteNFSeException();
		}

		// CERTIFICADO
		if (this.getCertificado() == null) {
			throw new CertificadoInvalidoException("Certificado não encontrado no sistema, verifique seu cadastro!");
		}

		// The checks run in a fixed order: environment, certificate, regime, municipality,
		// provider. When several values are missing, only the first one is reported.
		if (this.getRegimeEspecialEmpresa() == null) {
			throw new RegimeEspecialEmpresaException();
		}

		if (this.preferencia.getMunicipioNFSe() == null) {
			throw new MunicipioNFSeException();
		}

		if (this.preferencia.getProvedorNFSe() == null) {
			throw new ProvedorNFSeException();
		}

		// Only the first CNAE is considered. For example, a list of [null, X] leaves the code
		// null, and so does an empty list; the null code is then passed to the builder.
		if (this.codigoCnae == null) {
			List<CNAE> cnaes = EmpresaHelper.getParametrosEmpresaLogada().getCnaes();
			if (!cnaes.isEmpty() && cnaes.get(0) != null) {
				// The value is written back to the field, so later calls on the same job reuse it
				// instead of looking it up again.
				this.setCodigoCnae(cnaes.get(0).getCodigo());
			}
		}

		// Only the ISS_NET provider requires a municipal tax code, and both null and an empty
		// string are rejected.
		if (preferencia.getProvedorNFSe().equals(ProvedorNFSeEnum.ISS_NET)) {
			if (this.preferencia.getCodigoTributacaoMunicipio() == null || this.preferencia.getCodigoTributacaoMunicipio().isEmpty()) {
				throw new CodigoTributacaoMunicipioException();
			}
		}
		logger.info(String.format("%n [Iniciando configuração com o Plug-in Emissor NFS-e] %n"));
		logger.info(
				String.format("%n [PROVEDOR IDENTIFICADO: %s] %n", this.preferencia.getProvedorNFSe().getDescricaoProvedor()));

		// The TecnoSpeed config is built only for this provider; otherwise the field keeps its
		// prior value.
		if (this.preferencia.getProvedorNFSe().equals(ProvedorNFSeEnum.TECNO_SPEED_API)) {
			this.criarConfiguracoesApiTecnoSpeed();
		}

		// The municipal tax code may be null here for providers other than ISS_NET.
		createBuilder.setConfiguracoes(this.getAmbienteNfse(), this.getCertificado(), this.preferencia.getMunicipioNFSe(),
				this.getRegimeEspecialEmpresa(), this.simplesNacional, this.getCodigoCnae(),
				this.preferencia.getCodigoTributacaoMunicipio(), getApiTecnoSpeedConfig());

		// The provider from the preference decides which invoker implementation the builder
		// returns.
		return createBuilder.build(this.preferencia.getProvedorNFSe());
	}

	protected abstract IStatus run(IProgressMonitor monitor);

	protected abstract IStatus cancelaJob();

	/**
	 * Combines the stored TecnoSpeed parameters with the logged company's municipality and this
	 * job's environment into the config that the builder receives.
	 */
	private void criarConfiguracoesApiTecnoSpeed() throws NullConfigTecnoSpeedException {
		ParametroTecnoSpeedApi parametroTecnoSpeed = EmpresaHelper.getParametroTecnoSpeed();

		if (parametroTecnoSpeed == null) {
			throw new NullConfigTecnoSpeedException(
					"Não foram encontrados os parâmetros de comunicação com a TecnoSpeed. Entre em contato com o suporte imediatamente!");
		}

		this.apiTecnoSpeedConfig = new ApiTecnoSpeedConfig(this.getAmbienteNfse(),
				parametroTecnoSpeed.getGrupo(), parametroTecnoSpeed.getLogin(), parametroTecnoSpeed.getSenha(),
				parametroTecnoSpeed.getCnpj(), EmpresaHelper.getEmpresaLogada().getMunicipio(), parametroTecnoSpeed.getServico(),
				parametroTecnoSpeed.getIpServidorEdoc(),
				parametroTecnoSpeed.getPortaServidorEdoc() != null ? parametroTecnoSpeed.getPortaServidorEdoc().toString() : null,
				parametroTecnoSpeed.getTimeOutComunicacao());
	}

	// Gets and Setters
	public ApiTecnoSpeedConfig getApiTecnoSpeedConfig() {
		return apiTecnoSpeedConfig;
	}

	public void setApiTecnoSpeedConfig(ApiTecnoSpeedConfig apiTecnoSpeedConfig) {
		this.apiTecnoSpeedConfig = apiTecnoSpeedConfig;
	}

	public AmbienteNFSeEnum getAmbienteNfse() {
		return ambienteNfse;
	}

	public void setAmbienteNfse(AmbienteNFSeEnum ambienteNfse) {
		this.ambienteNfse = ambienteNfse;
	}

	public ICertificadoDigital getCertificado() {
		return certificado;
	}

	public void setCertificado(ICertificadoDigital certificado) {
		this.certificado = certificado;
	}

	public RegimeEmpresaEnum getRegimeEspecialEmpresa() {
		return regimeEspecialEmpresa;
	}

	public void setRegimeEspecialEmpresa(RegimeEmpresaEnum regimeEspecialEmpresa) {
		this.regimeEspecialEmpresa = regimeEspecialEmpresa;
	}

	public String getCodigoCnae() {
		return codigoCnae;
	}

	public void setCodigoCnae(String codigoCnae) {
		this.codigoCnae = codigoCnae;
	}

}
