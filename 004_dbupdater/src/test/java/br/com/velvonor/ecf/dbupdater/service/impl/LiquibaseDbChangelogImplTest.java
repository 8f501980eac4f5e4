/*
 * Integration test that builds an empty PostgreSQL database, runs the changelog on it once, and
 * then checks the triggers, SQL functions and seed rows the application relies on. The class setup
 * drops and recreates the database, confirms changesets are pending, then migrates. After that,
 * each test opens its own connection to that one shared database. JDBC connections start in
 * autocommit, so rows one test inserts stay for the others; each table gets a given test id, 900
 * or 901, at most once across all tests. The changelog is reached through a proxy Bundle whose
 * wiring returns the test's own class loader.
 */
package br.com.velvonor.ecf.dbupdater.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

import br.com.velvonor.ecf.dbupdater.service.shared.Updater;

/**
 * The changelog the DbUpdater service runs before login, on an empty database of the PostgreSQL on
 * 127.0.0.1:5432 (user and password postgres, or -Ddb.usuario / -Ddb.senha).
 */
public class LiquibaseDbChangelogImplTest {

	/**
	 * Server URL without a database name: the setup appends "postgres" to reach the maintenance
	 * database, and the tests append BANCO.
	 */
	private static final String SERVIDOR = "jdbc:postgresql://127.0.0.1:5432/";
	/**
	 * Dropped and recreated on every run, so each run starts from an empty database; it must never
	 * name a database whose data matters.
	 */
	private static final String BANCO = "ecf_teste_dbupdater";
	/**
	 * Both properties are read once at class load, so -D values must reach the JVM that runs the
	 * tests.
	 */
	private static final String USUARIO = System.getProperty("db.usuario", "postgres");
	private static final String SENHA = System.getProperty("db.senha", "postgres");

	/** The triggers ApplicationWorkbenchWindowAdvisor.verificarTriggers requires, as schema.table.name. */
	private static final String[] TRIGGERS = { "public.movimentoestoque.atualizaestoqueaposentradadeprodutotrigger",
			"public.itemordemservico.atualizarreservaprodutoitemordemservicotrigger", "public.itempedido.atualizarreservaprodutoitempedidotrigger",
			"public.ordemservico.atualizarreservaprodutoordemservicotrigger", "public.pedido.atualizarreservaprodutopedidotrigger",
			"public.caixa.atualizarusuariocaixaabertotrigger", "public.caixa.atualizarusuariocaixafechadotrigger",
			"ecf.itemconsignacao.edicaoitemconsignacaotrigger", "ecf.consignacao.movimentaatualizaestoquecancelamentoconsignacaotrigger",
			"ecf.itemconsignacaodevolucao.movimentaatualizaestoquedevolucaoconsignacaotrigger",
			"ecf.cupomfiscal.movimentacaoestoqueaposcancelamentocupomfiscaltrigger",
			"notafiscal.notafiscalconsumidor.movimentacaoestoqueaposcancelamentonotaconsumidortrigger",
			"notafiscal.notafiscal.movimentacaoestoqueaposcancelamentonotatrigger", "ecf.cupomfiscal.movimentacaoestoqueaposemissaocupomfiscaltrigger",
			"notafiscal.notafiscalconsumidor.movimentacaoestoqueaposemissaonotaconsumidortrigger",
			"notafiscal.notafiscal.movimentacaoestoqueaposemissaonotatrigger", "ecf.itemconsignacao.movimentoestoqueconsignacaosaidatrigger",
			"ecf.auxiliarvenda.movimentoestoquedevolucaoauxiliartrigger", "ecf.produtoauxiliarvenda.movimentoestoquesaidaauxiliartrigger",
			"ecf.itemconsignacao.remocaoitemconsignacaotrigger", "cte.cte.trigger_cte_numero" };

