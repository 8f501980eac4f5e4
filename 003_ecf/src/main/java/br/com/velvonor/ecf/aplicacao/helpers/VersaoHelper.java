package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.aplicacao.commands.ImportarTabelaBeneficioFiscalCommand;
import br.com.velvonor.ecf.aplicacao.commands.ImportarTabelaIbptCommand;
import br.com.velvonor.ecf.aplicacao.services.CESTService;
import br.com.velvonor.ecf.aplicacao.services.ParametroNCMService;
import br.com.velvonor.ecf.aplicacao.services.TabelaIBPTService;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ibpt.VersaoTabelaIBPTEnum;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Versão do sistema em execução (a do bundle br.com.velvonor.ecf) e versões das tabelas fiscais
 * (IBPT, NCM, CEST, benefícios fiscais) frente às publicadas no servidor de atualizações.
 */
public abstract class VersaoHelper {

	/**
	 * Shared by all static methods of this helper.
	 */
	private static Logger log = Logger.getLogger(VersaoHelper.class);

	/** Endereço das tabelas publicadas (o mesmo da tabela IBPT); a configuração tabelas.url troca o servidor. */
	private static final String SERVIDOR_TABELAS = "http://updates.example/ecf/";

	/**
	 * Milliseconds, used for both connect and read, so each server check can block up to about 5 s
	 * per phase.
	 */
	private static final int TEMPO_LIMITE = 5000;

	/**
	 * null means not asked yet; after the first call it stays TRUE or FALSE for the session.
	 */
	private static Boolean forceUpdate;

	private static VersaoTabelaIBPTEnum versaoIBPTEncontrada;

	/**
	 * Set before the search, so a search that finds nothing is not repeated either.
	 */
	private static boolean versaoIBPTBuscada;

	private VersaoHelper() {
	}

	/** A versão completa, com o qualificador (ex.: 5.51.0.202401151030). */
	public static String getVersao() {
		Bundle bundle = FrameworkUtil.getBundle(VersaoHelper.class);
		// Outside OSGi there is no bundle, and the version falls back to "0.0.0".
		return bundle == null ? "0.0.0" : bundle.getVersion().toString();
	}

	/** Só maior.menor.micro (ex.: 5.51.0). */
	public static String getVersaoSemQualifier() {
		String[] partes = getVersao().split("\\.");
		StringBuilder versao = new StringBuilder();
		// Keeps at most three parts: "5.51.0.202401151030" becomes "5.51.0", and "5.51" stays
		// "5.51".
		for (int i = 0; i < Math.min(3, partes.length); i++) {
			versao.append(i > 0 ? "." : "").append(partes[i]);
		}
		return versao.toString();
	}

	/** Versão do aplicativo emissor nos XML (verProc). */
	public static String getVersaoForXML() {
		return getVersaoSemQualifier();
	}

	/**
	 * Verdadeiro quando a versão em execução é mais nova que a última registrada no banco
	 * ({versao, sistema}), ou seja, quando as tabelas devem ser atualizadas.
	 */
	public static boolean isRodarAtualizacaoBanco(String[] versaoBanco) {
		// Only versaoBanco[0] is compared. A null or empty array counts as 0.0.0, so any real
		// version is newer.
		String registrada = versaoBanco == null || versaoBanco.length == 0 ? null : versaoBanco[0];
		return compararVersoes(getVersao(), registrada) > 0;
	}

	/**
	 * Compara duas versões: as três primeiras partes como números, a quarta (qualificador) como
	 * texto; nula ou vazia vale 0.0.0.
	 */
	static int compararVersoes(String a, String b) {
		String[] pa = a == null || a.isEmpty() ? new String[0] : a.split("\\.");
		String[] pb = b == null || b.isEmpty() ? new String[0] : b.split("\\.");
		// Numeric, not textual: "5.51.0" vs "5.9.3" gives 51 > 9, so the result is positive.
		// Missing or non-numeric parts count as 0.
		for (int i = 0; i < 3; i++) {
			int diferenca = Integer.compare(numero(pa, i), numero(pb, i));
			if (diferenca != 0) {
				return diferenca;
			}
		}
		String qa = pa.length > 3 ? pa[3] : "";
		String qb = pb.length > 3 ? pb[3] : "";
		// Qualifiers compare as text, and the result is reduced to -1, 0 or 1.
		return Integer.signum(qa.compareTo(qb));
	}

