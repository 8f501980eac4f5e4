/*
 * Runs the waiters' HTTP server against a freshly built PostgreSQL database and checks its
 * answers. iniciar recreates and migrates the database, wires the plug-in state by reflection,
 * logs admin in, raises the service fee to 10, seeds the records and only then starts the server;
 * parar undoes that static state. Tests reach the server only through pedir and get, which return
 * status codes and parsed JSON, and confirm side effects through the program's services and view
 * models. Those tests share the seeded rows and the static servidor, porta and admin, and each
 * conta test works on its own mesa so their states do not collide.
 */
package br.com.velvonor.ecf.aplicacao.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.di.VelvonorModule;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaoConsumoService;
import br.com.velvonor.ecf.aplicacao.services.ContaGourmetService;
import br.com.velvonor.ecf.aplicacao.services.MesaService;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.aplicacao.viewmodel.CartaoConsumoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaGourmetViewModel;
import br.com.velvonor.ecf.dbupdater.service.impl.LiquibaseDbChangelogImpl;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumoRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorRepository;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusItemContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.departamento.DepartamentoRepository;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.dominio.modelo.mesa.MesaRepository;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmet;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmetRepository;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.SubdepartamentoRepository;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedidaRepository;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.PersistenceManager;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Guice;
import com.google.inject.Stage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;
import java.util.Map;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.internal.runtime.Log;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.widgets.Display;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.wiring.BundleWiring;

/**
 * The waiters' app server as the main window starts it (ServidorHttpHelper), on a free port, over the program's
 * services and a database built by the dbupdater changelog and the persistence unit gtech (PostgreSQL on
 * 127.0.0.1:5432, user and password postgres, or -Ddb.usuario / -Ddb.senha). The plug-in, its injector and the
 * logged-in user, company and preferences are set up as Bootstrap.start and the login leave them; the Eclipse
 * platform log, which PersistenceManager writes to, is given the plug-in's bundle.
 */
public class ServidorHttpHelperTest {

	/**
	 * Ends in a slash so a database name can be appended, either the maintenance database postgres
	 * or BANCO.
	 */
	private static final String SERVIDOR = "jdbc:postgresql://127.0.0.1:5432/";
	private static final String BANCO = "ecf_teste_mobile";
	/**
	 * Each credential falls back to postgres when its system property is absent.
	 */
	private static final String USUARIO = System.getProperty("db.usuario", "postgres");
	private static final String SENHA = System.getProperty("db.senha", "postgres");

