/*
 * Stand-in for the server of the fiscal tables (updates.example/ecf/tabelas/), which can't be had here. 003's
 * VersaoHelper and ImportarTabelaIbptCommand are pointed at it with the config.properties setting tabelas.url
 * (http://127.0.0.1:<port>). It builds each file, for the UF and version asked, from the tables it ships: ncm.tsv
 * (NCM tree, parameters, IBPT rates) and beneficios-fiscais.tsv. The current version is this machine's month (yy.MM);
 * the IBPT table of a semester is published in one letter a month (A in its first month, F in its last). The folder
 * before the file's own (tabelas/, tabelas-teste/) is not looked at. GET gives the file, HEAD only whether it exists:
 *   .../ncm/NCM-init.sql, .../ncm/NCM-<UF>-<yy.MM>.sql: the NCM tree (all, or the codes whose vigência starts in
 *     that month), each code under its nearest group;
 *   .../ncm/ParametrosNCM-<UF>-<init|yy.MM>.sql: the parameters of each NCM (ICMS, IPI, PIS/COFINS, and the
 *     tributação por NCM listed in Parâmetros de NCM) for every company of the UF, unless it has them; a month's
 *     file brings the codes starting in it and sets the version of the UF's parameters to it;
 *   .../beneficio-fiscal/BeneficioFiscal-<UF>-<init|n>.sql: the UF's benefit codes (all, or those of version n);
 *   .../TabelaIBPTax<UF><yy>.<semester>.<letter>.csv: the IBPT rates of the 8-digit codes, that version.
 * Each SQL line is one statement, as AbstractImportarTabelaAwsCommand runs them; the CFOP and CST of a tributação
 * are looked up by code. Text goes as U&'' escapes, read the same in any charset. A file that does not exist is
 * a 404 HTML page, which the importers take for "not found".
 */
package br.com.velvonor.stubs.servicos;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

public class TabelasFiscais extends ServicoHttp {

	private static final Pattern NCM = Pattern.compile(".*/ncm/NCM-(init|[A-Z]{2}-(\\d{2}\\.\\d{2}))\\.sql");
	private static final Pattern PARAMETROS = Pattern.compile(".*/ncm/ParametrosNCM-([A-Z]{2})-(init|\\d{2}\\.\\d{2})\\.sql");
	private static final Pattern BENEFICIO = Pattern.compile(".*/beneficio-fiscal/BeneficioFiscal-([A-Z]{2})-(init|\\d+)\\.sql");
	private static final Pattern IBPT = Pattern.compile(".*/TabelaIBPTax([A-Z]{2})(\\d{2})\\.([12])\\.([A-F])\\.csv");
	private static final DateTimeFormatter TABELA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final DateTimeFormatter VERSAO = DateTimeFormatter.ofPattern("yy.MM");
	private static final String[] CST_BENEFICIO = { "00", "10", "20", "30", "40", "41", "50", "51", "60", "70", "90" };

	/** Codes in order, so each group comes before what is under it. */
	private final Map<String, String[]> ncms = new TreeMap<>(Tabela.ler("ncm.tsv"));
	private final Map<String, String[]> beneficios = new TreeMap<>(Tabela.ler("beneficios-fiscais.tsv"));

	public TabelasFiscais(int porta) throws IOException {
		super(porta);
	}

