/*
 * Sets up, once per JVM, a program the fiscal tests can run without OSGi, and logs a company into
 * it. construir builds the Guice injector over a PostgreSQL-backed entity manager, plants the
 * Bootstrap factories and a proxy Bundle by reflection, makes a certificate, saves the company's
 * rows through entrar and starts the SEFAZ stub. iniciar then hands the saved company, user and
 * preference to the helpers and sets fiscal.ws.url; sair undoes only that login part, so the
 * database, injector and stub stay up for the next iniciar.
 */
package br.com.velvonor.ecf;

import br.com.velvonor.ecf.aplicacao.di.VelvonorModule;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.AmbienteCupomFiscalEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ModoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.AmbienteConhecimentoTransporteEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.AmbienteManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.regimeTributario.RegimeTributario;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.SatFiscal;
import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.EmissorDocumentoFiscalManager;
import br.com.velvonor.stubs.sefaz.ServidorFiscal;
import br.com.velvonor.wsclient.BuilderFactory;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.util.Modules;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.spi.PersistenceUnitTransactionType;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.persistence.internal.jpa.deployment.SEPersistenceUnitInfo;
import org.eclipse.persistence.jpa.PersistenceProvider;
import org.osgi.framework.Bundle;

/**
 * The program as the fiscal tests run it outside the OSGi runtime: the activator gets what its start would
 * set up (the Guice injector, here with the entity manager of a test database; the services of wsclient and
 * emissordoc; the bundle's own files, from the class path), and a company logs in with its A1 certificate
 * (made by keytool), fiscal parameters, preferences and SAT. The SEFAZ stand-in (stubs/sefaz) runs on a free
 * port and fiscal.ws.url points the web services at it. Database: ecf.test.db.url (as the persistence test)
 * with the suffix _fiscal, created when missing, tables made by EclipseLink. Built once per test run.
 */
public class ProgramaTeste extends Bootstrap {

	/**
	 * CNPJ of the logged company and password of every keystore criarCertificado makes; public for
	 * tests that build their own certificates or parties.
	 */
	public static final String CNPJ = "98765432000198";
	public static final String SENHA = "senha-teste";
	/**
	 * Each connection setting can be overridden by a system property; the name always gets _fiscal
	 * appended, so ecf.test.db.url names a base such as .../ecf_teste and this run uses
	 * .../ecf_teste_fiscal.
	 */
	private static final String URL = System.getProperty("ecf.test.db.url", "jdbc:postgresql://127.0.0.1:5432/ecf_teste") + "_fiscal";
	private static final String USUARIO = System.getProperty("ecf.test.db.usuario", "postgres");
	private static final String SENHA_BANCO = System.getProperty("ecf.test.db.senha", "postgres");

	/**
	 * Null until the first iniciar; once set, later calls skip construir.
	 */
	private static ProgramaTeste programa;

	public static ServidorFiscal servidor;
	public static EntityManager entityManager;
	public static Estado parana;
	public static Municipio curitiba;
	public static Municipio londrina;
	/** The company as a party of its own documents (emitente of CT-e and MDF-e). */
	public static ClienteFornecedor emitente;
	private static byte[] certificado;
	private static Empresa empresa;
	private static Usuario usuario;
	private static Preferencia preferencia;

	private Injector injector;

	@Override
	public Injector getInjector() {
		return injector;
	}

	/** Builds the program once, then logs the company in; sair() logs it out for the other tests of the run. */
	public static synchronized void iniciar() throws Exception {
		// The method is synchronized, so two callers cannot both see null here and build twice.
		if (programa == null) {
			construir();
		}
		// Set again on every call because sair clears the plugin while the built program stays
		// cached.
		setPlugin(programa);
		EmpresaHelper.init(empresa);
		UsuarioHelper.init(usuario);
		PreferenciaHelper.setPreferenciaEmpresaLogada(preferencia);
		// The port comes from the running stub, so the web services are pointed at it only after
		// construir has started it.
		System.setProperty("fiscal.ws.url", "https://localhost:" + servidor.getPortaHttps());
	}

