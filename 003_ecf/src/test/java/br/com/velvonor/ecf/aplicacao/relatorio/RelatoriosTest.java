package br.com.velvonor.ecf.aplicacao.relatorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jasperreports.components.list.ListComponent;
import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRComponentElement;
import net.sf.jasperreports.engine.JRDataset;
import net.sf.jasperreports.engine.JRDatasetRun;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRElementGroup;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.apache.commons.beanutils.PropertyUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

import br.com.velvonor.ecf.aplicacao.commands.GerarEtiquetaPedido;
import br.com.velvonor.ecf.aplicacao.commands.ImpressaoEtiquetaCommand;
import br.com.velvonor.ecf.aplicacao.commands.GerarEtiquetaVaziaOrdemServico;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoImpressaoViewModel;
import br.com.velvonor.ecf.dbupdater.service.impl.LiquibaseDbChangelogImpl;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ImpressaoEtiquetaEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoEtiqueta;

/**
 * Fills every report template of the bundle's reports/ folder the way JasperReportsGenerator does: the compiled
 * .jasper from the class path, the .jrxml compiled on the spot; a template with a query against a database built by
 * the changelog of the dbupdater bundle alone (the schema of unit gtech) and seeded with a row per table, a bean
 * report with one object of the class its callers hand in, after checking its fields against that class. Any
 * failure fails the test. The PostgreSQL on 127.0.0.1:5432 (user and password postgres, or -Ddb.usuario /
 * -Ddb.senha).
 */
public class RelatoriosTest {

	private static final String SERVIDOR = "jdbc:postgresql://127.0.0.1:5432/";
	/**
	 * The process id in the name keeps concurrent runs on the same server apart. DROP IF EXISTS
	 * clears what a failed run under the same id left behind.
	 */
	private static final String BANCO = "ecf_teste_relatorios_" + ProcessHandle.current().pid();
	private static final String USUARIO = System.getProperty("db.usuario", "postgres");
	private static final String SENHA = System.getProperty("db.senha", "postgres");

	private static final LocalDate HOJE = LocalDate.now();

	private static Connection conexao;

	/** The bean reports and the class of the objects their callers hand in (VelvonorReportCommand, JasperReportsGenerator). */
	private static final Map<String, Class<?>> BEANS = new HashMap<>();

	static {
		bean(AuxiliarVenda.class, Relatorios.RELATORIO_GERENCIAL_80MM);
		bean(GrupoImpressaoViewModel.Item.class, Relatorios.COMPROVANTE_PEDIDO_DELIVERY_80MM, Relatorios.COMPROVANTE_PEDIDO_DELIVERY_58MM, Relatorios.COMPROVANTE_PEDIDO_80MM,
				Relatorios.COMPROVANTE_PEDIDO_58MM, Relatorios.COMPROVANTE_SENHA_80MM, Relatorios.COMPROVANTE_SENHA_58MM);
		bean(MovimentacaoCreditoEntrada.class, Relatorios.VALE_PRESENTE_80MM, Relatorios.VALE_PRESENTE_58MM, Relatorios.RELATORIO_VALE_CLIENTE);
		bean(ContaPagarReceber.class, Relatorios.EXTRATO_DE_CONTAS_80MM, Relatorios.EXTRATO_CONTA);
		bean(MovimentacaoCaixa.class, RelatoriosEnum.COMPROVANTE_SANGRIA_IMPFIS.getCaminhoRelatorio(), RelatoriosEnum.COMPROVANTE_SANGRIA_58_IMPFIS.getCaminhoRelatorio(),
				RelatoriosEnum.COMPROVANTE_SUPRIMENTO_IMPFIS.getCaminhoRelatorio(), RelatoriosEnum.COMPROVANTE_SUPRIMENTO_58_IMPFIS.getCaminhoRelatorio());
		bean(OrdemServico.class, Relatorios.RELATORIO_ETIQUETA_ORDEM, Relatorios.RELATORIO_ETIQUETA_ORDEM_SERVICO2_2X3_2);
		bean(GerarEtiquetaVaziaOrdemServico.class, Relatorios.RELATORIO_ETIQUETA_ORDEM_SERVICO3_8X2_1);
		bean(GerarEtiquetaPedido.class, Relatorios.RELATORIO_ETIQUETA_PEDIDO_10X6_5);
		bean(NotaFiscal.class, RelatoriosEnum.DANFE.getCaminhoRelatorio());
		// BackupHelper hands DACTE the CT-e itself; DacteCommand fills it from the database.
		bean(Cte.class, RelatoriosEnum.DACTE.getCaminhoRelatorio());
		// ImpressaoEtiquetaCommand hands the label chosen in its dialog the dialog's label lines
		for (ImpressaoEtiquetaEnum tipo : ImpressaoEtiquetaEnum.values()) {
			bean(ProdutoEtiqueta.class, ImpressaoEtiquetaCommand.getRelatorio(tipo).getCaminhoRelatorio());
		}
	}

