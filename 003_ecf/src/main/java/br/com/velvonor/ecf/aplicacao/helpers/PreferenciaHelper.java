/*
 * Keeps a process-wide cache of the logged-in company's Preferencia and answers configuration
 * questions from it: fiscal environments, emission modes, financial defaults, NFS-e municipality
 * checks and decimal places. init loads the cache once through PreferenciaService for
 * EmpresaHelper's logged-in company, and also reads two Eclipse UI preference keys into static
 * fields. atualizarPreferencia reloads the cache only after it has been loaded once. Some getters
 * fall back to defaults when nothing is loaded, while others dereference the cache directly and
 * need init to have succeeded first. Boleto parameters are not cached and are fetched from
 * ParametroBoletoService on every call.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.services.ParametroBoletoService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.AmbienteCupomFiscalEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ModoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.AmbienteManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.parametroBoleto.ParametroBoleto;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoEmissaoEnum;
import br.com.velvonor.emissornfse.shared.enums.MunicipiosProvedoresNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

public class PreferenciaHelper {

	private static Logger log = Logger.getLogger(PreferenciaHelper.class);

	/**
	 * Shared cache for every static method; it stays null until init or
	 * setPreferenciaEmpresaLogada assigns it, and it is null again if the service finds nothing.
	 */
	private static Preferencia preferenciaEmpresaLogada;

	/**
	 * Returned by the description getters when the preference or the asked-for environment is
	 * missing, so screens show this text instead of failing.
	 */
	private static String mensagemErroAmbiente = "<erro ao identificar ambiente. Verifique as preferências do sistema>";

	/**
	 * Message for PreferenciasInvalidasException when the cache is empty; the boleto lookup
	 * appends " para os boletos" to it.
	 */
	private static String mensagemErroPreferencia = "Não encontrada as preferências da empresa";

	private static boolean naoMostrarTituloFormulario = false;

	/**
	 * Stays 255 unless init finds a numeric TRANSPARENCIA_SISTEMA value.
	 */
	private static int transparenciaDialog = 255;

	private PreferenciaHelper() {
		init();
	}

	/**
	 * The null check makes this a one-time load, so later calls do no work; if the service
	 * returned null, the next call repeats the lookup and rereads both UI settings. The
	 * transparency value is parsed only when it is non-empty and not "OPACO": for example "200"
	 * sets 200, while "OPACO" or "" keeps 255. A non-numeric value makes Integer.valueOf throw
	 * NumberFormatException after the preference has already been cached.
	 */
	public static void init() {
		if (preferenciaEmpresaLogada == null) {
			findPreferencia();
			setNaoMostrarTituloFormulario(PlatformUI.getPreferenceStore().getBoolean("HIDE_TITLE_FORMS"));
			String transparencia = PlatformUI.getPreferenceStore().getString("TRANSPARENCIA_SISTEMA");
			if (StringUtils.isNotEmpty(transparencia) && !transparencia.equals("OPACO")) {
				setTransparenciaDialog(Integer.valueOf(transparencia));
			}
		}
	}

	/**
	 * Reloads from the database only when a preference is already cached, so a call before init
	 * does nothing and does not start the first load.
	 */
	public static void atualizarPreferencia() {
		if (preferenciaEmpresaLogada != null) {
			findPreferencia();
		}
	}

	/**
	 * Static synchronized, so it holds the same class lock as the synchronized accessors at the
	 * end of the class; concurrent reloads run one after another, each replacing the cached
	 * reference with a fresh lookup.
	 */
	private synchronized static void findPreferencia() {
		log.info("Buscando preferencia do sistema...");
		preferenciaEmpresaLogada = new PreferenciaService().findPreferencia(EmpresaHelper.getEmpresaLogada());
		log.info("Encontrada e atualizada preferencia do sistema");
	}

	public static Preferencia getPreferenciaEmpresaLogada() {
		return preferenciaEmpresaLogada;
	}

	/**
	 * Needs a loaded preference; with an empty cache the dereference throws NullPointerException.
	 */
	public static boolean reportarErro() {
		return preferenciaEmpresaLogada.getReportarErroSuporte();
	}

	public static void setPreferenciaEmpresaLogada(Preferencia preferenciaEmpresaLogada) {
		PreferenciaHelper.preferenciaEmpresaLogada = preferenciaEmpresaLogada;
	}

	/**
	 * Returns true only when server address, sender address, user and password are all non-blank
	 * and a port is set. A password of "   " counts as blank and gives false. Needs a loaded
	 * preference.
	 */
	public static boolean verificarParametrosEmail() {
		if (StringUtils.isBlank(preferenciaEmpresaLogada.getEnderecoServidorEmail())) {
			return false;
		}
		if (StringUtils.isBlank(preferenciaEmpresaLogada.getEnderecoEmail())) {
			return false;
		}
		if (StringUtils.isBlank(preferenciaEmpresaLogada.getUsuarioEmail())) {
			return false;
		}
		if (StringUtils.isBlank(preferenciaEmpresaLogada.getSenhaEmail())) {
			return false;
		}
		if (preferenciaEmpresaLogada.getPortaServidorEmail() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Falls back to HOMOLOGACAO when the preference or its NFC environment is missing, so an
	 * unconfigured install never defaults to the other environment.
	 */
	public static AmbienteEnum getAmbienteNfc() {
		if (getPreferenciaEmpresaLogada() != null &&
				getPreferenciaEmpresaLogada().getAmbienteNfc() != null){
			return getPreferenciaEmpresaLogada().getAmbienteNfc();
		}
		return AmbienteEnum.HOMOLOGACAO;
	}

	public static AmbienteManifestoEnum getAmbienteMdfe() {
		if (getPreferenciaEmpresaLogada() != null &&
				getPreferenciaEmpresaLogada().getAmbienteMdfe() != null){
			return getPreferenciaEmpresaLogada().getAmbienteMdfe();
		}
		return AmbienteManifestoEnum.HOMOLOGACAO;
	}

	/**
	 * Same fallback rule as getAmbienteNfc, but returns the environment's description, or
	 * mensagemErroAmbiente instead of a default enum.
	 */
	public static String getDescricaoAmbienteNfc() {
		if (getPreferenciaEmpresaLogada() != null &&
				getPreferenciaEmpresaLogada().getAmbienteNfc() != null){
			return getPreferenciaEmpresaLogada().getAmbienteNfc().getDescricao();
		}
		return mensagemErroAmbiente;
	}
	public static String getDescricaoAmbienteNfe() {
		if (getPreferenciaEmpresaLogada() != null &&
				getPreferenciaEmpresaLogada().getAmbiente() != null){
			return getPreferenciaEmpresaLogada().getAmbiente().getDescricao();
		}
		return mensagemErroAmbiente;
	}
	
	/**
	 * Reads the generic getAmbiente field, which is the one the NF-e methods use, and falls back
	 * to HOMOLOGACAO like the NFC-e getter.
	 */
	public static AmbienteEnum getAmbienteNfe() {
		if (getPreferenciaEmpresaLogada() != null &&
				getPreferenciaEmpresaLogada().getAmbiente() != null){
			return getPreferenciaEmpresaLogada().getAmbiente();
		}
		return AmbienteEnum.HOMOLOGACAO;
	}
	
	/**
	 * Returns the environment code as a string and uses "0" when the preference or environment is
	 * missing, so callers always get a non-null string.
	 */
	public static String getStringAmbienteNfc() {
		String stringAmbiente = "0";
		if (preferenciaEmpresaLogada != null) {
			AmbienteEnum ambiente = preferenciaEmpresaLogada.getAmbienteNfc();
			if (ambiente != null) {
				stringAmbiente = ambiente.getCodigo();
			}
		}
		return stringAmbiente;
	}

	public static String getStringAmbienteNfe() {
		String stringAmbiente = "0";
		if (preferenciaEmpresaLogada != null) {
			AmbienteEnum ambiente = preferenciaEmpresaLogada.getAmbiente();
			if (ambiente != null) {
				stringAmbiente = ambiente.getCodigo();
			}
		}
		return stringAmbiente;
	}

	/**
	 * Despite the name, returns the CT-e environment's description text, not an enum, and falls
	 * back to mensagemErroAmbiente.
	 */
	public static String getAmbienteCte() {
		if (getPreferenciaEmpresaLogada() != null && getPreferenciaEmpresaLogada().getAmbienteCte() != null) {
			return getPreferenciaEmpresaLogada().getAmbienteCte().getDescricao();
		}
		return mensagemErroAmbiente;
	}

	public static String getDescricaoAmbienteSat() {
		if (getPreferenciaEmpresaLogada() != null && getPreferenciaEmpresaLogada().getAmbienteSAT() != null) {
			return getPreferenciaEmpresaLogada().getAmbienteSAT().getDescricao();
		}
		return mensagemErroAmbiente;
	}

	/**
	 * Unlike the NF-e and NFC-e getters, this returns null instead of a default environment, so
	 * callers must handle null.
	 */
	public static AmbienteCupomFiscalEnum getAmbienteSAT() {
		if (getPreferenciaEmpresaLogada() != null && getPreferenciaEmpresaLogada().getAmbienteSAT() != null) {
			return getPreferenciaEmpresaLogada().getAmbienteSAT();
		}
		return null;
	}

	/**
	 * Returns null when nothing is configured, with no default mode.
	 */
	public static ModoSATEnum getFormaEmissaoSat() {
		if (getPreferenciaEmpresaLogada() != null && getPreferenciaEmpresaLogada().getFormaEmissaoSat() != null) {
			return getPreferenciaEmpresaLogada().getFormaEmissaoSat();
		}
		return null;
	}

	/**
	 * Chooses the label by the logged-in company's state: sigla "SP" gives "Contingência com SAT",
	 * and any other state gives "Contingência Offline". Needs EmpresaHelper to return a company
	 * state.
	 */
	public static String getFormaEmissaoContingenciaNFCe() {
		if (EmpresaHelper.getEstadoEmpresaLogada().getSigla().equals("SP")) {
			return "Contingência com SAT";
		}
		return "Contingência Offline";
	}

	/**
	 * Throws when no preference is loaded, and returns false only when natureza, grupo and conta
	 * are all unset. One configured field is enough: with only the conta set, the condition fails
	 * and the method returns true. Every isOKPreferenciaFinanceira method below follows this same
	 * all-three-null rule on its own trio of fields.
	 */
	public static boolean isOKPreferenciaFinanceiraNFe() throws PreferenciasInvalidasException {
		if (preferenciaEmpresaLogada == null) {
			throw new PreferenciasInvalidasException(mensagemErroPreferencia);
		}
		if (preferenciaEmpresaLogada.getNaturezaPadraoNota() == null
				&&  preferenciaEmpresaLogada.getGrupo() == null
				&&  preferenciaEmpresaLogada.getContaPadraoNota() == null) {
			return false;
		}
		return true;
	}

	public static boolean isOKPreferenciaFinanceiraNFCe() throws PreferenciasInvalidasException {
		if (preferenciaEmpresaLogada == null) {
			throw new PreferenciasInvalidasException(mensagemErroPreferencia);
		}
		if (preferenciaEmpresaLogada.getNaturezaPadraoNfc() == null
				&&  preferenciaEmpresaLogada.getGrupoPadraoNfc()== null
				&&  preferenciaEmpresaLogada.getContaPadraoNfc() == null) {
			return false;
		}
		return true;
	}

	public static boolean isOKPreferenciaFinanceiraAuxiliarVenda() throws PreferenciasInvalidasException {
		if (preferenciaEmpresaLogada == null) {
			throw new PreferenciasInvalidasException(mensagemErroPreferencia);
		}
		if (preferenciaEmpresaLogada.getNaturezaPadraoAuxiliar() == null
				&&  preferenciaEmpresaLogada.getGrupoPadraoAuxiliar() == null
				&&  preferenciaEmpresaLogada.getContaPadraoAuxiliar() == null) {
			return false;
		}
		return true;
	}

	public static boolean isOKPreferenciaFinanceiraAdiantamentoContaGourmet() throws PreferenciasInvalidasException {
		if (preferenciaEmpresaLogada == null) {
			throw new PreferenciasInvalidasException(mensagemErroPreferencia);
		}
		if (preferenciaEmpresaLogada.getNaturezaPadraoContaGourmet() == null
				&&  preferenciaEmpresaLogada.getGrupoContaGourmet() == null
				&&  preferenciaEmpresaLogada.getContaPadraoContaGourmet() == null) {
			return false;
		}
		return true;
	}

	public static boolean isOKPreferenciaFinanceiraAuxiliarServico() throws PreferenciasInvalidasException {
		if (preferenciaEmpresaLogada == null) {
			throw new PreferenciasInvalidasException(mensagemErroPreferencia);
		}
		if (preferenciaEmpresaLogada.getNaturezaPadraoAuxiliarServico() == null
				&&  preferenciaEmpresaLogada.getGrupoPadraoAuxiliarServico() == null
				&&  preferenciaEmpresaLogada.getContaPadraoAuxiliarServico() == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * The trio is checked in a different order here, which does not change the result because all
	 * three must be null to return false.
	 */
	public static boolean isOKPreferenciaFinanceiraDevolucaoTroca() throws PreferenciasInvalidasException {
		if (preferenciaEmpresaLogada == null) {
			throw new PreferenciasInvalidasException(mensagemErroPreferencia);
		}
		if (preferenciaEmpresaLogada.getNaturezaPadraoDevolucao() == null
				&&  preferenciaEmpresaLogada.getContaPadraoDevolucao() == null
				&&  preferenciaEmpresaLogada.getGrupoPadraoDevolucao() == null) {
			return false;
		}
		return true;
	}

	public static boolean isOKPreferenciaFinanceiraSAT() throws PreferenciasInvalidasException {
		if (preferenciaEmpresaLogada == null) {
			throw new PreferenciasInvalidasException(mensagemErroPreferencia);
		}
		if (preferenciaEmpresaLogada.getNaturezaPadraoCfe() == null
				&&  preferenciaEmpresaLogada.getContaPadraoCfe() == null
				&&  preferenciaEmpresaLogada.getGrupoPadraoCfe() == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Uses the vale-salário account, natureza and receita/despesa group; any one of them being set
	 * makes this true.
	 */
	public static boolean isOKPreferenciaFinanceiraSalarioVale() throws PreferenciasInvalidasException {
		if (preferenciaEmpresaLogada == null) {
			throw new PreferenciasInvalidasException(mensagemErroPreferencia);
		}
		if (preferenciaEmpresaLogada.getContaPadraoValeSalarios() == null
				&&  preferenciaEmpresaLogada.getNaturezaValeSalarios() == null
				&&  preferenciaEmpresaLogada.getGrupoReceitaDespesaValeSalarios() == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Checks the employee-voucher trio, reading the account through the getter spelled
	 * getContaPadraoValeFuncioanrio.
	 */
	public static boolean isOKPreferenciaFinanceiraoValeFuncionario() throws PreferenciasInvalidasException {
		if (preferenciaEmpresaLogada == null) {
			throw new PreferenciasInvalidasException(mensagemErroPreferencia);
		}
		if (preferenciaEmpresaLogada.getContaPadraoValeFuncioanrio() == null
				&&  preferenciaEmpresaLogada.getNaturezaPadraoValeFuncionario() == null
				&&  preferenciaEmpresaLogada.getGrupoPadraoValeFuncionario() == null) {
			return false;
		}
		return true;
	}

	public static boolean isOKPreferenciaFinanceiraValeCreditoCliente() throws PreferenciasInvalidasException {
		if (preferenciaEmpresaLogada == null) {
			throw new PreferenciasInvalidasException(mensagemErroPreferencia);
		}
		if (preferenciaEmpresaLogada.getNaturezaPadraoValeCredito() == null
				&&  preferenciaEmpresaLogada.getContaPadraoValeCredito() == null
				&&  preferenciaEmpresaLogada.getGrupoPadraoValeCredito() == null) {
			return false;
		}
		return true;
	}

	public static boolean isOKPreferenciaFinanceiraCTE() throws PreferenciasInvalidasException {
		if (preferenciaEmpresaLogada == null) {
			throw new PreferenciasInvalidasException(mensagemErroPreferencia);
		}
		if (preferenciaEmpresaLogada.getNaturezaPadraoCte() == null
				&&  preferenciaEmpresaLogada.getContaPadraoCte() == null
				&&  preferenciaEmpresaLogada.getGrupoCte() == null) {
			return false;
		}
		return true;
	}

	public static boolean isOKPreferenciaFinanceiraNFSE() throws PreferenciasInvalidasException {
		if (preferenciaEmpresaLogada == null) {
			throw new PreferenciasInvalidasException(mensagemErroPreferencia);
		}
		if (preferenciaEmpresaLogada.getNaturezaPadraoNfs() == null
				&&  preferenciaEmpresaLogada.getContaPadraoNfs() == null
				&&  preferenciaEmpresaLogada.getGrupoPadraoNfs() == null) {
			return false;
		}
		return true;
	}

	/**
	 * Checks the purchase-note trio: natureza, conta and receita/despesa group of the nota de
	 * compra.
	 */
	public static boolean isOKPreferenciaFinanceiraNotaEntrada() throws PreferenciasInvalidasException {
		if (preferenciaEmpresaLogada == null) {
			throw new PreferenciasInvalidasException(mensagemErroPreferencia);
		}
		if (preferenciaEmpresaLogada.getNaturezaNotaCompra() == null
				&&  preferenciaEmpresaLogada.getContaPadraoNotaCompra() == null
				&&  preferenciaEmpresaLogada.getGrupoReceitaDespesaNotaCompra() == null) {
			return false;
		}
		return true;
	}

	/**
	 * Compares case-sensitively against "normal", so any other value, for example "Normal" or
	 * "contingencia", gives CONTINGENCIA_OFFLINE. Needs a loaded preference and a non-null forma,
	 * otherwise equals is called on null.
	 */
	public static TipoEmissaoEnum getTipoEmissaoNFCe() {
		if (!preferenciaEmpresaLogada.getFormaNfce().equals("normal")) {
			return TipoEmissaoEnum.CONTINGENCIA_OFFLINE;
		}
		return TipoEmissaoEnum.NORMAL;
	}

	/**
	 * Same rule as getTipoEmissaoNFCe but reads the NF-e forma field.
	 */
	public static TipoEmissaoEnum getTipoEmissaoNFe() {
		if (!preferenciaEmpresaLogada.getForma().equals("normal")) {
			return TipoEmissaoEnum.CONTINGENCIA_OFFLINE;
		}
		return TipoEmissaoEnum.NORMAL;
	}

	/**
	 * Returns 270 when no preference is loaded or the width is unset.
	 */
	public static Integer getLargurarDetalhesProdutosPdv() {
		if (getPreferenciaEmpresaLogada() != null && getPreferenciaEmpresaLogada().getLarguraDetalhesProdutoPdv() != null) {
			return getPreferenciaEmpresaLogada().getLarguraDetalhesProdutoPdv();
		}
		return 270;
	}

	/**
	 * Queries ParametroBoletoService on every call instead of using the cached preference, and
	 * turns a missing record into a checked exception.
	 */
	public static ParametroBoleto getParametroBoletoEmpresaLogada() throws PreferenciasInvalidasException {
		ParametroBoleto parametroBoleto = new ParametroBoletoService().findEmpresaLogada();
		if (parametroBoleto == null) {
			throw new PreferenciasInvalidasException(mensagemErroPreferencia + " para os boletos");
		}
		return parametroBoleto;
	}

	/**
	 * Also queries the service on every call; returns false both when no boleto parameters exist
	 * and when they are flagged not to emit.
	 */
	public static Boolean isEmitirBoletoEmpresaLogada() {
		ParametroBoleto parametroBoleto = new ParametroBoletoService().findEmpresaLogada();
		if (parametroBoleto != null && !parametroBoleto.isNaoEmitirBoletos()) {
			return true;
		}
		return false;
	}

	/**
	 * Defaults to 2 decimal places for unit values when nothing is loaded; otherwise returns the
	 * stored value.
	 */
	public static int getNumeroCasasAposVirgulaValorUnitario() {
		if (getPreferenciaEmpresaLogada() == null) {
			return 2;
		}
		return getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario();
	}

	/**
	 * Quantity defaults to 3 decimal places, one more than the unit-value and currency defaults.
	 */
	public static int getNumeroCasasAposVirgulaQuantidade() {
		if (getPreferenciaEmpresaLogada() == null) {
			return 3;
		}
		return getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaQuantidade();
	}

	/**
	 * Currency values default to 2 decimal places when no preference is loaded.
	 */
	public static int getNumeroCasasAposVirgulaMoeda() {
		if (getPreferenciaEmpresaLogada() == null) {
			return 2;
		}
		return getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaMoeda();
	}

	/**
	 * Needs a loaded preference with a provider set; a null provider makes the equals call throw
	 * NullPointerException.
	 */
	public static boolean isTecnoSpeedProvedorNFSe() {
		return getPreferenciaEmpresaLogada().getProvedorNFSe().equals(ProvedorNFSeEnum.TECNO_SPEED_API);
	}

	/**
	 * This and each following isMunicipioNFSe check compares the configured municipality with one
	 * enum constant. Each one needs a loaded preference and a non-null municipality, since equals
	 * is called on that value.
	 */
	public static boolean isMunicipioNFSeSaoJoseDosPinhaisPR() {
		return getPreferenciaEmpresaLogada().getMunicipioNFSe()
				.equals(MunicipiosProvedoresNFSeEnum.SAO_JOSE_DOS_PINHAIS);
	}

	public static boolean isMunicipioNFSeAlcobacaBA() {
		return getPreferenciaEmpresaLogada().getMunicipioNFSe().equals(MunicipiosProvedoresNFSeEnum.ALCOBACA);
	}

	public static boolean isMunicipioNFSeSalvadorBA() {
		return getPreferenciaEmpresaLogada().getMunicipioNFSe().equals(MunicipiosProvedoresNFSeEnum.SALVADOR);
	}

	public static boolean isMunicipioNFSeLuizEduardoMagalhaesBA() {
		return getPreferenciaEmpresaLogada().getMunicipioNFSe()
				.equals(MunicipiosProvedoresNFSeEnum.LUIZ_EDUARDO_MAGALHAES);
	}

	public static boolean isMunicipioNFSeVilaVelhaES() {
		return getPreferenciaEmpresaLogada().getMunicipioNFSe().equals(MunicipiosProvedoresNFSeEnum.VILA_VELHA);
	}

	public static boolean isMunicipioNFSeUnaiMG() {
		return getPreferenciaEmpresaLogada().getMunicipioNFSe().equals(MunicipiosProvedoresNFSeEnum.UNAI);
	}

	public static boolean isMunicipioNFSeCambePR() {
		return getPreferenciaEmpresaLogada().getMunicipioNFSe().equals(MunicipiosProvedoresNFSeEnum.CAMBE);
	}

	public static boolean isMunicipioNFSeTresLagoasMS() {
		return getPreferenciaEmpresaLogada().getMunicipioNFSe().equals(MunicipiosProvedoresNFSeEnum.TRES_LAGOAS);
	}
	public static boolean isMunicipioNFSeVilaRicaMT() {
		return getPreferenciaEmpresaLogada().getMunicipioNFSe().equals(MunicipiosProvedoresNFSeEnum.VILA_RICA);
	}
	public static boolean isMunicipioNFSeNovaAlvoradaDoSul() {
		return getPreferenciaEmpresaLogada().getMunicipioNFSe()
				.equals(MunicipiosProvedoresNFSeEnum.NOVA_ALVORADA_DO_SUL);
	}

	public static boolean isMunicipioNFSeCascavelPR() {
		return getPreferenciaEmpresaLogada().getMunicipioNFSe().equals(MunicipiosProvedoresNFSeEnum.CASCAVEL);
	}

	public static boolean isMunicipioNFSeUmuaramaPR() {
		return getPreferenciaEmpresaLogada().getMunicipioNFSe().equals(MunicipiosProvedoresNFSeEnum.UMUARAMA);
	}

	/**
	 * Returns false when no preference or municipality is set; otherwise delegates to the
	 * multiple-services flag of the municipality's padrao.
	 */
	public static boolean isProvedorPermiteMultiplosServicos() {
		if (getPreferenciaEmpresaLogada() != null
				&& getPreferenciaEmpresaLogada().getMunicipioNFSe() != null) {
			return getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao().isMultiplosServicos();
		}

		return false;
	}

	/**
	 * Null-guarded, unlike the isMunicipioNFSe checks above; returns true only for CAMPO_GRANDE.
	 */
	public static boolean isMunicipioDesobrigaTomador() {
		if (getPreferenciaEmpresaLogada() != null
				&& getPreferenciaEmpresaLogada().getMunicipioNFSe() != null) {
			return getPreferenciaEmpresaLogada().getMunicipioNFSe().equals(MunicipiosProvedoresNFSeEnum.CAMPO_GRANDE);
		}

		return false;
	}

	/**
	 * Synchronized on the class lock so a value written by init on one thread is visible to UI
	 * threads that read it.
	 */
	public static synchronized boolean isNaoMostrarTituloFormulario() {
		return naoMostrarTituloFormulario;
	}

	public static synchronized void setNaoMostrarTituloFormulario(boolean ativar) {
		naoMostrarTituloFormulario = ativar;
	}

	/**
	 * Returns 255 unless init or the setter stored another value; shares the same class lock as
	 * findPreferencia.
	 */
	public static synchronized int getTransparenciaDialog() {
		return transparenciaDialog;
	}

	public static synchronized void setTransparenciaDialog(int alpha) {
		transparenciaDialog = alpha;
	}
}
