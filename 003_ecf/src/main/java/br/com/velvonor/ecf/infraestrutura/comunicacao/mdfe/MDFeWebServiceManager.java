/*
 * Singleton that builds MDF-e settings from the logged-in company's preferences and creates the
 * client for each supported service type. getConfiguracoes fills a new MDFeConfig. The
 * three-argument create maps an MDFeWebService value to its MDFeService subclass, and the
 * two-argument create joins the two steps. Each enum constant also records the JAXB result class
 * for that service's response.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe;

import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.AmbienteManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.TipoEmissaoManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.recepcao.MDFeRecepcaoLoteResult;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.retConsultaNaoEncMDFe.MDFeConsNaoEncResult;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.retConsultaSituacaoMDFe.MDFeConsultaMDFResult;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.retEventoMDFe.MDFeRetEventoResult;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.retRecepcao.MDFeRetRecepcaoResult;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.servicos.ConsultaMDFeServico;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.servicos.ConsultaNaoEncMDFeServico;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.servicos.RecepcaoEventoMDFeServico;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.servicos.RecepcaoMDFeServico;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.servicos.RetRecepcaoMDFeServico;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.servicos.StatusMDFeServico;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.statusServico.MDFeStatusServicoMDFResult;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;

public class MDFeWebServiceManager {

	/**
	 * Created lazily in getInstance; the method is synchronized so concurrent first calls cannot
	 * produce two instances.
	 */
	private static MDFeWebServiceManager instance;

	/**
	 * Tipos de webservice suportados do MDFe.
	 */
	public static enum MDFeWebService {
		/**
		 * Each constant carries its response class, which is exposed through getClasseRetorno.
		 */
		RECEPCAO(MDFeRecepcaoLoteResult.class), RETORNO_RECEPCAO(MDFeRetRecepcaoResult.class), CONSULTA(
				MDFeConsultaMDFResult.class), CONSULTA_NAO_ENCERRADOS(MDFeConsNaoEncResult.class), EVENTO_MDFE(
				MDFeRetEventoResult.class),
		STATUS_SERVICO(MDFeStatusServicoMDFResult.class);

		private final Class<?> resultingClass;

		private MDFeWebService(Class<?> implementation) {
			this.resultingClass = implementation;
		}

		public Class<?> getClasseRetorno() {
			return this.resultingClass;
		}
	}

	/**
	 * Plain settings holder. A new instance has ziparXml false and every other field null, so it
	 * must be filled before it reaches enveloparXml or removeUnnecessaryTags.
	 */
	public static class MDFeConfig {
		private AmbienteManifestoEnum ambiente;
		private String versaoDados;
		private String UF;
		private TipoEmissaoManifestoEnum tipoEmissao;
		private boolean ziparXml;

		public AmbienteManifestoEnum getAmbiente() {
			return ambiente;
		}

		public String getVersaoDados() {
			return versaoDados;
		}

		public String getUF() {
			return UF;
		}

		public void setAmbiente(AmbienteManifestoEnum ambiente) {
			this.ambiente = ambiente;
		}

		public void setVersaoDados(String versaoDados) {
			this.versaoDados = versaoDados;
		}

		public void setUF(String uF) {
			UF = uF;
		}

		public TipoEmissaoManifestoEnum getTipoEmissao() {
			return tipoEmissao;
		}

		public void setTipoEmissao(TipoEmissaoManifestoEnum tipoEmissao) {
			this.tipoEmissao = tipoEmissao;
		}

		public boolean isZiparXml() {
			return ziparXml;
		}

		public void setZiparXml(boolean ziparXml) {
			this.ziparXml = ziparXml;
		}
	}

	private MDFeWebServiceManager() {
	}

	public static synchronized MDFeWebServiceManager getInstance() {
		if (instance == null) {
			instance = new MDFeWebServiceManager();
		}
		return instance;
	}

	/**
	 * Returns a fresh object and queries the preferences again on every call, so preference
	 * changes show up on the next call.
	 */
	public MDFeConfig getConfiguracoes() {
		MDFeConfig configs = new MDFeConfig();

		Preferencia pref = new PreferenciaService().findPreferencia(EmpresaHelper.getEmpresaLogada());
		TipoEmissaoManifestoEnum forma = null;
		// With no stored preference, the environment falls back to HOMOLOGACAO and the emission
		// type falls back to NORMAL.
		if (pref == null) {
			configs.setAmbiente(AmbienteManifestoEnum.HOMOLOGACAO);
		} else {
			// The environment is copied as stored, even when it is null; only the emission type
			// gets a default.
			configs.setAmbiente(pref.getAmbienteMdfe());

			if (pref.getFormaMdfe() != null)
				forma = pref.getFormaMdfe();
			else
				forma = null;

		}
		// Covers both a missing preference and a preference with no emission type.
		if (forma == null)
			forma = TipoEmissaoManifestoEnum.NORMAL;

		configs.setTipoEmissao(forma);
		// UF holds the state's id as text, not its abbreviation. This value goes into cUF in the
		// SOAP header and in the header text that removeUnnecessaryTags strips.
		configs.setUF(EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado().getId().toString());

		// Always true here, so enveloparXml takes the ZIP path for settings built by this method.
		configs.setZiparXml(true);

		// A fixed version that feeds both the request header and the header match when the
		// response is stripped.
		configs.setVersaoDados("3.00");

		return configs;
	}

	/**
	 * Each of the six enum values maps to one subclass, and classeRetorno is passed through
	 * unchanged. A null servico throws NullPointerException at the first equals, and the final
	 * null return is reached only by a value that is not listed.
	 */
	public <T> MDFeService<T> create(MDFeWebService servico, final Class<T> classeRetorno, MDFeConfig configuracoes)
			throws FileNotFoundException, IllegalArgumentException, IOException, GeneralSecurityException,
			NoCertificateException, URLWebServiceException {

		if (servico.equals(MDFeWebService.RETORNO_RECEPCAO)) {
			return new RetRecepcaoMDFeServico<T>(classeRetorno, configuracoes);
		} else if (servico.equals(MDFeWebService.RECEPCAO)) {
			return new RecepcaoMDFeServico<T>(classeRetorno, configuracoes);
		} else if (servico.equals(MDFeWebService.STATUS_SERVICO)) {
			return new StatusMDFeServico<T>(classeRetorno, configuracoes);
		} else if (servico.equals(MDFeWebService.CONSULTA)) {
			return new ConsultaMDFeServico<T>(classeRetorno, configuracoes);
		} else if (servico.equals(MDFeWebService.CONSULTA_NAO_ENCERRADOS)) {
			return new ConsultaNaoEncMDFeServico<T>(classeRetorno, configuracoes);
		} else if (servico.equals(MDFeWebService.EVENTO_MDFE)) {
			return new RecepcaoEventoMDFeServico<T>(classeRetorno, configuracoes);
		}
		return null;
	}

	public <T> MDFeService<T> create(MDFeWebService servico, final Class<T> classeRetorno)
			throws FileNotFoundException, IllegalArgumentException, IOException, GeneralSecurityException,
			NoCertificateException, URLWebServiceException {
		// Uses the default settings so enveloparXml and removeUnnecessaryTags have settings to
		// read.
		return create(servico, classeRetorno, getConfiguracoes());
	}
}
