/*
 * Runs three integration clients against local HTTP stubs, each started on port 0 in iniciar and
 * stopped in parar; the two stubs that write files store what they receive under one temporary
 * folder. Each test checks both the status the client returns and what reached the stub, a saved
 * file or a stored record.
 */
package br.com.velvonor.ecf.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao.IntegracaoDominio;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao.IntegracaoSieg;
import br.com.velvonor.ecf.dominio.modelo.tokensIntegracao.TokenIntegracao;
import br.com.velvonor.stubs.servicos.CofreSieg;
import br.com.velvonor.stubs.servicos.Dominio;
import br.com.velvonor.stubs.servicos.ProVendas;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.core.runtime.Status;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.gson.JsonArray;

/**
 * The accounting and sales integrations, through SiegApi, DominioApi and IntegradorProVendasApi
 * as the program calls them, against the stand-ins of stubs/services: SIEG at the URL of its
 * integration parameters, Domínio and ProVendas at config.properties dominio.url and provendas.url.
 * The integration parameters are handed in as the program reads them after login.
 */
public class ApisIntegracaoTest {

	/**
	 * A 44-digit access key; it appears in the Id of XML as NFe followed by the key, and the
	 * upload stub names its saved file after it, which the first test reads back.
	 */
	private static final String CHAVE = "35250111222333000181550010000001231000001234";
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\"><NFe><infNFe Id=\"NFe" + CHAVE
			+ "\" versao=\"4.00\"><emit><xNome>Padaria Pão Dourado</xNome><xMun>São Paulo</xMun></emit></infNFe></NFe></nfeProc>";

	/**
	 * The folder rule is created before iniciar and removed after the class ends, so the stubs'
	 * folders exist only for this run.
	 */
	@ClassRule
	public static TemporaryFolder pasta = new TemporaryFolder();

	private static CofreSieg sieg;
	private static Dominio dominio;
	private static ProVendas proVendas;

	@BeforeClass
	public static void iniciar() throws Exception {
		sieg = new CofreSieg(0, pasta.newFolder("sieg").toPath());
		dominio = new Dominio(0, pasta.newFolder("dominio").toPath());
		proVendas = new ProVendas(0);
		PropertiesHelper.getProperty(PropertiesHelper.URL);
		// The properties are set only after the stubs start, since each stub's port is known only
		// then.
		PropertiesHelper.setProperty("dominio.url", "http://127.0.0.1:" + dominio.getPorta());
		PropertiesHelper.setProperty("dominio.client_id", "erp");
		PropertiesHelper.setProperty("dominio.client_secret", "segredo");
		PropertiesHelper.setProperty("provendas.url", "http://127.0.0.1:" + proVendas.getPorta());
	}

	@AfterClass
	public static void parar() {
		sieg.parar();
		dominio.parar();
		proVendas.parar();
	}

	@Test
	public void xmlEnviadoAoCofreSieg() throws Exception {
		IntegracaoSieg integracao = new IntegracaoSieg();
		// The port in the upload URL comes from the running stub.
		integracao.setUrlApi("http://127.0.0.1:" + sieg.getPorta() + "/aws/api-xml-upload.ashx?apikey=chave&email=contabil@balanco.example");
		assertEquals(Status.OK_STATUS, new SiegApi().enviarXmlApiSieg(XML, integracao));
		assertEquals(XML, Files.readString(new File(pasta.getRoot(), "sieg/" + CHAVE + ".xml").toPath(), StandardCharsets.UTF_8));

		// A body that is not an NF-e document yields CANCEL_STATUS.
		assertEquals(Status.CANCEL_STATUS, new SiegApi().enviarXmlApiSieg("sem xml", integracao));
	}

	@Test
	public void xmlEnviadoADominioComOTokenDoErp() throws Exception {
		DominioApi api = new DominioApi();
		IntegracaoDominio integracao = new IntegracaoDominio();
		integracao.setIntegrationKey("CHAVE-CLIENTE-PAO-DOURADO");
		integracao.setTokenERP("token-de-outro-dia");
		// a token the API did not give is refused
		assertEquals(Status.CANCEL_STATUS, api.enviarXmlApiDominio(XML, null, integracao));

		// The same api instance generates the token and then sends with it set on the parameters;
		// the second argument stays null as in the refused call.
		integracao.setTokenERP(api.enviarRequisicaoGeracaoToken());
		assertNotNull(integracao.getTokenERP());
		assertEquals(Status.OK_STATUS, api.enviarXmlApiDominio(XML, null, integracao));
		// Exactly one batch file means the refused call above stored nothing.
		File[] lotes = new File(pasta.getRoot(), "dominio").listFiles();
		assertEquals(1, lotes.length);
		assertEquals(XML, Files.readString(lotes[0].toPath(), StandardCharsets.UTF_8));
	}

	@Test
	public void clienteRegistradoVinculadoEDesvinculadoNoProVendas() throws Exception {
		Empresa empresa = new Empresa();
		// The company's CNPJ is the key under which the stub keeps records, read back with
		// getRegistros.
		empresa.setCnpj("11222333000181");
		TokenIntegracao token = new TokenIntegracao();
		token.setToken("token-provendas");
		IntegradorProVendasApi api = new IntegradorProVendasApi(token, empresa);

		ClienteFornecedor cliente = new ClienteFornecedor();
		// The id 42 is what the stub stores as referencia, as the string "42".
		cliente.setId(42L);
		cliente.setTipoRegistro("J");
		cliente.setRazaoSocial("Mercado Boa Compra Eireli");
		cliente.setNomeFantasia("Boa Compra");
		cliente.setCpfCnpj("44555666000181");
		cliente.setEmail("financeiro@boacompra.example");
		assertEquals(Status.OK_STATUS, api.sendCliente(cliente));
		// sendCliente stores the stub's JSON reply on the cliente; its codigo is used to check the
		// link and to undo it.
		String codigo = cliente.getIntegracaoProVendas().get("codigo").getAsString();

		Map<String, Object> registrado = proVendas.getRegistros("11222333000181", "clientes").get(0);
		assertEquals("Mercado Boa Compra Eireli", registrado.get("nome"));
		assertEquals("44555666000181", registrado.get("cpf_cnpj"));
		assertEquals("42", registrado.get("referencia"));

		// Queries the stub through the same client, filtering clients by referencia; one match
		// with the same codigo shows the link.
		JsonArray vinculados = api.getJsonArray(IntegradorProVendasApi.URL_API_CLIENTES + "?q[referencia_eq]=42");
		assertEquals(1, vinculados.size());
		assertEquals(codigo, vinculados.get(0).getAsJsonObject().get("codigo").getAsString());

		// the same referencia twice: the API's message reaches the errors
		assertEquals(Status.CANCEL_STATUS, api.sendCliente(cliente));
		// The message is the client's nome fantasia, a colon, and the text the API returned.
		assertEquals("Boa Compra: Referência já cadastrada: 42", api.getErros().get(0));

		// This call undoes the link on both ends: the cliente loses its integration JSON and the
		// stub's record is left with a null referencia.
		assertEquals(Status.OK_STATUS, api.alterarReferenciaCliente(cliente, codigo, true));
		assertNull(cliente.getIntegracaoProVendas());
		assertEquals(1, api.getJsonArray(IntegradorProVendasApi.URL_API_CLIENTES + "?q[referencia_null]=true").size());
	}
}