	private static void bean(Class<?> classe, String... caminhos) {
		for (String caminho : caminhos) {
			BEANS.put(new File(caminho).getName(), classe);
		}
	}

	@BeforeClass
	public static void prepararBanco() throws Exception {
		// The work goes through the postgres database because PostgreSQL cannot create or drop a
		// database over a connection to that same database.
		try (Connection c = DriverManager.getConnection(SERVIDOR + "postgres", USUARIO, SENHA); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + BANCO);
			st.execute("CREATE DATABASE " + BANCO);
		}
		new LiquibaseDbChangelogImpl().createUpdater(SERVIDOR + BANCO, USUARIO, SENHA, org.postgresql.Driver.class.getName(), bundle()).migrate();
		conexao = DriverManager.getConnection(SERVIDOR + BANCO, USUARIO, SENHA);
		semear();
	}

	/**
	 * One row in every table the changelog creates: id 1 and every column a value of its type (foreign keys 1 too,
	 * so the reports' joins find each other, but none to its own table, which would make each row its own reversal),
	 * dated today, with the triggers and foreign-key checks off while it is written.
	 */
	private static void semear() throws SQLException {
		Map<String, List<String[]>> colunas = new LinkedHashMap<>();
		// Views are left out because only BASE TABLE rows are taken. Liquibase's own
		// databasechangelog tables are left out too. Rows come back in ordinal order, so the names
		// and the bound values line up.
		try (Statement st = conexao.createStatement();
				ResultSet rs = st.executeQuery("SELECT c.table_schema, c.table_name, c.column_name, c.data_type, EXISTS (SELECT 1 FROM pg_constraint k"
						+ " WHERE k.contype = 'f' AND k.conrelid = k.confrelid AND k.conrelid = format('%I.%I', c.table_schema, c.table_name)::regclass"
						+ " AND c.ordinal_position = ANY (k.conkey)) FROM information_schema.columns c"
						+ " JOIN information_schema.tables t ON t.table_schema = c.table_schema AND t.table_name = c.table_name AND t.table_type = 'BASE TABLE'"
						+ " WHERE c.table_schema IN ('public', 'ecf', 'notafiscal', 'cte', 'manifesto') AND c.table_name NOT LIKE 'databasechangelog%'"
						+ " ORDER BY c.table_schema, c.table_name, c.ordinal_position")) {
			while (rs.next()) {
				// A column that is a foreign key to its own table gets the empty type, which
				// valorDoTipo turns into null. A key to itself with value 1 would make each seeded
				// row point at itself.
				colunas.computeIfAbsent(rs.getString(1) + "." + rs.getString(2), k -> new ArrayList<>()).add(new String[] { rs.getString(3), rs.getBoolean(5) ? "" : rs.getString(4) });
			}
		}
		try (Statement st = conexao.createStatement()) {
			// In replica mode PostgreSQL fires no ordinary triggers, and foreign keys are checked
			// by triggers. So rows can be written in any table order and with keys to rows that do
			// not exist. It is reset to DEFAULT once every table is written.
			st.execute("SET session_replication_role = replica");
		}
		for (Map.Entry<String, List<String[]>> tabela : colunas.entrySet()) {
			StringBuilder nomes = new StringBuilder();
			StringBuilder marcas = new StringBuilder();
			for (String[] coluna : tabela.getValue()) {
				// Column names are quoted so that one spelled like a reserved word still parses.
				nomes.append(nomes.length() == 0 ? "" : ", ").append('"').append(coluna[0]).append('"');
				marcas.append(marcas.length() == 0 ? "?" : ", ?");
			}
			// ON CONFLICT DO NOTHING keeps a row the changelog already inserted under the same
			// key, instead of failing the whole seeding.
			try (PreparedStatement ps = conexao.prepareStatement("INSERT INTO " + tabela.getKey() + " (" + nomes + ") VALUES (" + marcas + ") ON CONFLICT DO NOTHING")) {
				int i = 1;
				for (String[] coluna : tabela.getValue()) {
					ps.setObject(i++, valorDoTipo(coluna[0], coluna[1]));
				}
				ps.executeUpdate();
			}
		}
		try (Statement st = conexao.createStatement()) {
			st.execute("SET session_replication_role = DEFAULT");
		}
	}

	/**
	 * The column's value; none for a key to its own table, false for a flag but ativo, the authorized return codes of
	 * SEFAZ and SAT that the fiscal reports select.
	 */
	private static Object valorDoTipo(String coluna, String tipo) {
		// These are checked before the type switch, so they win over the default "1" of a text
		// column.
		if (coluna.equals("codigoretorno") || coluna.equals("codigoretornosat")) {
			return coluna.equals("codigoretorno") ? "100" : "06000";
		}
		switch (tipo) {
		case "":
			return null;
		case "smallint":
			return (short) 1;
		case "integer":
			return 1;
		case "bigint":
			return 1L;
		case "numeric":
			return BigDecimal.ONE;
		case "double precision":
			return 1d;
		case "real":
			return 1f;
		case "boolean":
			// Only ativo is true. Every other flag is false.
			return coluna.equals("ativo");
		case "date":
			return java.sql.Date.valueOf(HOJE);
		case "time without time zone":
			return java.sql.Time.valueOf("12:00:00");
		case "timestamp without time zone":
		case "timestamp with time zone":
			// Both timestamp kinds get midnight of today, which lies between the period bounds
			// parametros builds.
			return java.sql.Timestamp.valueOf(HOJE.atStartOfDay());
		case "bytea":
			return new byte[] { 1 };
		default:
			// Text and every type not listed above get "1".
			return "1";
		}
	}

	@AfterClass
	public static void fechar() throws SQLException {
		// conexao is null when prepararBanco failed before connecting.
		if (conexao != null) {
			conexao.close();
		}
		// The connection to BANCO is closed first, because a database cannot be dropped while a
		// session uses it.
		try (Connection c = DriverManager.getConnection(SERVIDOR + "postgres", USUARIO, SENHA); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + BANCO);
		}
	}

	/** The changelog's bundle for OSGiResourceAccessor, which reads through the bundle's class loader. */
	private static Bundle bundle() {
		ClassLoader carregador = RelatoriosTest.class.getClassLoader();
		// Every method but getClassLoader answers null.
		BundleWiring wiring = (BundleWiring) Proxy.newProxyInstance(carregador, new Class<?>[] { BundleWiring.class },
				(proxy, metodo, args) -> metodo.getName().equals("getClassLoader") ? carregador : null);
		// adapt answers the wiring whatever class is asked for, and every other method answers
		// null.
		return (Bundle) Proxy.newProxyInstance(carregador, new Class<?>[] { Bundle.class },
				(proxy, metodo, args) -> metodo.getName().equals("adapt") ? wiring : null);
	}

	@Test
	public void todosOsRelatoriosDoBundleSaoPreenchidos() throws Exception {
		Set<String> nomes = nomesDoCodigo();
		// Resolving the folder as a File works only when the resources lie in a directory, not in
		// a jar.
		File pasta = new File(getClass().getClassLoader().getResource("reports/").toURI());
		List<String> erros = new ArrayList<>();
		int preenchidos = 0;
		for (File arquivo : pasta.listFiles()) {
			String nome = arquivo.getName();
			// Subfolders such as sqls/ and every other kind of file are skipped.
			if (!arquivo.isFile() || !(nome.endsWith(".jasper") || nome.endsWith(".jrxml"))) {
				continue;
			}
			if (!nomes.contains(nome)) {
				erros.add(nome + ": nenhuma constante de Relatorios ou RelatoriosEnum o nomeia");
				continue;
			}
			try {
				JasperReport relatorio = nome.endsWith(".jasper") ? (JasperReport) JRLoader.loadObject(arquivo)
						: JasperCompileManager.compileReport(JRXmlLoader.load(arquivo));
				Class<?> classe = BEANS.get(nome);
				// Without a query and without a bean class there is nothing to fill the report
				// from.
				if (classe == null && relatorio.getQuery() == null) {
					erros.add(nome + ": sem consulta e sem a classe dos objetos que o código lhe passa");
					continue;
				}
				if (relatorio.getQuery() != null) {
					// colunas is shared and static, so it is cleared to hold only this report's
					// query columns.
					colunas.clear();
					JasperFillManager.fillReport(relatorio, parametros(relatorio, nome), (Connection) espiao(conexao, Connection.class));
					erros.addAll(colunasAusentes(relatorio, nome));
				}
				if (classe != null) {
					erros.addAll(camposAusentes(relatorio, classe, nome));
					// A single object gives one detail row.
					JRBeanCollectionDataSource objetos = new JRBeanCollectionDataSource(Arrays.asList(instancia(relatorio, classe)));
					if (nome.equals("DANFE.jasper")) {
						// generateReportNFe, as VelvonorReportCommand prints the DANFE
						new CustomNFeFiller(DefaultJasperReportsContext.getInstance(), relatorio).fill(parametros(relatorio, nome), objetos);
					} else {
						JasperFillManager.fillReport(relatorio, parametros(relatorio, nome), objetos);
					}
				}
				preenchidos++;
			} catch (Exception e) {
				SQLException sql = sqlException(e);
				// Only the first line of the SQL error is kept. PostgreSQL adds lines such as the
				// position after it.
				erros.add(nome + ": " + (sql != null ? sql.getMessage().split("\n")[0] : String.valueOf(e)));
			}
		}
		assertTrue(erros.size() + " relatórios falham:\n" + String.join("\n", erros), erros.isEmpty());
		// Fewer than 301 filled reports counts as a folder that was not found or not read.
		assertTrue("nenhum relatório em reports/", preenchidos > 300);
	}

	@Test
	public void cadaModeloDeEtiquetaTemSeuRelatorio() {
		for (ImpressaoEtiquetaEnum tipo : ImpressaoEtiquetaEnum.values()) {
			// getResource returns null when a label type's template path names no resource.
			assertNotNull(tipo.name(), getClass().getResource(ImpressaoEtiquetaCommand.getRelatorio(tipo).getCaminhoRelatorio()));
		}
	}

	@Test
	public void resumoDeVendasContaCadaVendaNaSuaOrigemEFormaDePagamento() throws Exception {
		// caixa 913 of company 3 (out of the other tests' rows): three auxiliares de venda paid in cash as FormaPagamentoViewModel records
		// them (6,00, 14,50 and 23,00 paid with 30,00: the form's value less its troco; the caixa's entries and the troco's exit, linked
		// by the conta received), one paid 25,00 by cartão de débito and 15,00 by PIX (no caixa movement) and a cancelled one
		String hoje = "'" + HOJE + " 12:00:00'";
		try (Statement st = conexao.createStatement()) {
			// without the triggers and key checks (there is no company 3)
			st.execute("set session_replication_role = replica; insert into caixa (id, empresa_id, dataabertura) values (913, 3, '" + HOJE + " 08:00')");
			st.execute("insert into ecf.auxiliarvenda (id, empresa_id, caixaaberto_id, datavenda, valor, troco, cancelada) values (901, 3, 913, " + hoje + ", 6, 0, false), "
					+ "(902, 3, 913, " + hoje + ", 14.50, 0, false), (903, 3, 913, " + hoje + ", 23, 7, false), (904, 3, 913, " + hoje + ", 40, 0, false), (905, 3, 913, " + hoje + ", 9, 0, true)");
			st.execute("insert into ecf.formapagamentoauxiliarvenda (id, auxiliarvenda_id, forma, valorpago, troco, valor) values (901, 901, 'DINHEIRO', 6, 0, 6), "
					+ "(902, 902, 'DINHEIRO', 14.50, 0, 14.50), (903, 903, 'DINHEIRO', 30, 7, 23), (904, 904, 'CARTAODEBITO', 25, 0, 25), (905, 904, 'PIX', 15, 0, 15), (906, 905, 'DINHEIRO', 9, 0, 9)");
			st.execute("insert into contapagarreceber (id, auxiliarvenda_id, valorpago, troco) values (901, 901, 6, 0), (902, 902, 14.50, 0), (903, 903, 30, 7)");
			st.execute("insert into movimentacaocaixa (id, caixa_id, contapagarreceber_id, status, tipomovimentacao, formapagamento, valor, datamovimentacao) values "
					+ "(901, 913, 901, 'V', 'E', 'DINHEIRO', 6, " + hoje + "), (902, 913, 902, 'V', 'E', 'DINHEIRO', 14.50, " + hoje + "), "
					+ "(903, 913, 903, 'V', 'E', 'DINHEIRO', 30, " + hoje + "), (904, 913, 903, 'TR', 'S', 'DINHEIRO', 7, " + hoje + "); set session_replication_role = default");
		}
		// the parameters as ShowResumoDeVendasCommand gives them for today's period and for caixa 913 chosen, the sql as the template's query runs it
		for (String arquivo : Arrays.asList("resumoVendasPeriodo.sql", "resumoVendas.sql")) {
			// $P{...} becomes a bind marker, while $P!{...} is pasted into the text, as Jasper
			// treats the two forms.
			String sql = new String(getClass().getClassLoader().getResourceAsStream("reports/sqls/" + arquivo).readAllBytes(), StandardCharsets.UTF_8).replace("$P{EMPRESA}", "?")
					.replace("$P{listaCaixas}", "?").replace("$P!{DATA_INICIAL}", "'" + HOJE + " 00:00:00'").replace("$P!{DATA_FINAL}", "'" + HOJE + " 23:59:59'");
			List<String> linhas = new ArrayList<>();
			try (PreparedStatement ps = conexao.prepareStatement(sql)) {
				ps.setLong(1, 3L);
				// A second ? means the text has the caixa list. Otherwise only the company is
				// bound.
				if (sql.indexOf('?') != sql.lastIndexOf('?')) {
					ps.setString(2, "913");
				}
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					// setScale(2) prints 43.5 as 43.50. It throws if a value has more than two
					// decimals.
					linhas.add(rs.getString("origem") + " " + rs.getString("forma") + " " + rs.getLong("quantidade") + " " + rs.getBigDecimal("valor").setScale(2));
				}
			}
			// The cash total is 6 + 14.50 + (30 - 7) = 43.50 over 3 sales. Sale 904 counts once
			// under each of its two forms. Cancelled sale 905 is not counted.
			assertEquals(arquivo, Arrays.asList("Auxiliar de venda CARTAODEBITO 1 25.00", "Auxiliar de venda DINHEIRO 3 43.50", "Auxiliar de venda PIX 1 15.00"), linhas);
		}
	}

	@Test
	public void vendasPorFormaDePagamentoDeHojeTrazemAVendaFeitaAgora() throws Exception {
		try (Statement st = conexao.createStatement()) {
			// Company 1 matches the value parametros gives every Long parameter. localtimestamp
			// puts the sale within today.
			st.execute("insert into ecf.auxiliarvenda (id, empresa_id, datavenda, valor) values (911, 1, localtimestamp, 25)");
			st.execute("insert into ecf.formapagamentoauxiliarvenda (id, auxiliarvenda_id, forma, valor) values (911, 911, 'CARTAODEBITO', 25)");
		}
		// the period today–today as ShowVendasFormaPagamentoCommand passes the dialog's days, every document and form
		JasperReport relatorio = (JasperReport) JRLoader.loadObject(getClass().getClassLoader().getResource("reports/relatorioVendasFormaPagamento.jasper"));
		Map<String, Object> valores = parametros(relatorio, "relatorioVendasFormaPagamento.jasper");
		// A null filter takes every document and form.
		Arrays.asList("funcionario", "cliente", "maquina", "bandeira", "formas").forEach(p -> valores.put(p, null));
		valores.put("dataInicial", new Date());
		valores.put("dataFinal", new Date());
		List<String> linhas = linhas(JasperFillManager.fillReport(relatorio, valores, conexao));
		assertTrue(String.join("\n", linhas), linhas.stream().anyMatch(l -> l.startsWith("Auxiliar de venda 911 ")));
	}

	@Test
	public void resumoDeCartoesDeUmCaixaAbertoEFechadoNoMesmoDia() throws Exception {
		try (Statement st = conexao.createStatement()) {
			// of company 2, out of the other tests' totals, without the triggers (they give the caixa its operator under the seeded id 1)
			st.execute("set session_replication_role = replica; insert into caixa (id, empresa_id, dataabertura, datafechamento) values (912, 2, '" + HOJE + " 08:00', '"
					+ HOJE + " 18:00'); set session_replication_role = default");
			st.execute("insert into movimentacaocaixa (id, caixa_id, status, tipomovimentacao, formapagamento, valor, datamovimentacao) values "
					+ "(912, 912, 'V', 'E', 'CARTAODEBITO', 25, '" + HOJE + " 10:00')");
		}
		JasperReport relatorio = JasperCompileManager.compileReport(getClass().getClassLoader().getResourceAsStream("reports/resumoDeCartoes-IMPFIS.jrxml"));
		Map<String, Object> valores = new HashMap<>();
		valores.put("empresa", 2L);
		valores.put("caixas", "912");
		// The pt-BR locale prints 25,00 with a decimal comma, as the expected line has it.
		valores.put(JRParameter.REPORT_LOCALE, new Locale("pt", "BR"));
		// ShowResumoCartoesCommand(caixa): the caixa's opening and closing instants
		valores.put("dataInicial", java.sql.Timestamp.valueOf(HOJE.atTime(8, 0)));
		valores.put("dataFinal", java.sql.Timestamp.valueOf(HOJE.atTime(18, 0)));
		assertEquals(Arrays.asList("CARTAODEBITO 1 25,00"), linhasCom(JasperFillManager.fillReport(relatorio, valores, conexao), "CARTAO"));
		// the caixa chosen in the dialog, which clears the period
		valores.put("dataInicial", null);
		valores.put("dataFinal", null);
		assertEquals(Arrays.asList("CARTAODEBITO 1 25,00"), linhasCom(JasperFillManager.fillReport(relatorio, valores, conexao), "CARTAO"));
	}

	/** The printed lines: the texts of each page at the same height, left to right. */
	private static List<String> linhas(JasperPrint impresso) {
		List<String> linhas = new ArrayList<>();
		for (JRPrintPage pagina : impresso.getPages()) {
			Map<Integer, String> porAltura = new TreeMap<>();
			// Texts are sorted by x and then merged per y, so each line reads left to right. The
			// TreeMap orders lines top to bottom. Texts whose y differs by even one point fall on
			// separate lines.
			pagina.getElements().stream().filter(e -> e instanceof JRPrintText).sorted((a, b) -> a.getX() - b.getX())
					.forEach(e -> porAltura.merge(e.getY(), String.valueOf(((JRPrintText) e).getFullText()), (a, b) -> a + " " + b));
			linhas.addAll(porAltura.values());
		}
		return linhas;
	}

	private static List<String> linhasCom(JasperPrint impresso, String texto) {
		List<String> linhas = linhas(impresso);
		// Only lines containing the text are kept.
		linhas.removeIf(l -> !l.contains(texto));
		return linhas;
	}

	/** The columns (label, JDBC type) of the last query the filler ran through espiao. */
	private static final Map<String, Integer> colunas = new HashMap<>();

	/**
	 * The object behind an interface that records the columns of each query run through it (the connection hands
	 * out statements that do the same), so a report's fields are checked against its columns even with no row.
	 */
	private static Object espiao(Object alvo, Class<?> tipo) {
		return Proxy.newProxyInstance(RelatoriosTest.class.getClassLoader(), new Class<?>[] { tipo }, (proxy, metodo, args) -> {
			Object resultado;
			try {
				resultado = metodo.invoke(alvo, args);
			} catch (InvocationTargetException e) {
				// The target's own exception is rethrown unwrapped, so sqlException still finds
				// the SQLException in the cause chain.
				throw e.getCause();
			}
			if (resultado instanceof PreparedStatement) {
				// Statements the connection prepares are wrapped in turn, so the ResultSet they
				// return passes through this handler.
				return espiao(resultado, PreparedStatement.class);
			}
			if (resultado instanceof ResultSet) {
				ResultSetMetaData dados = ((ResultSet) resultado).getMetaData();
				for (int i = 1; i <= dados.getColumnCount(); i++) {
					// Labels are lower-cased here and field names are lower-cased in
					// colunasAusentes, so a field matches regardless of case. The metadata is read
					// when the ResultSet is returned, so the columns are known even when the query
					// yields no row.
					colunas.put(dados.getColumnLabel(i).toLowerCase(), dados.getColumnType(i));
				}
			}
			return resultado;
		});
	}

	/** The fields of a query report that its query gives no column for, or a column the field's class cannot read. */
	private static List<String> colunasAusentes(JasperReport relatorio, String nome) {
		List<String> ausentes = new ArrayList<>();
		// A report without fields returns null from getFields.
		for (JRField campo : relatorio.getFields() == null ? new JRField[0] : relatorio.getFields()) {
			Integer tipo = colunas.get(campo.getName().toLowerCase());
			Class<?> classe = campo.getValueClass();
			boolean numero = Arrays.asList(Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.REAL, Types.FLOAT, Types.DOUBLE, Types.NUMERIC,
					Types.DECIMAL).contains(tipo);
			boolean data = Arrays.asList(Types.DATE, Types.TIME, Types.TIMESTAMP, Types.TIMESTAMP_WITH_TIMEZONE).contains(tipo);
			if (tipo == null) {
				ausentes.add(nome + ": a consulta não dá a coluna do campo " + campo.getName());
			} else if (Number.class.isAssignableFrom(classe) && !numero || Date.class.isAssignableFrom(classe) && !data
					|| classe == Boolean.class && tipo != Types.BIT && tipo != Types.BOOLEAN) {
				ausentes.add(nome + ": a coluna " + campo.getName() + " (tipo JDBC " + tipo + ") não se lê como " + campo.getValueClassName());
			}
		}
		return ausentes;
	}

	/**
	 * The fields of the report (and of each list it fills from a collection field) that the bean class has no readable
	 * property for, or whose property's type the field's class does not hold.
	 */
	private static List<String> camposAusentes(JasperReport relatorio, Class<?> classe, String nome) throws Exception {
		List<String> ausentes = new ArrayList<>();
		verificarCampos(relatorio.getMainDataset(), classe, nome, ausentes);
		for (JRDatasetRun execucao : execucoesDeLista(relatorio)) {
			// Only the first $F{...} of the data source expression is taken, for example itens in
			// new JRBeanCollectionDataSource($F{itens}).
			Matcher campo = Pattern.compile("\\$F\\{([^}]+)}").matcher(execucao.getDataSourceExpression().getText());
			Type tipo = campo.find() ? tipoDoCaminho(classe, campo.group(1)) : null;
			if (!(tipo instanceof ParameterizedType)) {
				ausentes.add(nome + ": a lista " + execucao.getDatasetName() + " não vem de uma coleção de " + classe.getSimpleName());
				continue;
			}
			// The first type argument is the element class, for example Item for List<Item>.
			Class<?> elemento = (Class<?>) ((ParameterizedType) tipo).getActualTypeArguments()[0];
			for (JRDataset conjunto : relatorio.getDatasets()) {
				if (conjunto.getName().equals(execucao.getDatasetName())) {
					verificarCampos(conjunto, elemento, nome, ausentes);
				}
			}
		}
		return ausentes;
	}

	private static void verificarCampos(JRDataset conjunto, Class<?> classe, String nome, List<String> ausentes) throws Exception {
		for (JRField campo : conjunto.getFields()) {
			Type tipo = tipoDoCaminho(classe, campo.getName());
			if (tipo == null) {
				ausentes.add(nome + ": " + classe.getSimpleName() + " não tem a propriedade " + campo.getName());
			} else if (!campo.getValueClass().isAssignableFrom(MethodType.methodType(bruto(tipo)).wrap().returnType())) {
				ausentes.add(nome + ": " + classe.getSimpleName() + "." + campo.getName() + " é " + bruto(tipo).getSimpleName() + ", o campo " + campo.getValueClassName());
			}
		}
	}

	/** The type of the property path a.b.c read from the class, as commons-beanutils reads it; null where a step is missing. */
	private static Type tipoDoCaminho(Class<?> classe, String caminho) throws Exception {
		Type tipo = classe;
		for (String parte : caminho.split("\\.")) {
			Type proximo = null;
			// A later descriptor with the same name overrides an earlier one. A property without a
			// getter counts as missing.
			for (PropertyDescriptor propriedade : Introspector.getBeanInfo(bruto(tipo)).getPropertyDescriptors()) {
				if (propriedade.getName().equals(parte) && propriedade.getReadMethod() != null) {
					proximo = propriedade.getReadMethod().getGenericReturnType();
				}
			}
			if (proximo == null) {
				return null;
			}
			tipo = proximo;
		}
		return tipo;
	}

	private static Class<?> bruto(Type tipo) {
		// A type variable, wildcard or array type counts as Object.
		return tipo instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) tipo).getRawType() : tipo instanceof Class ? (Class<?>) tipo : Object.class;
	}

	/** The dataset runs of the report's list components. */
	private static List<JRDatasetRun> execucoesDeLista(JasperReport relatorio) {
		List<JRDatasetRun> execucoes = new ArrayList<>();
		List<JRElement> elementos = new ArrayList<>();
		for (JRBand banda : relatorio.getAllBands()) {
			elementos.addAll(Arrays.asList(banda.getElements()));
		}
		// The list grows while it is walked. An index loop reaches the elements of nested groups
		// such as frames, where a for-each loop would throw ConcurrentModificationException.
		for (int i = 0; i < elementos.size(); i++) {
			JRElement elemento = elementos.get(i);
			if (elemento instanceof JRElementGroup) {
				elementos.addAll(Arrays.asList(((JRElementGroup) elemento).getElements()));
			}
			if (elemento instanceof JRComponentElement && ((JRComponentElement) elemento).getComponent() instanceof ListComponent) {
				execucoes.add(((ListComponent) ((JRComponentElement) elemento).getComponent()).getDatasetRun());
			}
		}
		return execucoes;
	}

	/** One object of the class, its collections that feed the report's lists holding one object of their element class. */
	@SuppressWarnings("unchecked")
	private static Object instancia(JasperReport relatorio, Class<?> classe) throws Exception {
		Object objeto = novo(classe);
		for (JRDatasetRun execucao : execucoesDeLista(relatorio)) {
			Matcher campo = Pattern.compile("\\$F\\{([^}]+)}").matcher(execucao.getDataSourceExpression().getText());
			if (campo.find() && tipoDoCaminho(classe, campo.group(1)) instanceof ParameterizedType) {
				// A null collection property gets nothing added, and its list is then filled
				// empty.
				Object colecao = PropertyUtils.getProperty(objeto, campo.group(1));
				if (colecao instanceof Collection) {
					((Collection<Object>) colecao).add(novo((Class<?>) ((ParameterizedType) tipoDoCaminho(classe, campo.group(1))).getActualTypeArguments()[0]));
				}
			}
		}
		return objeto;
	}

	/** The class's constructor with the fewest arguments, called with zero, false or null for each. */
	private static Object novo(Class<?> classe) throws Exception {
		// Only public constructors are considered. With none, get() throws NoSuchElementException.
		Constructor<?> construtor = Arrays.stream(classe.getConstructors()).min((a, b) -> a.getParameterCount() - b.getParameterCount()).get();
		Object[] argumentos = new Object[construtor.getParameterCount()];
		for (int i = 0; i < argumentos.length; i++) {
			Class<?> tipo = construtor.getParameterTypes()[i];
			// An element of a fresh one-slot primitive array is that type's zero: 0, 0.0, false or
			// '\0'.
			argumentos[i] = tipo.isPrimitive() ? Array.get(Array.newInstance(tipo, 1), 0) : null;
		}
		return construtor.newInstance(argumentos);
	}

	/** The file names the code loads: Relatorios' constants and RelatoriosEnum's paths. */
	private static Set<String> nomesDoCodigo() throws IllegalAccessException {
		Set<String> nomes = new HashSet<>();
		for (Field campo : Relatorios.class.getFields()) {
			// Only public static String fields are read, and get(null) reads their static value.
			if (Modifier.isStatic(campo.getModifiers()) && campo.getType() == String.class) {
				nomes.add(new File((String) campo.get(null)).getName());
			}
		}
		for (RelatoriosEnum relatorio : RelatoriosEnum.values()) {
			nomes.add(new File(relatorio.getCaminhoRelatorio()).getName());
		}
		return nomes;
	}

	/**
	 * A value of its class for each parameter the caller passes (the ones without a default); the callers' sql
	 * parameter is the reports/sqls file they read.
	 */
	private Map<String, Object> parametros(JasperReport relatorio, String nome) throws Exception {
		Map<String, Object> valores = new HashMap<>();
		for (JRParameter p : relatorio.getParameters()) {
			// System parameters and those with a default expression are left to the report.
			if (p.isSystemDefined() || p.getDefaultValueExpression() != null) {
				continue;
			}
			Class<?> classe = p.getValueClass();
			Object valor = null;
			if (p.getName().equals("sql")) {
				// relatorioProdutosVendidos templates get relatorio_produtos_vendidos.sql. Names
				// containing Periodo get resumoVendasPeriodo.sql, and all others get
				// resumoVendas.sql.
				String sql = nome.startsWith("relatorioProdutosVendidos") ? "relatorio_produtos_vendidos.sql"
						: nome.contains("Periodo") ? "resumoVendasPeriodo.sql" : "resumoVendas.sql";
				valor = new String(Files.readAllBytes(new File(new File(getClass().getClassLoader().getResource("reports/sqls/").toURI()), sql).toPath()),
						StandardCharsets.UTF_8);
			} else if (classe == String.class) {
				// A DATA string gets today in ISO form with a time, as the queries compare it with
				// timestamps. A periodo string gets dd/MM/yyyy with a time. Any other string gets
				// "1", matching the seeded ids.
				valor = p.getName().toUpperCase().contains("DATA") ? HOJE + (fim(p) ? " 23:59:59" : " 00:00:00")
						: p.getName().startsWith("periodo") ? HOJE.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + (fim(p) ? " 23:59:59" : " 00:00:00") : "1";
			} else if (classe == Long.class) {
				valor = 1L;
			} else if (classe == Integer.class) {
				valor = 1;
			} else if (classe == Boolean.class) {
				valor = Boolean.TRUE;
			} else if (classe == Date.class || classe == java.sql.Date.class || classe == java.sql.Timestamp.class) {
				// An end parameter gets 23:59:59 of today and a start gets midnight, so the seeded
				// rows fall inside.
				long instante = java.sql.Timestamp.valueOf(fim(p) ? HOJE.atTime(23, 59, 59) : HOJE.atStartOfDay()).getTime();
				valor = classe == java.sql.Date.class ? new java.sql.Date(instante) : classe == java.sql.Timestamp.class ? new java.sql.Timestamp(instante) : new Date(instante);
			} else if (classe == BigDecimal.class) {
				valor = BigDecimal.ONE;
			} else if (classe == Double.class) {
				valor = 1d;
			} else if (List.class.isAssignableFrom(classe) || Collection.class.isAssignableFrom(classe)) {
				valor = new ArrayList<>();
			}
			// A parameter of a class not handled above gets null.
			valores.put(p.getName(), valor);
		}
		return valores;
	}

	/** The end of a period: the seeded rows, dated today, fall between a start at midnight and an end before the next. */
	private static boolean fim(JRParameter p) {
		String nome = p.getName().toLowerCase();
		// A name containing fim or final, in any case, is an end. For example, dataFinal is an end
		// and dataInicial is a start.
		return nome.contains("fim") || nome.contains("final");
	}

	private static SQLException sqlException(Throwable e) {
		// The cause chain is walked, so an SQLException wrapped by Jasper is still found.
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof SQLException) {
				return (SQLException) t;
			}
		}
		return null;
	}
}