	@Override
	protected void atender(HttpExchange exchange) throws IOException {
		String caminho = exchange.getRequestURI().getPath();
		String atual = LocalDate.now().format(VERSAO);
		List<String> linhas = null;
		Matcher m;
		if ((m = NCM.matcher(caminho)).matches()) {
			linhas = ncm(m.group(2), atual);
		} else if ((m = PARAMETROS.matcher(caminho)).matches()) {
			linhas = parametros(m.group(1), m.group(2).equals("init") ? null : m.group(2), atual);
		} else if ((m = BENEFICIO.matcher(caminho)).matches()) {
			linhas = beneficios(m.group(1), m.group(2));
		} else if ((m = IBPT.matcher(caminho)).matches()) {
			linhas = ibpt(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), m.group(4).charAt(0));
		}
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.sendResponseHeaders(linhas == null ? 404 : 200, -1);
			exchange.close();
		} else if (linhas == null) {
			responder(exchange, 404, "text/html; charset=utf-8", "<html><body><h1>404 Not Found</h1>" + caminho + "</body></html>\n");
		} else {
			StringBuilder corpo = new StringBuilder();
			linhas.forEach(linha -> corpo.append(linha).append('\n'));
			responder(exchange, 200, (caminho.endsWith(".csv") ? "text/csv" : "text/plain") + "; charset=utf-8", corpo.toString());
		}
	}

	/** The NCM tree, or with a month only the codes whose vigência starts in it. */
	private List<String> ncm(String mes, String atual) {
		List<String> linhas = new ArrayList<>();
		for (String[] n : ncms.values()) {
			LocalDate vigencia = LocalDate.parse(n[2], TABELA);
			if (mes == null || vigencia.format(VERSAO).equals(mes)) {
				String pai = null;
				for (int tamanho = n[0].length() - 1; tamanho > 1 && pai == null; tamanho--) {
					pai = ncms.containsKey(n[0].substring(0, tamanho)) ? n[0].substring(0, tamanho) : null;
				}
				linhas.add("INSERT INTO ncm (numero, excecao, descricao, aliquota, datavigencia, versao, pai_id) VALUES (" + texto(n[0]) + ", '', "
						+ texto(n[1]) + ", " + (n.length > 3 && !n[3].equals("NT") ? n[3] : "NULL") + ", '" + vigencia + "', " + texto(mes == null ? atual : mes)
						+ ", " + (pai == null ? "NULL" : "(SELECT min(id) FROM ncm WHERE numero = " + texto(pai) + " AND excecao = '')") + ");");
			}
		}
		return linhas;
	}

	/** The parameters of the 8-digit codes for the companies of the UF (all, or those starting in the month). */
	private List<String> parametros(String uf, String mes, String atual) {
		String empresas = " FROM empresa e JOIN municipio m ON m.id = e.municipio_id JOIN estado u ON u.id = m.estado_id WHERE u.sigla = " + texto(uf);
		String versao = texto(mes == null ? atual : mes);
		List<String> linhas = new ArrayList<>();
		for (String[] n : ncms.values()) {
			LocalDate vigencia = LocalDate.parse(n[2], TABELA);
			if (n.length < 13 || mes != null && !vigencia.format(VERSAO).equals(mes)) {
				continue;
			}
			String ncm = texto(n[0]);
			String data = "'" + vigencia + "'";
			String ipi = n[3].equals("NT") ? "0" : n[3];
			String cstIpiEntrada = n[3].equals("NT") ? "03" : ipi.matches("0(\\.0+)?") ? "01" : "00";
			String cstIpiSaida = String.valueOf(Integer.parseInt(cstIpiEntrada) + 50);
			String cstIcms = n[4];
			// the producer of a good under substituição tributária charges it (10); the reseller had it charged (60)
			String cstIcmsProducao = cstIcms.equals("60") ? "10" : cstIcms;
			boolean monofasico = n[6].equals("04");
			String parametro = " FROM parametroncm p JOIN empresa e ON e.id = p.empresa_id JOIN municipio m ON m.id = e.municipio_id JOIN estado u ON u.id = m.estado_id"
					+ " WHERE u.sigla = " + texto(uf) + " AND p.numeroncm = " + ncm + " AND p.excecaoncm = '' AND p.datavigencia = " + data;
			linhas.add("INSERT INTO parametroncm (numeroncm, excecaoncm, datainicial, datavigencia, versao, empresa_id) SELECT " + ncm + ", '', " + data + ", " + data
					+ ", " + versao + ", e.id" + empresas + " AND NOT EXISTS (SELECT 1 FROM parametroncm p WHERE p.empresa_id = e.id AND p.numeroncm = " + ncm
					+ " AND p.excecaoncm = '' AND p.datavigencia = " + data + ");");
			linhas.add("INSERT INTO parametroicms (aliquotaicms, csticmsconsumidorfinal, csticmsvendarevendapr, csticmsvendaprodestabelecimento, csticmsvendaproducaopr,"
					+ " datavigencia, versao, estado_id, ncm_id, parametroncm_id) SELECT " + n[5] + ", " + texto(cstIcms) + ", " + texto(cstIcms) + ", "
					+ texto(cstIcmsProducao) + ", " + texto(cstIcmsProducao) + ", " + data + ", " + versao + ", u.id, (SELECT min(id) FROM ncm WHERE numero = " + ncm
					+ " AND excecao = ''), p.id" + parametro + " AND NOT EXISTS (SELECT 1 FROM parametroicms i WHERE i.parametroncm_id = p.id);");
			linhas.add("INSERT INTO parametroipi (aliquotaipiadvalorem, cstipientrada, cstipisaida, datavigencia, versao, ncm_id, parametroncm_id) SELECT " + ipi + ", "
					+ texto(cstIpiEntrada) + ", " + texto(cstIpiSaida) + ", " + data + ", " + versao + ", (SELECT min(id) FROM ncm WHERE numero = " + ncm
					+ " AND excecao = ''), p.id" + parametro + " AND NOT EXISTS (SELECT 1 FROM parametroipi i WHERE i.parametroncm_id = p.id);");
			// monofásico: the industry pays at its own rates (02), the reseller's sale is at rate zero (04), with no credit on entry (70)
			linhas.add("INSERT INTO parametropiscofins (cstpiscofinscomerciorevenda, cstpiscofinsindustria, cstpiscofinsentradaproduto, cstpiscofinsentradaprodutoindustria,"
					+ " aliquotapismonofasico, aliquotacofinsmonofasico, datavigencia, versao, parametroncm_id) SELECT " + texto(n[6]) + ", "
					+ texto(monofasico ? "02" : n[6]) + ", " + texto(n[6].equals("01") ? "50" : n[6].equals("06") ? "73" : "70") + ", "
					+ texto(n[6].equals("06") ? "73" : "50") + ", " + (monofasico ? n[7] : "NULL") + ", " + (monofasico ? n[8] : "NULL") + ", " + data + ", "
					+ versao + ", p.id" + parametro + " AND NOT EXISTS (SELECT 1 FROM parametropiscofins i WHERE i.parametroncm_id = p.id);");
			linhas.add("INSERT INTO tributacaoporncm (numeroncm, excecaoncm, aliquotaicms, aliquotaipi, aliquotapis, aliquotacofins, aliquotaibpt, atualizarprodutos,"
					+ " editarncm, ignorarcfop, cfop_id, csticmsusual_id, cstipiusual_id, cstpiscofinsusual_id, empresa_id, estado_id) SELECT " + ncm + ", '', " + n[5]
					+ ", " + ipi + ", " + (monofasico ? "0" : n[7]) + ", " + (monofasico ? "0" : n[8]) + ", " + n[9] + " + " + n[11] + " + " + n[12]
					+ ", false, false, false, (SELECT min(id) FROM cfop WHERE codigo = " + texto(cstIcms.equals("60") ? "5405" : "5102") + "), " + cst(cstIcms, "ICMS")
					+ ", " + cst(cstIpiSaida, "IPI") + ", " + cst(n[6], "PIS") + ", e.id, u.id" + empresas
					+ " AND NOT EXISTS (SELECT 1 FROM tributacaoporncm t WHERE t.empresa_id = e.id AND t.numeroncm = " + ncm + " AND t.excecaoncm = '');");
		}
		if (mes != null) {
			linhas.add("UPDATE parametroncm SET versao = " + versao + " WHERE empresa_id IN (SELECT e.id" + empresas + ");");
		}
		return linhas;
	}

	private static String cst(String codigo, String imposto) {
		return "(SELECT min(id) FROM cst WHERE codigo = " + texto(codigo) + " AND imposto = " + texto(imposto) + ")";
	}

	/** The UF's benefit codes, all or those of one version; null when there are none. */
	private List<String> beneficios(String uf, String versao) {
		List<String> linhas = new ArrayList<>();
		for (String[] b : beneficios.values()) {
			if (b[0].startsWith(uf) && (versao.equals("init") || b[5].equals(versao))) {
				StringBuilder colunas = new StringBuilder();
				StringBuilder valores = new StringBuilder();
				for (String cst : CST_BENEFICIO) {
					colunas.append(", csticms").append(cst);
					valores.append(", ").append(b[4].matches("(.*,)?" + cst + "(,.*)?"));
				}
				linhas.add("INSERT INTO parametrobeneficiofiscal (codigo, descricao, datavigencia, datavigenciafinal" + colunas + ", versao, estado_id) VALUES ("
						+ texto(b[0]) + ", " + texto(b[1]) + ", '" + LocalDate.parse(b[2], TABELA) + "', "
						+ (b[3].isEmpty() ? "NULL" : "'" + LocalDate.parse(b[3], TABELA) + "'") + valores + ", " + texto(b[5])
						+ ", (SELECT min(id) FROM estado WHERE sigla = " + texto(uf) + "));");
			}
		}
		return linhas.isEmpty() ? null : linhas;
	}

	/** The IBPT file of a semester's letter; null for a letter not published yet (one a month). */
	private List<String> ibpt(String uf, int ano, int semestre, char letra) {
		LocalDate hoje = LocalDate.now();
		int publicadas = (hoje.getYear() % 100 - ano) * 2 + (hoje.getMonthValue() > 6 ? 2 : 1) - semestre;
		if (publicadas < 0 || publicadas == 0 && letra - 'A' > (hoje.getMonthValue() - 1) % 6) {
			return null;
		}
		LocalDate inicio = LocalDate.of(2000 + ano, (semestre - 1) * 6 + letra - 'A' + 1, 1);
		LocalDate fim = LocalDate.of(2000 + ano, semestre * 6, 1).plusMonths(1).minusDays(1);
		String versao = ano + "." + semestre + "." + letra;
		List<String> linhas = new ArrayList<>();
		linhas.add("codigo;ex;tipo;descricao;nacionalfederal;importadosfederal;estadual;municipal;vigenciainicio;vigenciafim;chave;versao;fonte");
		for (String[] n : ncms.values()) {
			if (n.length >= 13) {
				linhas.add(String.join(";", n[0], "", "0", n[1].replace(';', ','), n[9], n[10], n[11], n[12], inicio.format(TABELA), fim.format(TABELA),
						Integer.toHexString((uf + versao).hashCode()).toUpperCase(), versao, "IBPT"));
			}
		}
		return linhas;
	}

	/** An SQL string literal in ASCII: other characters (and ? and #, which the JPA provider would take for parameters) as U&'' escapes. */
	static String texto(String valor) {
		StringBuilder ascii = new StringBuilder();
		boolean escapes = false;
		for (char c : valor.toCharArray()) {
			if (c == '\'') {
				ascii.append("''");
			} else if (c < 128 && c != '\\' && c != '?' && c != '#') {
				ascii.append(c);
			} else {
				ascii.append(String.format("\\%04X", (int) c));
				escapes = true;
			}
		}
		return (escapes ? "U&'" : "'") + ascii + "'";
	}
}