	/**
	 * One mapper both parses response bodies and serialises the JSON request bodies the tests
	 * build.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	private static ServidorHttpHelper servidor;
	private static int porta;
	private static Usuario admin;

	@BeforeClass
	public static void iniciar() throws Exception {
		// Connects to the postgres database because PostgreSQL cannot drop the database a session
		// is connected to; dropping first lets a rerun after a failed run start empty.
		try (Connection c = DriverManager.getConnection(SERVIDOR + "postgres", USUARIO, SENHA); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + BANCO);
			st.execute("CREATE DATABASE " + BANCO);
		}
		// A Bundle whose adapt answers, whatever class is asked for, a BundleWiring whose
		// getClassLoader is the test class loader, so bundle resources are read from the test
		// class path.
		Bundle bundle = proxy(Bundle.class, "adapt", proxy(BundleWiring.class, "getClassLoader", ServidorHttpHelperTest.class.getClassLoader()));
		// The schema must exist before the properties below point persistence at it.
		new LiquibaseDbChangelogImpl().createUpdater(SERVIDOR + BANCO, USUARIO, SENHA, org.postgresql.Driver.class.getName(), bundle).migrate();
		PropertiesHelper.getProperty(PropertiesHelper.URL);
		// From here on the program's persistence connects to the test database with the same
		// credentials.
		PropertiesHelper.setProperty(PropertiesHelper.URL, SERVIDOR + BANCO);
		PropertiesHelper.setProperty(PropertiesHelper.USUARIO, USUARIO);
		PropertiesHelper.setProperty(PropertiesHelper.SENHA, SENHA);
		// the schema is the changelog's: EclipseLink does not extend it
		PropertiesHelper.setProperty(PropertiesHelper.GERAR_TABELAS, "false");

		// getDeclaredField only sees fields declared in the named class, hence Plugin.class for
		// bundle and a null target for the static pluginBootstrap.
		Bootstrap bootstrap = new Bootstrap();
		definir(Plugin.class, bootstrap, "bundle", bundle);
		definir(Bootstrap.class, null, "pluginBootstrap", bootstrap);
		// Stage.PRODUCTION makes Guice create singletons eagerly, so they are built here, after
		// the connection properties are set.
		definir(Bootstrap.class, bootstrap, "injector", Guice.createInjector(Stage.PRODUCTION, new VelvonorModule()));
		plataformaEclipse(bundle, true);
		// built anew for this plug-in and database, as at the program's start
		definir(PersistenceManager.class, null, "instance", null);
		// Creates the default SWT Display for this thread; parar disposes it.
		Display.getDefault();

		// Depends on the changelog having created a user with login admin; without one, admin is
		// null and the next line throws.
		admin = new UsuarioService().findLogin("admin");
		UsuarioHelper.init(admin);
		EmpresaHelper.init(admin.getEmpresa());
		PreferenciaService preferencias = new PreferenciaService();
		Preferencia preferencia = preferencias.findPreferencia(admin.getEmpresa());
		// Ten percent: the conta test expects 1.70 on 2 × 8.50 = 17.00.
		preferencia.setTaxaServicoVendas(BigDecimal.TEN);
		preferencias.salvarPreferencia(preferencia);
		// Reads the preference back after saving, so the helper holds the stored row rather than
		// the edited object.
		PreferenciaHelper.setPreferenciaEmpresaLogada(preferencias.findPreferencia(admin.getEmpresa()));

		// Seeded before the server starts, so the first request already finds the rows.
		cadastrar();
		// Port 0 asks the OS for a free port; the socket is closed at once so the server can bind
		// it.
		try (ServerSocket livre = new ServerSocket(0)) {
			porta = livre.getLocalPort();
		}
		servidor = new ServidorHttpHelper();
		servidor.iniciarServidor(porta);
	}

	/** What the gourmet screens would have registered: three mesas, a department with products, a card and a client. */
	private static void cadastrar() {
		// Mesas 1, 2 and 3: the conta tests use one each, so opening, finishing or refusing to
		// cancel on one leaves the others LIVRE.
		for (long numero = 1; numero <= 3; numero++) {
			Mesa mesa = new Mesa();
			mesa.setNumero(numero);
			mesa.setDescricao("Varanda " + numero);
			InjectorHelper.getInstance(MesaRepository.class).saveOrUpdate(mesa);
		}
		// notificarProdutosSemGrupoImpressao false is what the /parametros test reads back.
		ParametroGourmet parametro = new ParametroGourmet();
		parametro.setEmpresa(admin.getEmpresa());
		parametro.setNotificarProdutosSemGrupoImpressao(false);
		InjectorHelper.getInstance(ParametroGourmetRepository.class).saveOrUpdate(parametro);
		// Codigo 7 and Sucos' codigo 8 are asserted through /departamento and /subdepartamento.
		Departamento bebidas = new Departamento();
		bebidas.setCodigo(7L);
		bebidas.setDescricao("Bebidas");
		InjectorHelper.getInstance(DepartamentoRepository.class).saveOrUpdate(bebidas);
		Subdepartamento sucos = new Subdepartamento();
		sucos.setCodigo(8L);
		sucos.setDescricao("Sucos");
		sucos.setEmpresa(admin.getEmpresa());
		sucos.setDepartamento(bebidas);
		InjectorHelper.getInstance(SubdepartamentoRepository.class).saveOrUpdate(sucos);
		UnidadeMedida unidade = new UnidadeMedida();
		unidade.setSigla("UN");
		unidade.setDescricao("Unidade");
		InjectorHelper.getInstance(UnidadeMedidaRepository.class).saveOrUpdate(unidade);
		// Each row holds internal code, description and unit price; both products share the one
		// unit and department, and /produto lists Pastel first, so tests take get(0) as Pastel and
		// get(1) as the juice.
		for (String[] dados : new String[][] { { "1", "Suco de laranja", "8.50" }, { "2", "Pastel", "6.00" } }) {
			Produto produto = new Produto();
			produto.setCodigoInterno(dados[0]);
			produto.setDescricao(dados[1]);
			produto.setValorUnitarioComercial(new BigDecimal(dados[2]));
			produto.setUnidadeMedidaComercial(unidade);
			produto.setQuantidadeMinima(BigDecimal.ZERO);
			produto.setDepartamento(bebidas);
			InjectorHelper.getInstance(ProdutoRepository.class).saveOrUpdate(produto);
		}
		// Internal number 10 is what /cartao/10 and findNumeroInterno look up; external A10 is
		// what findByNumero and the JSON numeroExterno carry.
		CartaoConsumo cartao = new CartaoConsumo();
		cartao.setAtivo(true);
		cartao.setNumeroInterno(10L);
		cartao.setNumeroExterno("A10");
		InjectorHelper.getInstance(CartaoConsumoRepository.class).saveOrUpdate(cartao);
		ClienteFornecedor cliente = new ClienteFornecedor();
		cliente.setRazaoSocial("José da Silva");
		cliente.setNomeFantasia("José da Silva");
		cliente.setEndereco("Rua das Flores");
		cliente.setBairro("Centro");
		cliente.setMunicipio(new MunicipioService().getByCodigoIBGE(3550308L));
		cliente.setCpfCnpj("12345678909");
		cliente.setTipoRegistro("F");
		cliente.setTipoCadastro("C");
		cliente.setAtivo(true);
		InjectorHelper.getInstance(ClienteFornecedorRepository.class).saveOrUpdate(cliente);
	}