	private static void construir() throws Exception {
		programa = new ProgramaTeste();
		entityManager = unidadeDePersistencia();
		// VelvonorModule supplies the bindings and Modules.override replaces only the
		// EntityManager binding with the one entity manager built for the test database.
		programa.injector = Guice.createInjector(Modules.override(new VelvonorModule())
				.with(binder -> binder.bind(EntityManager.class).toInstance(entityManager)));
		// campo with a null target writes these static fields of Bootstrap.
		campo(Bootstrap.class, "wsClienteBuilderFactoryInterface", null, new BuilderFactory());
		campo(Bootstrap.class, "emissorDocumentoFiscalBuilderFactoryInterface", null, new EmissorDocumentoFiscalManager());
		// The proxy Bundle answers getEntry from the class path, with a leading slash added to the
		// entry path, getSymbolicName with PLUGIN_ID and hashCode by identity; any other method
		// returns null.
		campo(Plugin.class, "bundle", programa, Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, metodo, args) -> metodo.getName().equals("getEntry") ? ProgramaTeste.class.getResource("/" + args[0])
						: metodo.getName().equals("getSymbolicName") ? PLUGIN_ID
								: metodo.getName().equals("hashCode") ? System.identityHashCode(proxy) : null));
		setPlugin(programa);
		// entrar saves these bytes with the company, so the certificate must exist before it runs.
		certificado = criarCertificado(CNPJ);
		entrar();
		servidor = new ServidorFiscal(0, 0);
	}

	public static synchronized void sair() throws Exception {
		EmpresaHelper.init(null);
		UsuarioHelper.init(null);
		PreferenciaHelper.setPreferenciaEmpresaLogada(null);
		setPlugin(null);
		// Removed so code run after sair no longer points the web services at the stub.
		System.clearProperty("fiscal.ws.url");
	}

	/**
	 * Writes a field declared in exactly that class, private ones included, by reflection; alvo is
	 * null for a static field.
	 */
	private static void campo(Class<?> classe, String nome, Object alvo, Object valor) throws Exception {
		Field campo = classe.getDeclaredField(nome);
		campo.setAccessible(true);
		campo.set(alvo, valor);
	}

	private static EntityManager unidadeDePersistencia() throws Exception {
		// The database name is what follows the last slash, and the admin connection swaps it for
		// postgres: with the default setting banco is ecf_teste_fiscal and the admin URL ends in
		// /postgres.
		String banco = URL.substring(URL.lastIndexOf('/') + 1);
		try (Connection admin = DriverManager.getConnection(URL.substring(0, URL.lastIndexOf('/') + 1) + "postgres", USUARIO, SENHA_BANCO);
				PreparedStatement existe = admin.prepareStatement("select 1 from pg_database where datname = ?")) {
			existe.setString(1, banco);
			try (ResultSet rs = existe.executeQuery()) {
				// pg_database lists every database on the server, so the create runs only the
				// first time; the name is double-quoted, which keeps its case.
				if (!rs.next()) {
					try (Statement st = admin.createStatement()) {
						st.execute("create database \"" + banco + "\"");
					}
				}
			}
		}
		try (Connection conexao = DriverManager.getConnection(URL, USUARIO, SENHA_BANCO); Statement st = conexao.createStatement()) {
			// Made before EclipseLink runs so the tables it generates in these schemas have
			// somewhere to go; if not exists keeps reruns from failing.
			for (String schema : new String[] { "ecf", "notafiscal", "cte", "manifesto", "catalogo" }) {
				st.execute("create schema if not exists " + schema);
			}
		}
		SEPersistenceUnitInfo unidade = new SEPersistenceUnitInfo();
		unidade.setPersistenceUnitName("gtech");
		unidade.setTransactionType(PersistenceUnitTransactionType.RESOURCE_LOCAL);
		// The root is the location Bootstrap was loaded from, and with excludeUnlistedClasses
		// false the annotated entities found there join the unit.
		URL raiz = Bootstrap.class.getProtectionDomain().getCodeSource().getLocation();
		unidade.setPersistenceUnitRootUrl(raiz);
		unidade.setExcludeUnlistedClasses(false);
		unidade.setClassLoader(ProgramaTeste.class.getClassLoader());
		unidade.setNewTempClassLoader(ProgramaTeste.class.getClassLoader());
		Map<String, Object> propriedades = new HashMap<>();
		propriedades.put("eclipselink.target-database", "PostgreSQL");
		propriedades.put("javax.persistence.jdbc.driver", "org.postgresql.Driver");
		propriedades.put("javax.persistence.jdbc.url", URL);
		propriedades.put("javax.persistence.jdbc.user", USUARIO);
		propriedades.put("javax.persistence.jdbc.password", SENHA_BANCO);
		// drop-and-create-tables empties the unit's tables on each build, so entrar's fixed ids
		// such as 1058 and 41 never collide with a previous run.
		propriedades.put("eclipselink.ddl-generation", "drop-and-create-tables");
		propriedades.put("eclipselink.ddl-generation.output-mode", "database");
		// With weaving off, entities run as compiled and no weaving agent is needed.
		propriedades.put("eclipselink.weaving", "false");
		// the fixture saves only the fields the jobs read
		propriedades.put("javax.persistence.validation.mode", "NONE");
		propriedades.put("eclipselink.logging.level", "WARNING");
		// Only the entity manager is kept; its factory is held nowhere else.
		return new PersistenceProvider().createContainerEntityManagerFactory(unidade, propriedades).createEntityManager();
	}

	/** A company's A1 (PKCS#12, alias empresa, password SENHA) for the CNPJ given. */
	public static byte[] criarCertificado(String cnpj) throws Exception {
		// createTempFile only reserves a unique name; the file is deleted at once so keytool
		// creates the keystore itself at that path.
		File arquivo = File.createTempFile("certificado", ".p12");
		arquivo.delete();
		// Uses the keytool of the running JDK; the CN ends with the CNPJ after a colon, and the
		// key is valid for 30 days, the same span entrar stores as validade.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
				"-genkeypair", "-alias", "empresa", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-storetype", "PKCS12",
				"-keystore", arquivo.getPath(), "-storepass", SENHA, "-keypass", SENHA, "-dname", "CN=EMPRESA TESTE:" + cnpj)
				.redirectErrorStream(true).start();
		// The merged output is read to the end before waitFor, so a full pipe cannot stall
		// keytool, and it becomes the exception message on a non-zero exit.
		String saida = new String(keytool.getInputStream().readAllBytes());
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException(saida);
		}
		byte[] bytes = Files.readAllBytes(arquivo.toPath());
		arquivo.delete();
		return bytes;
	}

	/** The rows a fiscal job reads, saved as the registration screens would; the IBGE codes are the ids. */
	private static void entrar() throws Exception {
		entityManager.getTransaction().begin();
		// Native inserts set the ids explicitly to the IBGE codes, and to the BACEN code for the
		// country, so find can load the rows by those numbers right after.
		entityManager.createNativeQuery("insert into pais (id, codigobacen, nome) values (1058, 1058, 'Brasil')").executeUpdate();
		entityManager.createNativeQuery("insert into estado (id, codigoibge, nome, sigla, pais_id, espiritosanto) values (41, 41, 'Parana', 'PR', 1058, false)")
				.executeUpdate();
		entityManager.createNativeQuery("insert into municipio (id, codigoibge, nome, estado_id) values (4106902, 4106902, 'Curitiba', 41), "
				+ "(4113700, 4113700, 'Londrina', 41)").executeUpdate();
		parana = entityManager.find(Estado.class, 41L);
		curitiba = entityManager.find(Municipio.class, 4106902L);
		londrina = entityManager.find(Municipio.class, 4113700L);

		empresa = new Empresa();
		empresa.setRazaoSocial("Transportes Teste Ltda");
		empresa.setNomeFantasia("Transportes Teste");
		empresa.setCnpj(CNPJ);
		empresa.setInscricaoEstadual("9012345678");
		empresa.setContribuicaoIcms(ContribuicaoICMSEnum.CONTRIBUINTE);
		empresa.setEndereco("Rua das Flores");
		empresa.setNumero("100");
		empresa.setBairro("Centro");
		empresa.setCep("80010000");
		empresa.setTelefone("4133334444");
		empresa.setRntrc("12345678");
		empresa.setMunicipio(curitiba);
		empresa.setAtiva(true);
		entityManager.persist(empresa);
		// Must come before pessoa, which takes the company from EmpresaHelper.getEmpresaLogada.
		EmpresaHelper.init(empresa);

		emitente = pessoa(CNPJ, "Transportes Teste Ltda", curitiba);
		entityManager.persist(emitente);
		// empresa is already managed, so this link is written at commit without another persist.
		empresa.setCliFor(emitente);

		RegimeTributario simples = new RegimeTributario();
		simples.setCodigo("SI");
		simples.setSimplesNacional(true);
		entityManager.persist(simples);
		ParametrosEmpresa parametros = new ParametrosEmpresa();
		parametros.setEmpresa(empresa);
		parametros.setRegimeTributario(simples);
		entityManager.persist(parametros);

		CertificadoDigital certificadoDigital = new CertificadoDigital();
		certificadoDigital.setEmpresa(empresa);
		certificadoDigital.setNomeArquivo("empresa.p12");
		certificadoDigital.setBytes(certificado);
		certificadoDigital.setSenha(SENHA);
		// 30 days in milliseconds is 2,592,000,000, more than an int holds, hence the long literal
		// 30L.
		certificadoDigital.setValidade(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
		entityManager.persist(certificadoDigital);

		SatFiscal sat = new SatFiscal();
		sat.setEmpresa(empresa);
		sat.setModelo("SAT-TESTE");
		sat.setNumeroSerie("900004019");
		sat.setCodigoAtivacao("12345678");
		sat.setCnpjSoftwareHouseTeste("16716114000172");
		sat.setCnpjContribuinteTeste("14200166000166");
		sat.setIncricaoEstadualContribuinteTeste("111111111111");
		sat.setModoSat(ModoSATEnum.TESTES);
		entityManager.persist(sat);

		Papel papel = new Papel();
		papel.setDescricao("Gerente");
		entityManager.persist(papel);
		usuario = new Usuario();
		usuario.setNome("Maria Aparecida dos Santos");
		usuario.setUsuario("maria");
		usuario.setSenha("segredo");
		usuario.setPapel(papel);
		usuario.setEmpresa(empresa);
		entityManager.persist(usuario);
		// One commit covers every row above; the Preferencia built after it is never persisted and
		// lives only in memory, reaching PreferenciaHelper in iniciar.
		entityManager.getTransaction().commit();

		preferencia = new Preferencia();
		preferencia.setEmpresa(empresa);
		preferencia.setAmbienteCte(AmbienteConhecimentoTransporteEnum.HOMOLOGACAO);
		preferencia.setAmbienteMdfe(AmbienteManifestoEnum.HOMOLOGACAO);
		preferencia.setAmbienteSAT(AmbienteCupomFiscalEnum.TESTES);
		preferencia.setFormaEmissaoSat(ModoSATEnum.TESTES);
	}

	/** A legal person registered in the company, contributor of ICMS, in the municipality given. */
	public static ClienteFornecedor pessoa(String cnpj, String nome, Municipio municipio) {
		// The party is returned unsaved; the caller persists it, as entrar does right after
		// creating emitente.
		ClienteFornecedor pessoa = new ClienteFornecedor();
		pessoa.setTipoRegistro("J");
		pessoa.setCpfCnpj(cnpj);
		pessoa.setRazaoSocial(nome);
		pessoa.setNomeFantasia(nome);
		pessoa.setContribuicaoIcms(ContribuicaoICMSEnum.CONTRIBUINTE);
		pessoa.setInscricaoEstadual("9012345678");
		pessoa.setEndereco("Avenida Brasil");
		pessoa.setNumero("200");
		pessoa.setBairro("Centro");
		pessoa.setCep("86010000");
		pessoa.setMunicipio(municipio);
		// Takes the logged company, so a company must have been logged in before this is called.
		pessoa.setEmpresa(EmpresaHelper.getEmpresaLogada());
		pessoa.setAtivo(true);
		return pessoa;
	}
}
