/*
 * Keeps one configuration for web service communication in a static field, so every manager
 * instance and subclass shares it. The eight-argument setConfiguracoes creates that object on
 * first use and then overwrites each of its fields in place, so code that already holds the object
 * sees the new values. The nested holder carries the environment, certificate, tax regime,
 * emission type, system version, state, IPI preference and truststore path, which AbstractService
 * reads when it builds its client.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.RegimeTributarioEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoEmissaoEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ICertificadoDigitalDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IEstadoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorConfiguracoes;

/**
 * Representa a configuração para definir a comunicação com web service.
 */
public abstract class WebServiceManager implements ConstrutorConfiguracoes {

	/** Mantém as configurações que definem a comunicação com o web service */
	private static EmissorDocumentoConfiguracoes configuracoes;

	/**
	 * Returns the shared object itself rather than a copy, so changes made through it reach every
	 * other reader.
	 */
	public synchronized EmissorDocumentoConfiguracoes getConfiguracoes() {
		return configuracoes;
	}

	/**
	 * Replaces the shared object for all instances; code that still holds the old object keeps the
	 * old values.
	 */
	public synchronized void setConfiguracoes(EmissorDocumentoConfiguracoes emissorConfiguracoes) {
		WebServiceManager.configuracoes = emissorConfiguracoes;
	}

	@Override
    public void setConfiguracoes(AmbienteEnum ambiente,
            ICertificadoDigitalDocumentoFiscal certificadoDigital, RegimeTributarioEnum regimeEmpresa,
            TipoEmissaoEnum tipoEmissao, String versaoSistema, IEstadoDocumentoFiscal estado,
            Boolean preferenciaNaoEnviarIpiProduto, String pathCacerts) {
		// The configuration is created lazily only when it is null; after that the same object is
		// reused, so any argument passed as null clears the earlier value.
		if (configuracoes == null) {
			setConfiguracoes(new EmissorDocumentoConfiguracoes());
		}

		configuracoes.setAmbiente(ambiente);
		configuracoes.setCertificadoDigital(certificadoDigital);
		configuracoes.setRegimeEmpresa(regimeEmpresa);
		configuracoes.setPreferenciaNaoEnviarIpiProduto(preferenciaNaoEnviarIpiProduto);
		configuracoes.setTipoEmissao(tipoEmissao);
		configuracoes.setVersaoSistema(versaoSistema);
		configuracoes.setEstado(estado);
		configuracoes.setPathCacerts(pathCacerts);

	}

	/**
	 * Plain mutable holder with no validation; any field may stay null until it is set.
	 */
	public static class EmissorDocumentoConfiguracoes {

		private AmbienteEnum ambiente;
		private ICertificadoDigitalDocumentoFiscal certificadoDigital;
		private RegimeTributarioEnum regimeEmpresa;
		private TipoEmissaoEnum tipoEmissao;
		private String versaoSistema;
		private IEstadoDocumentoFiscal estado;
		private Boolean preferenciaNaoEnviarIpiProduto;
		private String pathCacerts;

		public EmissorDocumentoConfiguracoes() {
			super();
		}

		/**
		 * Fills every field at once, as an alternative to building an empty holder and calling the
		 * setters.
		 */
		public EmissorDocumentoConfiguracoes(AmbienteEnum ambiente,
		        ICertificadoDigitalDocumentoFiscal certificadoDigital, RegimeTributarioEnum regimeEmpresa,
		        TipoEmissaoEnum tipoEmissao, String versaoSistema, IEstadoDocumentoFiscal estado,
		        Boolean preferenciaNaoEnviarIpiProduto, String pathCacerts) {
			this.ambiente = ambiente;
			this.certificadoDigital = certificadoDigital;
			this.regimeEmpresa = regimeEmpresa;
			this.tipoEmissao = tipoEmissao;
			this.versaoSistema = versaoSistema;
			this.estado = estado;
			this.preferenciaNaoEnviarIpiProduto = preferenciaNaoEnviarIpiProduto;
			this.pathCacerts = pathCacerts;
		}

		public AmbienteEnum getAmbiente() {
			return ambiente;
		}

		public void setAmbiente(AmbienteEnum ambiente) {
			this.ambiente = ambiente;
		}

		public ICertificadoDigitalDocumentoFiscal getCertificadoDigital() {
			return certificadoDigital;
		}

		public void setCertificadoDigital(ICertificadoDigitalDocumentoFiscal certificadoDigital) {
			this.certificadoDigital = certificadoDigital;
		}

		public RegimeTributarioEnum getRegimeEmpresa() {
			return regimeEmpresa;
		}

		public void setRegimeEmpresa(RegimeTributarioEnum regimeEmpresa) {
			this.regimeEmpresa = regimeEmpresa;
		}

		public TipoEmissaoEnum getTipoEmissao() {
			return tipoEmissao;
		}

		public void setTipoEmissao(TipoEmissaoEnum tipoEmissao) {
			this.tipoEmissao = tipoEmissao;
		}

		public IEstadoDocumentoFiscal getEstado() {
			return estado;
		}

		public void setEstado(final IEstadoDocumentoFiscal estado) {
			this.estado = estado;
		}

		public String getVersaoSistema() {
			// Caps the reported version: a 25-character value comes back as its first 19
			// characters, while one of 20 characters or fewer is returned whole. A null version
			// makes length() throw, so the version must be set before it is read.
			return versaoSistema.length() > 20 ? versaoSistema.substring(0, 19) : versaoSistema;
		}

		public void setVersaoSistema(String versaoSistema) {
			this.versaoSistema = versaoSistema;
		}

		/**
		 * Derives the state abbreviation from the state object, which must be set first.
		 */
		public String getUf() {
			return this.estado.getSigla();
		}

		/**
		 * When this is null, AbstractService falls back to the truststore bundled at
		 * jks/documentos-all.jks; otherwise it parses the value as a URL.
		 */
		public String getPathCacerts() {
			return pathCacerts;
		}

		public void setPathCacerts(String cacerts) {
			this.pathCacerts = cacerts;
		}

		public Boolean getPreferenciaNaoEnviarIpiProduto() {
			return preferenciaNaoEnviarIpiProduto;
		}

		public void setPreferenciaNaoEnviarIpiProduto(Boolean preferenciaNaoEnviarIpiProduto) {
			this.preferenciaNaoEnviarIpiProduto = preferenciaNaoEnviarIpiProduto;
		}
	}
}
