/*
 * Checks the CEP and CNPJ look-ups of the client register against two local HTTP servers from the
 * stubs package. The class setup starts them with port 0, asks each for its real port and writes
 * the addresses into the viacep, postmon and receitaws URL properties; the teardown stops them.
 * Each test fills a new ClienteFornecedor from a look-up result and checks its fields. It then
 * checks that an unknown number ends in the service's exception.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.velvonor.ecf.aplicacao.exceptions.CEPInvalidoException;
import br.com.velvonor.ecf.aplicacao.exceptions.CNPJWebServiceException;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.dominio.compartilhado.LogradouroPostmon;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.stubs.servicos.ConsultaCnpj;
import br.com.velvonor.stubs.servicos.Enderecos;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CEP look-ups (Postmon, then ViaCEP) and the CNPJ query of the cadastros, through
 * CEPWebService and CNPJWebService, against the stand-ins of stubs/services (config.properties
 * viacep.url, postmon.url, receitaws.url).
 */
public class ConsultaCepCnpjTest {

	private static Enderecos enderecos;
	private static ConsultaCnpj consultaCnpj;

	@BeforeClass
	public static void iniciar() throws Exception {
		// One Enderecos server answers for both the ViaCEP and the Postmon URL set below.
		enderecos = new Enderecos(0);
		consultaCnpj = new ConsultaCnpj(0);
		PropertiesHelper.getProperty(PropertiesHelper.URL);
		PropertiesHelper.setProperty("viacep.url", "http://127.0.0.1:" + enderecos.getPorta());
		PropertiesHelper.setProperty("postmon.url", "http://127.0.0.1:" + enderecos.getPorta());
		PropertiesHelper.setProperty("receitaws.url", "http://127.0.0.1:" + consultaCnpj.getPorta());
	}

	@AfterClass
	public static void parar() {
		// Both servers are stopped once, after every test of the class has run.
		enderecos.parar();
		consultaCnpj.parar();
	}

	@Test
	public void enderecoDoCepPreencheOCliente() throws Exception {
		// With Postmon answering, getCep returns a LogradouroPostmon; the masked CEP reaches the
		// client without its hyphen, 01001-000 becoming 01001000.
		IBuscaCEP postmon = CEPWebService.getCep("01001-000");
		assertTrue(postmon instanceof LogradouroPostmon);
		ClienteFornecedor cliente = new ClienteFornecedor();
		postmon.setLogradouroClienteFornecedor(cliente);
		assertEquals("01001000", cliente.getCep());
		assertEquals("Praça da Sé", cliente.getEndereco());
		assertEquals("Sé", cliente.getBairro());
		assertEquals("lado ímpar", cliente.getComplemento());
		// the municipality comes from the database, which this test has not
		assertNull(cliente.getMunicipio());

		ClienteFornecedor outro = new ClienteFornecedor();
		// getLogradouroViaCEP is called by itself with an unmasked CEP, so the ViaCEP answer is
		// checked on its own.
		CEPWebService.getLogradouroViaCEP("20040002").setLogradouroClienteFornecedor(outro);
		assertEquals("Rua da Assembleia", outro.getEndereco());
		assertEquals("Centro", outro.getBairro());

		// unknown to Postmon, then to ViaCEP
		try {
			CEPWebService.getCep("99999-999");
			fail("CEP inexistente aceito");
		} catch (CEPInvalidoException e) {
			// expected
		}
	}

	@Test
	public void dadosDoCnpjPreenchemOCliente() throws Exception {
		ClienteFornecedor cliente = new ClienteFornecedor();
		// The masked CNPJ is accepted, and the answer fills the client's name, trade name, CEP,
		// phones and e-mail.
		CNPJWebService.getDadosCNPJWebService("11.222.333/0001-81").setDadosClienteFornecedor(cliente);
		assertEquals("PADARIA PAO DOURADO LTDA", cliente.getRazaoSocial());
		assertEquals("PAO DOURADO", cliente.getNomeFantasia());
		assertEquals("01001000", cliente.getCep());
		assertEquals("1133331000", cliente.getTelefone());
		assertEquals("11988881000", cliente.getCelular());
		assertEquals("contato@paodourado.example", cliente.getEmail());

		try {
			CNPJWebService.getDadosCNPJWebService("11.444.777/0001-61");
			fail("CNPJ inexistente aceito");
		} catch (CNPJWebServiceException e) {
			// For an unknown CNPJ the exception message gives the number without its mask:
			// 11.444.777/0001-61 reads 11444777000161.
			assertEquals("CNPJ 11444777000161 não encontrado.", e.getMessage());
		}
	}
}