	/**
	 * Runs once before all tests, so every test sees the same migrated database and no test
	 * migrates on its own.
	 */
	@BeforeClass
	public static void migrarBancoVazio() throws Exception {
		// Connects to the postgres database because PostgreSQL refuses to drop the database the
		// current session is connected to; the drop also fails while another session holds BANCO
		// open.
		try (Connection conexao = DriverManager.getConnection(SERVIDOR + "postgres", USUARIO, SENHA);
				Statement st = conexao.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + BANCO);
			st.execute("CREATE DATABASE " + BANCO);
		}
		// A fresh database must report pending changesets, so the empty list asserted later in
		// nadaFicaPendenteEAsTriggersDaJanelaExistem means they were run, not that there were
		// none.
		Updater updater = new LiquibaseDbChangelogImpl().createUpdater(SERVIDOR + BANCO, USUARIO, SENHA, org.postgresql.Driver.class.getName(), bundle());
		assertFalse(updater.listUnrunChangeSets().isEmpty());
		// A second updater does the migration; if migrate throws, the class setup fails and no
		// test runs against a half-built schema.
		new LiquibaseDbChangelogImpl().createUpdater(SERVIDOR + BANCO, USUARIO, SENHA, org.postgresql.Driver.class.getName(), bundle()).migrate();
	}

	/** The changelog's bundle: OSGiResourceAccessor reads through the bundle's class loader. */
	private static Bundle bundle() {
		ClassLoader carregador = LiquibaseDbChangelogImplTest.class.getClassLoader();
		// Every Bundle method returns null except adapt, which returns the fake wiring whatever
		// type is asked for; the wiring answers only getClassLoader. A call to any method that
		// returns a primitive, such as hashCode or getBundleId, makes the proxy throw
		// NullPointerException, so this bundle only serves callers that use those two methods.
		BundleWiring wiring = (BundleWiring) Proxy.newProxyInstance(carregador, new Class<?>[] { BundleWiring.class },
				(proxy, metodo, args) -> metodo.getName().equals("getClassLoader") ? carregador : null);
		return (Bundle) Proxy.newProxyInstance(carregador, new Class<?>[] { Bundle.class },
				(proxy, metodo, args) -> metodo.getName().equals("adapt") ? wiring : null);
	}

	/**
	 * Opens a new connection on each call; each test closes it with try-with-resources, and its
	 * autocommitted statements persist.
	 */
	private static Connection conectar() throws Exception {
		return DriverManager.getConnection(SERVIDOR + BANCO, USUARIO, SENHA);
	}

	@Test
	public void nadaFicaPendenteEAsTriggersDaJanelaExistem() throws Exception {
		// After the class setup migrated, a fresh updater must find nothing left to run.
		assertTrue(new LiquibaseDbChangelogImpl().createUpdater(SERVIDOR + BANCO, USUARIO, SENHA, org.postgresql.Driver.class.getName(), bundle())
				.listUnrunChangeSets().isEmpty());
		Set<String> encontradas = new TreeSet<>();
		// the query of AuditoriaRepositoryImplAbstract.findAllTriggersBanco
		try (Connection conexao = conectar(); Statement st = conexao.createStatement();
				ResultSet rs = st.executeQuery("select t.trigger_name, t.event_object_table, t.event_object_schema, p.tgenabled, "
						+ "substring(action_statement from 19 for char_length(action_statement)-4) as funcao "
						+ "from information_schema.triggers t inner join pg_trigger p on p.tgname =  t.trigger_name "
						+ "where trigger_name not like 'trigger_log%' group by t.trigger_name, t.event_object_table, "
						+ "t.event_object_schema, p.tgenabled, funcao order by p.tgenabled desc ")) {
			// information_schema.triggers holds one row per event, which the group by folds into
			// one; the join matches pg_trigger by trigger name alone.
			while (rs.next()) {
				// Every trigger the query returns must be enabled (tgenabled 'O'), including those
				// outside TRIGGERS; a disabled one ('D') fails the test.
				assertEquals("O", rs.getString(4));
				encontradas.add(rs.getString(3) + "." + rs.getString(2) + "." + rs.getString(1));
			}
		}
		// the changelog's other triggers (the gourmet mesa and cartão link) may stand beside them
		assertTrue(encontradas.toString(), encontradas.containsAll(Set.of(TRIGGERS)));
	}

	@Test
	public void entradaSomaNoEstoqueESaidaPorCupomSubtraiUmaVez() throws Exception {
		try (Connection conexao = conectar(); Statement st = conexao.createStatement()) {
			// The estoque helper reads quantidademinima, so 10 here is the starting figure the
			// assertions below trace.
			st.execute("insert into produto (id, codigointerno, descricao, quantidademinima, valorunitariocomercial) values (900, '900', 'PRODUTO', 10, 1)");
			// An entry ('E') of 5 is expected to raise the figure from 10 to 15.
			st.execute("insert into movimentoestoque (produto_id, quantidade, tipomovimento) values (900, 5, 'E')");
			// The cfop and cst rows with id 900 give the item's cfop_id, csticms_id and
			// cstpiscofins_id rows to refer to; one cst row serves both cst columns.
			st.execute("insert into cfop (id) values (900)");
			st.execute("insert into cst (id) values (900)");
			// empresa_id takes the smallest seeded company id, so this relies on the migration
			// having created at least one empresa.
			st.execute("insert into ecf.cupomfiscal (id, numero, codigoretornosat, contabil, dataemissao, numerocaixa, numeroseriesat, empresa_id) "
					+ "values (900, 1, '06000', false, now(), 1, '900', (select min(id) from empresa))");
			st.execute("insert into ecf.itemcupomfiscal (cupomfiscal_id, produto_id, quantidade, estoquegerado, posicaoitem, descricaoproduto, valorunitario, "
					+ "valordesconto, valoroutros, aliquotaicms, valoricms, aliquotapis, valorpis, aliquotacofins, valorcofins, cfop_id, csticms_id, cstpiscofins_id) "
					+ "values (900, 900, 3, false, 1, 'PRODUTO', 1, 0, 0, 0, 0, 0, 0, 0, 0, 900, 900, 900)");
			// Rewrites numero with its own value, only to fire the update triggers on cupomfiscal.
			st.execute("update ecf.cupomfiscal set numero = 1 where id = 900");
			// 15 minus the item's 3 is 12: the item insert and the update together must take the
			// quantity off once, not twice.
			assertEquals(12, estoque(st, 900));
			st.execute("update ecf.cupomfiscal set codigoretornosat = '07000' where id = 900");
			// Changing the return code to 07000 must put the 3 back, 12 plus 3 giving 15.
			assertEquals(15, estoque(st, 900));
		}
	}

	@Test
	public void oPrimeiroUsuarioEntraNaEmpresaAtiva() throws Exception {
		// what LoginService checks: user and md5 password, active, not expired, linked to the company; then its preferences
		try (Connection conexao = conectar();
				java.sql.PreparedStatement ps = conexao.prepareStatement("select count(*) from usuario u inner join usuarioempresa ue on ue.usuario_id = u.id "
						+ "inner join empresa e on e.id = ue.empresa_id inner join papel p on p.id = u.papel_id inner join preferencia pr on pr.empresa_id = e.id "
						+ "where u.usuario = ? and u.senha = md5(?) and u.ativo and not u.expira and e.ativa")) {
			ps.setString(1, "admin");
			ps.setString(2, "admin");
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				// Exactly one row: a second company link or a second preferencia for that company
				// would multiply the joined rows and fail the count. The seeded password must be
				// stored as the md5 hex digest of "admin".
				assertEquals(1, rs.getInt(1));
			}
		}
	}

	@Test
	public void oSaldoDaContaSomaCreditosMenosDebitosSemEstornos() throws Exception {
		// ContaRepositoryImpl.findSaldoConta: the balance up to the given date
		try (Connection conexao = conectar(); Statement st = conexao.createStatement()) {
			st.execute("insert into conta (id, descricao, contacaixa, empresa_id) values (900, 'BANCO', false, (select min(id) from empresa))");
			// The status and date slots take raw SQL, so quoted text, null and expressions pass
			// through as written.
			String insert = "insert into movimentacaobancaria (conta_id, empresa_id, tipomovimentacao, valor, status, datamovimentacao) "
					+ "values (900, (select min(id) from empresa), '%s', %s, %s, %s)";
			st.execute(String.format(insert, "C", "100", "'VALIDA'", "now()"));
			st.execute(String.format(insert, "D", "30", "null", "now()"));
			st.execute(String.format(insert, "D", "20", "'ESTORNO'", "now()"));
			st.execute(String.format(insert, "C", "50", "'VALIDA'", "now() + interval '2 days'"));
			// Balance up to tomorrow: the 100 credit minus the 30 debit gives 70. The 20 debit is
			// an ESTORNO and the 50 credit falls two days ahead, so neither counts, while the null
			// status still counts. The casts match the argument types PostgreSQL resolves the
			// function by.
			try (ResultSet rs = st.executeQuery("select saldo_atual_movimentacao_sem_cancelamento_estorno((now() + interval '1 day')::timestamp, 900::bigint, (select min(id) from empresa)::bigint)")) {
				rs.next();
				assertEquals(70, rs.getInt(1));
			}
		}
	}

	@Test
	public void asSituacoesPorIdFixoEAsOrigensPadraoExistem() throws Exception {
		// SituacaoRepositoryImpl finds cancelado, aberto, parcialmente concluído and concluído by id; the services find origins by name
		try (Connection conexao = conectar(); Statement st = conexao.createStatement()) {
			try (ResultSet rs = st.executeQuery("select string_agg(status, ',' order by id) from situacao where id <= 4 and tipoarquivo = 'TODOS'")) {
				rs.next();
				assertEquals("CANCELADO,ABERTO,PARCIAL_CONCLUIDO,CONCLUIDO", rs.getString(1));
			}
			// Expects three default-origin rows among these three descriptions.
			try (ResultSet rs = st.executeQuery("select count(*) from origem where origempadrao and descricao in ('Outros', 'NF-e', 'Pedido')")) {
				rs.next();
				assertEquals(3, rs.getInt(1));
			}
		}
	}

	@Test
	public void aUnidadeDoKitExiste() throws Exception {
		// KitProdutoViewModel.novoKitProduto: UnidadeMedidaRepositoryImpl.findBySigla("UN"); without it a kit is not saved
		try (Connection conexao = conectar();
				java.sql.PreparedStatement ps = conexao.prepareStatement("select count(*) from unidademedida where sigla = ? and ativo")) {
			ps.setString(1, "UN");
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				// Exactly one active row with sigla UN; an inactive UN row does not count.
				assertEquals(1, rs.getInt(1));
			}
		}
	}

	@Test
	public void osTiposDeItemQueAVendaBuscaPeloCodigoExistemUmaVez() throws Exception {
		// TipoItemRepositoryImpl.findCodigo (a single result): 00 SimplesTributacaoVenda, 01 ConsumidorFinalTributacaoVenda, 99 the item dialogs
		try (Connection conexao = conectar(); Statement st = conexao.createStatement();
				ResultSet rs = st.executeQuery("select string_agg(codigo, ',' order by codigo) from tipoitem where codigo in ('00', '01', '99')")) {
			rs.next();
			// The sorted, joined codes show each of the three exists exactly once: a duplicate
			// would appear twice and a missing one would drop out. With none at all, string_agg
			// returns null.
			assertEquals("00,01,99", rs.getString(1));
		}
	}

	@Test
	public void oSaldoDeCreditoDoClienteGuardaOsCentavos() throws Exception {
		// CreditoClienteRepositoryImpl.recalcularSaldoCreditos: what came in minus what went out, cancelled movements aside
		try (Connection conexao = conectar(); Statement st = conexao.createStatement()) {
			// Starts at 0 so the recalculated value comes only from the movements below.
			st.execute("insert into creditocliente (id, valorcredito, empresa_id) values (900, 0, (select min(id) from empresa))");
			st.execute("insert into movimentacaocreditoentrada (creditocliente_id, tipo, status, valor) "
					+ "values (900, 'CREDITO', 'CONCLUIDO', 100.50), (900, 'CREDITO', 'CANCELADO', 40)");
			st.execute("insert into movimentacaocreditosaida (creditocliente_id, tipo, status, valor) values (900, 'CREDITO', 'CONCLUIDO', 30.25)");
			st.execute("select * from recalcular_credito_clientes((select min(id) from empresa))");
			try (ResultSet rs = st.executeQuery("select valorcredito from creditocliente where id = 900")) {
				rs.next();
				// 100.50 in minus 30.25 out gives 70.25; the cancelled 40 is left out. compareTo
				// ignores scale, so 70.25 and 70.2500 match where equals would not.
				assertEquals(0, new BigDecimal("70.25").compareTo(rs.getBigDecimal(1)));
			}
		}
	}

	@Test
	public void proximoNumeroReajusteDeEstoqueEReservaDoItemDaGrade() throws Exception {
		// MesaRepositoryImpl.findProximoNumero, MovimentoEstoqueRepositoryImpl.reprocessarEstoqueProduto,
		// ItemGradeProdutoColunaRepositoryImpl.getQuantidadeEstoqueReservado: the queries as they call the functions
		try (Connection conexao = conectar(); Statement st = conexao.createStatement()) {
			// Mesa 7 is the only mesa, so the next number expected is 8, read back as text.
			st.execute("insert into mesa (descricao, numero, empresa_id) values ('MESA', 7, (select min(id) from empresa))");
			try (ResultSet rs = st.executeQuery("select * from getproximocodigo('mesa', 'numero')")) {
				rs.next();
				assertEquals("8", rs.getString(1));
			}
			st.execute("insert into produto (id, codigointerno, descricao, quantidademinima, valorunitariocomercial) values (901, '901', 'PRODUTO', 10, 1)");
			// Product 901 starts at 10. Adjusting to 4 must leave 4, not 14, and then adjusting to
			// 9 must leave 9, so the function sets the figure to the target rather than adding to
			// it.
			st.execute("select * from reajustar_estoque_produto(901, 4::numeric(14,4), 'Reajuste', null)");
			assertEquals(4, estoque(st, 901));
			st.execute("select * from reajustar_estoque_produto(901, 9::numeric(14,4), 'Reajuste', null)");
			assertEquals(9, estoque(st, 901));
			// A grade column of 5 for product 901 and an open pedido that takes 3 of it; the
			// reserved quantity expected is the 3 on the open order.
			st.execute("insert into itemgradeprodutocoluna (id, posicao, quantidade, produto_id) values (901, 1, 5, 901)");
			st.execute("insert into pedido (id, statuspedido) values (901, 'ABERTO')");
			st.execute("insert into itempedido (pedido_id, produto_id, quantidade, valoritem) values (901, 901, 3, 1)");
			try (ResultSet rs = st.executeQuery("select quantidade_estoque_reservado_item_grade(901)")) {
				rs.next();
				assertEquals(0, new BigDecimal("3").compareTo(rs.getBigDecimal(1)));
			}
		}
	}

	@Test
	public void aTabelaIbptImportadaDeNovoEsbarraNoIndiceQueAImportacaoAvisa() throws Exception {
		// ImportarTabelaIbptCommand.salvarImportacao lists as "já existe no sistema" each row whose save fails on idx_tabela_ibpt
		try (Connection conexao = conectar(); Statement st = conexao.createStatement()) {
			// estado_id comes from the seeded state with sigla PR, so the migration must have
			// loaded it.
			String linha = "insert into tabelaibpt (codigoncm, excecaoncm, tipo, vigenciainicio, vigenciafim, versao, estado_id) "
					+ "values ('22030000', '', '0', '2024-01-01', '2024-06-30', '24.1.A', (select id from estado where sigla = 'PR'))";
			st.execute(linha);
			try {
				// fail throws AssertionError, which the SQLException catch does not catch, so a
				// second successful insert fails the test.
				st.execute(linha);
				fail("a mesma linha do IBPT foi gravada duas vezes");
			} catch (SQLException e) {
				// Looks for the English server text, so a server that reports in another language
				// fails here even when the index rejected the row. With autocommit, the failed
				// insert leaves no aborted transaction behind.
				assertTrue(e.getMessage(), e.getMessage().contains("idx_tabela_ibpt") && e.getMessage().contains("already exists"));
			}
		}
	}

	/**
	 * Returns quantidademinima as an int, which drops any fraction; for a missing product
	 * rs.next() is false and getInt throws.
	 */
	private static int estoque(Statement st, long produto) throws Exception {
		try (ResultSet rs = st.executeQuery("select quantidademinima from produto where id = " + produto)) {
			rs.next();
			return rs.getInt(1);
		}
	}
}