	@AfterClass
	public static void parar() throws Exception {
		// Null when iniciar failed before the server was started.
		if (servidor != null) {
			servidor.pararServidor();
		}
		// the other tests of the run see nobody logged in
		UsuarioHelper.init(null);
		EmpresaHelper.init(null);
		PreferenciaHelper.setPreferenciaEmpresaLogada(null);
		// Closed before the PersistenceManager instance is cleared, so a later run builds new ones
		// instead of reusing these.
		VelvonorEntityManager.closeEntityManagers();
		definir(PersistenceManager.class, null, "instance", null);
		definir(Bootstrap.class, null, "pluginBootstrap", null);
		// Clears context and initialized; the log entry added for the bundle stays in the map.
		plataformaEclipse(null, false);
		Display.getDefault().dispose();
	}

	/**
	 * Outside OSGi the platform is not running and Plugin.getLog() has no log to write to: the platform is marked
	 * running with the plug-in's bundle's log, whose messages are dropped.
	 */
	@SuppressWarnings("unchecked")
	private static void plataformaEclipse(Bundle bundle, boolean rodando) throws Exception {
		// The platform singleton whose private fields are rewritten below.
		InternalPlatform plataforma = InternalPlatform.getDefault();
		// When running, the context's getBundle answers a Bundle whose getState is ACTIVE; every
		// other context method answers null.
		definir(InternalPlatform.class, plataforma, "context", rodando ? proxy(BundleContext.class, "getBundle", proxy(Bundle.class, "getState", Bundle.ACTIVE)) : null);
		definir(InternalPlatform.class, plataforma, "initialized", rodando);
		if (rodando) {
			// The platform's logs map is keyed by bundle, which is why proxy answers hashCode and
			// equals by identity.
			Field logs = InternalPlatform.class.getDeclaredField("logs");
			logs.setAccessible(true);
			((Map<Bundle, Log>) logs.get(plataforma)).put(bundle, new Log(bundle, proxy(org.eclipse.equinox.log.Logger.class, "", null)));
		}
	}

	/**
	 * A null alvo sets a static field; setAccessible lets private fields of library classes be
	 * written.
	 */
	private static void definir(Class<?> classe, Object alvo, String campo, Object valor) throws Exception {
		Field f = classe.getDeclaredField(campo);
		f.setAccessible(true);
		f.set(alvo, valor);
	}