	private static int numero(String[] partes, int indice) {
		if (partes.length <= indice) {
			return 0;
		}
		try {
			return Integer.parseInt(partes[indice].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Se há atualização obrigatória pendente para esta versão (API da Velvonor). Consultado uma
	 * vez por sessão; sem resposta, não há.
	 */
	public static synchronized boolean isForceUpdate() {
		if (forceUpdate == null) {
			try {
				// A null answer counts as no pending update.
				forceUpdate = Boolean.TRUE.equals(new VelvonorApi().possuiAtualizacoesPendentesNotificadas());
			} catch (Exception e) {
				log.warn("Não foi possível verificar se há atualização obrigatória: " + e.getMessage());
				// A failure is cached too, so the API is not asked again this session.
				forceUpdate = Boolean.FALSE;
			}
		}
		return forceUpdate;
	}

	/** Onde as tabelas (NCM, CEST, benefícios) são publicadas; no modo suporte, as de teste. */
	public static String getEnderecoServidor() {
		return getServidorTabelas() + (PropertiesHelper.getApiModeSuporte() ? "tabelas-teste/" : "tabelas/");
	}

	/** O servidor das tabelas: o de config.properties tabelas.url (ex.: http://127.0.0.1:8097), senão o publicado. */
	public static String getServidorTabelas() {
		String url = PropertiesHelper.getProperty("tabelas.url");
		// The configured value gets "/ecf/" appended, so it is given without the trailing path.
		return StringUtils.isBlank(url) ? SERVIDOR_TABELAS : url + "/ecf/";
	}

	/** A versão mensal das tabelas no servidor: ano e mês atuais (yy.MM). */
	public static String getVersaoAnoMesTabelaServidor() {
		// Zero-padded month, e.g. "24.05". As a number this keeps months ordered: 24.09 < 24.10.
		return new SimpleDateFormat("yy.MM").format(new Date());
	}

	public static boolean isVersaoAtualizadaParametrosNCM() {
		return isVersaoMensalAtualizada(new ParametroNCMService().getUltimaVersaoParametro());
	}

	public static boolean isVersaoAtualizadaCest() {
		return isVersaoMensalAtualizada(new CESTService().findUltimaVersaoTabela());
	}

	/** A versão importada (yy.MM) não é anterior à do mês atual. */
	static boolean isVersaoMensalAtualizada(String versaoImportada) {
		if (versaoImportada == null) {
			return false;
		}
		try {
			// Numeric comparison: imported "24.03" in month "24.05" is out of date, and "24.05" or
			// later is up to date. Text that is not a number counts as out of date.
			return new BigDecimal(versaoImportada.trim()).compareTo(new BigDecimal(getVersaoAnoMesTabelaServidor())) >= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Os benefícios fiscais vêm em versões sequenciais: está atualizada quando a próxima versão
	 * ainda não existe no servidor. Sem acesso ao servidor, não há o que atualizar.
	 */
	public static boolean isVersaoAtualizadaBeneficioFiscal() {
		// The "init" value from ImportarTabelaBeneficioFiscalCommand counts as out of date without
		// asking the server.
		if ("init".equals(ImportarTabelaBeneficioFiscalCommand.getVersaoTabelaServidor())) {
			return false;
		}
		return !existeNoServidor(ImportarTabelaBeneficioFiscalCommand.getEnderecoBeneficioFiscal());
	}

	/**
	 * A tabela IBPT importada é a do semestre atual na versão mais nova publicada (ex.: 24.1.B);
	 * sem acesso ao servidor, basta ser do semestre atual.
	 */
	public static boolean isVersaoAtualizadaIbpt() {
		String importada = new TabelaIBPTService().findUltimaVersaoTabela();
		if (importada == null) {
			return false;
		}
		VersaoTabelaIBPTEnum encontrada = getVersaoIBPTEncontrada();
		if (encontrada != null) {
			// A plain string comparison against the server's name for the version found.
			return importada.compareTo(ImportarTabelaIbptCommand.getVersaoTabelaServidor(encontrada)) >= 0;
		}
		Date hoje = new Date();
		// Without the server, this falls back to a prefix match on year and semester from
		// DateHelper.
		return importada.startsWith(DateHelper.yearToDateShort(hoje) + "." + DateHelper.semesterToDate(hoje));
	}

	/**
	 * A versão mais nova da tabela IBPT do semestre publicada para o estado da empresa logada;
	 * null se nenhuma for encontrada. Buscada uma vez por sessão.
	 */
	public static synchronized VersaoTabelaIBPTEnum getVersaoIBPTEncontrada() {
		if (!versaoIBPTBuscada) {
			versaoIBPTBuscada = true;
			VersaoTabelaIBPTEnum[] versoes = VersaoTabelaIBPTEnum.values();
			// Walks the enum from its last constant down and stops at the first file that exists,
			// so the enum must be declared oldest first.
			for (int i = versoes.length - 1; i >= 0; i--) {
				if (existeNoServidor(getEnderecoServidor() + ImportarTabelaIbptCommand.getNameFileIBPT(versoes[i]))) {
					versaoIBPTEncontrada = versoes[i];
					break;
				}
			}
		}
		return versaoIBPTEncontrada;
	}

	private static boolean existeNoServidor(String endereco) {
		try {
			HttpURLConnection conexao = (HttpURLConnection) new URL(endereco).openConnection();
			conexao.setRequestMethod("HEAD");
			conexao.setConnectTimeout(TEMPO_LIMITE);
			conexao.setReadTimeout(TEMPO_LIMITE);
			// Only HTTP 200 counts as existing. Any other code, a timeout or an error gives false.
			int codigo = conexao.getResponseCode();
			conexao.disconnect();
			return codigo == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			log.warn("Servidor de tabelas indisponível (" + endereco + "): " + e.getMessage());
			return false;
		}
	}
}
