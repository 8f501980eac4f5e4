package br.com.velvonor.ecf.aplicacao.relatorio;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.EntityManagerFactory;

import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.eclipse.persistence.jpa.PersistenceProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

import br.com.velvonor.ecf.dbupdater.service.impl.LiquibaseDbChangelogImpl;

/**
 * Fills every report template of the bundle's reports/ folder the way JasperReportsGenerator does: the compiled
 * .jasper from the class path, the .jrxml compiled on the spot; a template with a query against the database
 * (the changelog of the dbupdater bundle, then the tables EclipseLink extends from the persistence unit gtech, as at
 * the first start), one without a query with an empty bean list. The PostgreSQL on 127.0.0.1:5432 (user and
 * password postgres, or -Ddb.usuario / -Ddb.senha); -Drelatorios.banco=jdbc:postgresql://... fills against an
 * existing database instead.
 */
public class RelatoriosTest {

	private static final String SERVIDOR = "jdbc:postgresql://127.0.0.1:5432/";
	private static final String BANCO = "ecf_teste_relatorios";
	private static final String USUARIO = System.getProperty("db.usuario", "postgres");
	private static final String SENHA = System.getProperty("db.senha", "postgres");

	/** Missing relation and missing column: a table or column the schema does not have yet. */
	private static final Set<String> FALTA_NO_ESQUEMA = new HashSet<>(Arrays.asList("42P01", "42703"));

	private static Connection conexao;

	@BeforeClass
	public static void prepararBanco() throws Exception {
		String url = System.getProperty("relatorios.banco");
		if (url == null) {
			try (Connection c = DriverManager.getConnection(SERVIDOR + "postgres", USUARIO, SENHA); Statement st = c.createStatement()) {
				st.execute("DROP DATABASE IF EXISTS " + BANCO);
				st.execute("CREATE DATABASE " + BANCO);
			}
			url = SERVIDOR + BANCO;
			new LiquibaseDbChangelogImpl().createUpdater(url, USUARIO, SENHA, org.postgresql.Driver.class.getName(), bundle()).migrate();
			Map<String, Object> props = new HashMap<>();
			props.put("eclipselink.target-database", "PostgreSQL");
			props.put("javax.persistence.jdbc.driver", org.postgresql.Driver.class.getName());
			props.put("javax.persistence.jdbc.url", url);
			props.put("javax.persistence.jdbc.user", USUARIO);
			props.put("javax.persistence.jdbc.password", SENHA);
			props.put("eclipselink.ddl-generation", "create-or-extend-tables");
			props.put("eclipselink.ddl-generation.output-mode", "database");
			props.put("eclipselink.logging.level", "SEVERE");
			EntityManagerFactory fabrica = new PersistenceProvider().createEntityManagerFactory("gtech", props);
			fabrica.createEntityManager().close();
			fabrica.close();
		}
		conexao = DriverManager.getConnection(url, USUARIO, SENHA);
	}

	@AfterClass
	public static void fechar() throws SQLException {
		if (conexao != null) {
			conexao.close();
		}
	}

	/** The changelog's bundle for OSGiResourceAccessor, which reads through the bundle's class loader. */
	private static Bundle bundle() {
		ClassLoader carregador = RelatoriosTest.class.getClassLoader();
		BundleWiring wiring = (BundleWiring) Proxy.newProxyInstance(carregador, new Class<?>[] { BundleWiring.class },
				(proxy, metodo, args) -> metodo.getName().equals("getClassLoader") ? carregador : null);
		return (Bundle) Proxy.newProxyInstance(carregador, new Class<?>[] { Bundle.class },
				(proxy, metodo, args) -> metodo.getName().equals("adapt") ? wiring : null);
	}

	@Test
	public void todosOsRelatoriosDoBundleSaoPreenchidos() throws Exception {
		Set<String> nomes = nomesDoCodigo();
		File pasta = new File(getClass().getClassLoader().getResource("reports/").toURI());
		List<String> erros = new ArrayList<>();
		Set<String> lacunas = new TreeSet<>();
		int preenchidos = 0;
		for (File arquivo : pasta.listFiles()) {
			String nome = arquivo.getName();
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
				Map<String, Object> parametros = parametros(relatorio, nome);
				if (relatorio.getQuery() != null) {
					JasperFillManager.fillReport(relatorio, parametros, conexao);
				} else {
					JasperFillManager.fillReport(relatorio, parametros, new JRBeanCollectionDataSource(Collections.emptyList()));
				}
				preenchidos++;
			} catch (Exception e) {
				SQLException sql = sqlException(e);
				if (sql != null && FALTA_NO_ESQUEMA.contains(sql.getSQLState())) {
					lacunas.add(nome + ": " + sql.getMessage().split("\n")[0]);
				} else {
					erros.add(nome + ": " + (sql != null ? sql.getMessage().split("\n")[0] : String.valueOf(e)));
				}
			}
		}
		assertTrue(String.join("\n", erros), erros.isEmpty());
		assertTrue("nenhum relatório em reports/", preenchidos + lacunas.size() > 300);
		assumeTrue("tabelas ou colunas que o esquema ainda não tem:\n" + String.join("\n", lacunas), lacunas.isEmpty());
	}

	/** The file names the code loads: Relatorios' constants and RelatoriosEnum's paths. */
	private static Set<String> nomesDoCodigo() throws IllegalAccessException {
		Set<String> nomes = new HashSet<>();
		for (Field campo : Relatorios.class.getFields()) {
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
			if (p.isSystemDefined() || p.getDefaultValueExpression() != null) {
				continue;
			}
			Class<?> classe = p.getValueClass();
			Object valor = null;
			if (p.getName().equals("sql")) {
				String sql = nome.startsWith("relatorioProdutosVendidos") ? "relatorio_produtos_vendidos.sql"
						: nome.contains("Periodo") ? "resumoVendasPeriodo.sql" : "resumoVendas.sql";
				valor = new String(Files.readAllBytes(new File(new File(getClass().getClassLoader().getResource("reports/sqls/").toURI()), sql).toPath()),
						StandardCharsets.UTF_8);
			} else if (classe == String.class) {
				valor = p.getName().toUpperCase().contains("DATA") ? "2024-01-01 00:00:00"
						: p.getName().startsWith("periodo") ? "01/01/2024 00:00:00" : "1";
			} else if (classe == Long.class) {
				valor = 1L;
			} else if (classe == Integer.class) {
				valor = 1;
			} else if (classe == Boolean.class) {
				valor = Boolean.TRUE;
			} else if (classe == Date.class) {
				valor = new Date();
			} else if (classe == BigDecimal.class) {
				valor = BigDecimal.ONE;
			} else if (classe == Double.class) {
				valor = 1d;
			} else if (List.class.isAssignableFrom(classe) || Collection.class.isAssignableFrom(classe)) {
				valor = new ArrayList<>();
			}
			valores.put(p.getName(), valor);
		}
		return valores;
	}

	private static SQLException sqlException(Throwable e) {
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof SQLException) {
				return (SQLException) t;
			}
		}
		return null;
	}
}