	/** An interface whose method metodo answers resposta and the others null. */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> tipo, String metodo, Object resposta) {
		// Identity hashCode and equals let proxies work as map keys; the empty method name given
		// for the Logger matches no method, so its calls all answer null and messages are dropped.
		return (T) Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] { tipo }, (p, m, a) -> m.getName().equals(metodo) ? resposta
				: m.getName().equals("hashCode") ? System.identityHashCode(p) : m.getName().equals("equals") ? p == a[0] : null);
	}

	/** Code and body of a request to the server. */
	private static Object[] pedir(String metodo, String caminho, Map<String, String> cabecalhos, String corpo) throws Exception {
		// caminho must start with a slash; the server is reached on loopback at the chosen port.
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + porta + caminho).openConnection();
		con.setRequestMethod(metodo);
		// The login tests pass username and password as request headers, not in a body.
		cabecalhos.forEach(con::setRequestProperty);
		// Output is enabled only with a body, as getOutputStream requires; GET calls pass null.
		if (corpo != null) {
			con.setDoOutput(true);
			try (OutputStream saida = con.getOutputStream()) {
				saida.write(corpo.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Sends the request and waits for the status.
		int codigo = con.getResponseCode();
		ByteArrayOutputStream lido = new ByteArrayOutputStream();
		// For status 400 and above getInputStream throws, so the error stream is read;
		// getErrorStream may be null when there is no body, hence the check.
		try (InputStream entrada = codigo < 400 ? con.getInputStream() : con.getErrorStream()) {
			if (entrada != null) {
				entrada.transferTo(lido);
			}
		}
		// Element 0 is a boxed Integer, so assertEquals against an int literal compares two
		// Integers.
		return new Object[] { codigo, lido.toString(StandardCharsets.UTF_8) };
	}

	/**
	 * Fails with the path as message on any status but 200, then parses the body as JSON.
	 */
	private static JsonNode get(String caminho) throws Exception {
		Object[] resposta = pedir("GET", caminho, Map.of(), null);
		assertEquals(caminho, 200, resposta[0]);
		return JSON.readTree((String) resposta[1]);
	}

	private static void assertValor(String esperado, JsonNode valor) {
		// compareTo ignores scale, so "10" matches 10.00 where BigDecimal.equals would not.
		assertEquals(0, new BigDecimal(esperado).compareTo(valor.decimalValue()));
	}

	@Test
	public void loginAceitaASenhaGuardadaERecusaAErrada() throws Exception {
		// The password exactly as stored on the user, which the server compares against.
		String senha = admin.getSenha();
		Object[] aceito = pedir("GET", "/login", Map.of("username", "admin", "password", senha, "accept-encoding", "gzip, deflate"), null);
		// 202 means accepted, and the body is the user as JSON.
		assertEquals(202, aceito[0]);
		JsonNode garcom = JSON.readTree((String) aceito[1]);
		assertEquals("admin", garcom.get("usuario").asText());
		assertEquals(admin.getId().longValue(), garcom.get("id").asLong());
		// without the app's accept-encoding (curl) the name is read again as UTF-8
		assertEquals(202, pedir("GET", "/login", Map.of("username", "admin", "password", senha), null)[0]);
		// A wrong password answers 203, not an error status, as does an empty username with no
		// password below.
		assertEquals(203, pedir("GET", "/login", Map.of("username", "admin", "password", "errada", "accept-encoding", "gzip, deflate"), null)[0]);
		assertEquals(203, pedir("GET", "/login", Map.of("username", "", "accept-encoding", "gzip, deflate"), null)[0]);
	}

	@Test
	public void cadastrosRespondemComOsDadosDoBanco() throws Exception {
		// The three mesas cadastrar saved.
		JsonNode mesas = get("/mesa");
		assertEquals(3, mesas.size());
		assertEquals("Varanda 2", get("/mesa/2").get(0).get("descricao").asText());

		JsonNode produtos = get("/produto");
		assertEquals(2, produtos.size());
		assertEquals("Pastel", produtos.get(0).get("descricao").asText());
		// The detail routes answer an array, so the single record is element 0.
		JsonNode suco = get("/produto/" + produtos.get(1).get("id").asText()).get(0);
		assertValor("8.50", suco.get("valorUnitarioComercial"));
		assertEquals("Bebidas", suco.get("departamento").get("descricao").asText());

		JsonNode departamento = get("/departamento").get(0);
		assertEquals(7, departamento.get("codigo").asLong());
		assertEquals("Bebidas", get("/departamento/" + departamento.get("id").asText()).get(0).get("descricao").asText());
		JsonNode subdepartamento = get("/subdepartamento").get(0);
		assertEquals("Sucos", subdepartamento.get("descricao").asText());
		assertEquals(8, get("/subdepartamento/" + subdepartamento.get("id").asText()).get(0).get("codigo").asLong());

		assertEquals("A10", get("/cartao").get(0).get("numeroExterno").asText());
		assertEquals("A10", get("/cartao/10").get(0).get("numeroExterno").asText());

		JsonNode cliente = get("/clientes").get(0);
		assertEquals("José da Silva", cliente.get("razaoSocial").asText());
		assertEquals("12345678909", get("/clientes/" + cliente.get("id").asText()).get(0).get("cpfCnpj").asText());
	}

	@Test
	public void preferenciasEParametrosDaEmpresaLogada() throws Exception {
		assertValor("10", get("/preferencia").get("taxaServicoVendas"));
		assertEquals(false, get("/parametros").get("notificarProdutosSemGrupoImpressao").asBoolean());
	}

	@Test
	public void contaAbertaNaMesaRecebeItensEECancelada() throws Exception {
		// The logged-in user's JSON becomes the conta's usuario, as the app sends it.
		JsonNode garcom = JSON.readTree((String) pedir("GET", "/login", Map.of("username", "admin", "password", admin.getSenha()), null)[1]);
		JsonNode produtos = get("/produto");
		ObjectNode conta = JSON.createObjectNode();
		conta.set("mesa", get("/mesa/1").get(0));
		conta.set("usuario", garcom);
		// Two of the juice at 8.50.
		adicionar(conta.putArray("produtos"), produtos.get(1), 2);
		assertEquals(200, pedir("POST", "/salvarconta", Map.of(), JSON.writeValueAsString(conta))[0]);

		JsonNode mesa = get("/mesa/1").get(0);
		assertEquals("OCUPADA", mesa.get("statusMesa").asText());
		// An occupied mesa carries its open conta, whose id the rest of the test follows.
		String id = mesa.get("contaGourmet").get("id").asText();
		JsonNode aberta = contaAberta(id);
		assertEquals(1, aberta.get("mesa").get("numero").asLong());
		// the service fee of the preferences: 10% of 2 x 8.50
		assertValor("10", aberta.get("taxaServico"));
		// 10% of 2 × 8.50 = 17.00 gives 1.70.
		assertValor("1.70", aberta.get("produtos").get(0).get("valorTaxaServico"));

		// the waiter adds a pastel to the conta the server sent
		ObjectNode maisUm = (ObjectNode) get("/contagourmet/" + id).get(0);
		// Appended to the products already on the conta the server returned, then the whole conta
		// is posted again.
		adicionar((ArrayNode) maisUm.get("produtos"), produtos.get(0), 1);
		assertEquals(200, pedir("POST", "/salvarconta", Map.of(), JSON.writeValueAsString(maisUm))[0]);

		// what the Conta Gourmet screen lists
		ContaGourmet naTela = new ContaGourmetService().findPorDataStatus(new Date(), new Date(), StatusContaGourmetEnum.ABERTA).stream()
				.filter(c -> c.getId().toString().equals(id)).findFirst().get();
		assertEquals(2, naTela.getProdutos().size());
		// 2 x 8.50 + 6.00 and the fee on each
		assertEquals(0, new BigDecimal("25.30").compareTo(naTela.getValorTotal()));

		// Cancelled as /contagourmet lists it, with the waiter set so the cancellation is recorded
		// against admin.
		ObjectNode cancelar = (ObjectNode) contaAberta(id);
		cancelar.set("usuario", garcom);
		assertEquals(200, pedir("POST", "/cancelarconta", Map.of(), JSON.writeValueAsString(cancelar))[0]);
		// Cancelled contas no longer appear among the open ones.
		assertEquals(null, contaAberta(id));
		assertEquals("LIVRE", get("/mesa/1").get(0).get("statusMesa").asText());
		ContaGourmet cancelada = new ContaGourmetService().find(Long.valueOf(id));
		assertEquals(StatusContaGourmetEnum.CANCELADA, cancelada.getStatus());
		// Every item of the cancelled conta must be reversed.
		for (ItemContaGourmet item : cancelada.getProdutos()) {
			assertEquals(StatusItemContaGourmetEnum.ESTORNADO, item.getStatus());
		}
		assertEquals(admin.getId(), cancelada.getResponsavelCancelamento().getId());
	}

	@Test
	public void contaDaTelaOcupaMesaECartaoEFechadaOsLibera() throws Exception {
		// Controle de mesas › Iniciar conta on mesa 2 with cartão 10, Salvar
		ContaGourmetViewModel tela = new ContaGourmetViewModel();
		// Opened through the view model, not HTTP; the server then sees it because both use the
		// same database.
		tela.setContaGourmet(ContaGourmetViewModel.novaContaGourmet(new MesaService().findNumero(2L), new CartaoConsumoService().findNumeroInterno(10L)));
		assertTrue(tela.salvarRegistro().isOK());
		JsonNode mesa = get("/mesa/2").get(0);
		assertEquals("OCUPADA", mesa.get("statusMesa").asText());
		assertEquals(tela.getContaGourmet().getId().longValue(), mesa.get("contaGourmet").get("id").asLong());
		// The card is marked in use while its conta is open.
		assertEquals("Em uso", new CartaoConsumoService().findNumeroInterno(10L).getStatusCartao());

		// the sale that finishes it (Finalizar › Aux. Venda)
		tela.getContaGourmet().setFinalizar(true);
		new ContaGourmetViewModel().finalizarConta(tela.getContaGourmet());
		assertEquals("LIVRE", get("/mesa/2").get(0).get("statusMesa").asText());
		assertEquals("Livre", new CartaoConsumoService().findNumeroInterno(10L).getStatusCartao());
	}

	@Test
	public void cartaoDigitadoNaContaMostraOSeuNumero() {
		// ContaGourmetEditor.selecionaCartao: the bar code typed finds the card, and its number fills the field
		// (setText(getNumero()), as the card lists show "Cartão " + getNumero())
		assertEquals("10", new CartaoConsumoViewModel().findByNumero("A10").getNumero());
	}

	@Test
	public void contaComItemPagoNaoECancelada() throws Exception {
		// Mesa 3 only, with no usuario on the conta.
		ObjectNode conta = JSON.createObjectNode();
		conta.set("mesa", get("/mesa/3").get(0));
		ObjectNode item = adicionar(conta.putArray("produtos"), get("/produto").get(0), 1);
		// A paid item is what makes the cancellation below fail.
		item.put("status", StatusItemContaGourmetEnum.PAGO.name());
		assertEquals(200, pedir("POST", "/salvarconta", Map.of(), JSON.writeValueAsString(conta))[0]);
		JsonNode aberta = get("/mesa/3").get(0).get("contaGourmet");

		// Posts the conta as /contagourmet/{id} returns it.
		Object[] recusa = pedir("POST", "/cancelarconta", Map.of(), JSON.writeValueAsString(get("/contagourmet/" + aberta.get("id").asText()).get(0)));
		// Refused with 400, a message in the body, and the conta left ABERTA.
		assertEquals(400, recusa[0]);
		assertTrue((String) recusa[1], ((String) recusa[1]).startsWith("Conta não pode ser cancelada."));
		assertEquals(StatusContaGourmetEnum.ABERTA, new ContaGourmetService().find(aberta.get("id").asLong()).getStatus());
	}

	@Test
	public void raizEEcoDosCabecalhos() throws Exception {
		// The root page's body ends with the closing heading tag followed by the port number.
		assertTrue(((String) pedir("GET", "/", Map.of(), null)[1]).endsWith("</h1>" + porta));
		// The echoed headers appear as name=[values].
		assertTrue(((String) pedir("GET", "/echoHeader", Map.of("Garcom", "admin"), null)[1]).contains("Garcom=[admin]"));
	}

	/** The open conta of that id among those /contagourmet lists, or null. */
	private static JsonNode contaAberta(String id) throws Exception {
		// A linear search of the open list; a cancelled or unknown id returns null.
		for (JsonNode conta : get("/contagourmet")) {
			if (conta.get("id").asText().equals(id)) {
				return conta;
			}
		}
		return null;
	}

	/** An item as the app adds it: the product the server listed, the quantity and its price. */
	private static ObjectNode adicionar(ArrayNode itens, JsonNode produto, int quantidade) {
		// addObject appends the new item to the array and returns it; the price is copied from the
		// product's valorUnitarioComercial, and the item is returned so callers can set its
		// status.
		ObjectNode item = itens.addObject();
		item.set("produto", produto);
		item.put("quantidade", quantidade);
		item.set("valorItem", produto.get("valorUnitarioComercial"));
		item.put("descricaoProduto", produto.get("descricao").asText());
		return item;
	}
}
