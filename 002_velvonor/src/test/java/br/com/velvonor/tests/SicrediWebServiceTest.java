/*
 * Runs one Sicredi boleto through its whole life in the web service API against a local
 * SicrediCobranca server: authentication, registration, consultation, due-date change, write-off
 * and a refused second write-off. The server starts once for the class, and its port goes into the
 * sicredi.url system property before any test runs. Each step of the single test relies on the
 * server state left by the step before it, so the steps cannot be reordered or run alone.
 */
package br.com.velvonor.tests;

import br.com.velvonor.boletos.GeradorBoletoAPI;
import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.remessaRetorno.common.Desconto;
import br.com.velvonor.remessaRetorno.common.Juros;
import br.com.velvonor.remessaRetorno.common.enums.CodigoDescontoEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoJurosMoraEnum;
import br.com.velvonor.stubs.servicos.SicrediCobranca;
import br.com.velvonor.webservice.BoletoWebServiceApi;
import br.com.velvonor.webservice.common.RetornoWebService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Sicredi boleto web service, through BoletoWebServiceApi as the program calls it, against the
 * stand-in of stubs/services (pointed at with -Dsicredi.url).
 */
public class SicrediWebServiceTest {

	/**
	 * Passed to authentication and, unchanged, to every later call; the key that authentication
	 * returns is only checked, never reused.
	 */
	private static final String TOKEN = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

	/**
	 * Static because one server serves the whole class, from iniciar to parar.
	 */
	private static SicrediCobranca sicredi;
	private final BoletoWebServiceApi api = new BoletoWebServiceApi();

	@BeforeClass
	public static void iniciar() throws Exception {
		sicredi = new SicrediCobranca(0);
		// Set before the test runs, so the API, which reads sicredi.url as the class comment says,
		// calls the port this server reports.
		System.setProperty("sicredi.url", "http://127.0.0.1:" + sicredi.getPorta());
	}

	@AfterClass
	public static void parar() {
		sicredi.parar();
	}

	@Test
	public void boletoRegistradoConsultadoProrrogadoEBaixado() throws Exception {
		RetornoWebService autenticacao = api.autenticacao(BancosEnum.SICREDI, TOKEN);
		Assert.assertTrue(autenticacao.getErros().isEmpty());
		Assert.assertNotNull(autenticacao.getChaveAutenticacao());
		Assert.assertTrue(autenticacao.getValidadeChaveAutenticacao().after(new Date()));

		Boleto boleto = GeradorBoletoAPITest.boleto(new GeradorBoletoAPI(), BancosEnum.SICREDI, "12345678909", "1001");
		boleto.setDesconto(new Desconto(CodigoDescontoEnum.ISENTO, null, BigDecimal.ZERO));
		boleto.setJuros(new Juros(CodigoJurosMoraEnum.TAXA_MENSAL, null, new BigDecimal("2.00")));
		RetornoWebService emissao = api.emissao(boleto, TOKEN);
		// The errors list is the assertion message, so a status other than 201 shows why the
		// registration failed.
		Assert.assertEquals(emissao.getErros().toString(), Integer.valueOf(201), emissao.getRetorno().getLeft());
		// the bank's linha digitável is the one the boleto printed by 002 carries
		Assert.assertEquals(boleto.getLinhaDigitavel().replaceAll("\\D", ""), emissao.getRetorno().getRight().get("linhaDigitavel"));

		// The unformatted nosso número is the key of every later call for this boleto.
		String nossoNumero = boleto.getNossoNumeroSemFormatacao();
		Map<String, String> consulta = api.consulta(boleto.getBanco(), TOKEN, nossoNumero).getRetorno().getRight();
		// The expected cpfCnpj is the document passed to the boleto helper above; the value and
		// due date are this test's fixed expectations of that helper's boleto.
		Assert.assertEquals("EM CARTEIRA", consulta.get("situacao"));
		Assert.assertEquals("1234.56", consulta.get("valor"));
		Assert.assertEquals("12345678909", consulta.get("cpfCnpj"));
		Assert.assertEquals("10/03/2025", consulta.get("dataVencimento"));

		Date novoVencimento = GeradorBoletoAPITest.data(2025, 4, 15);
		// The change must return no errors, and the next consultation must show the new due date,
		// which proves the server stored it.
		Assert.assertTrue(api.alteracaoVencimento(boleto.getBanco(), TOKEN, nossoNumero, novoVencimento).getErros().isEmpty());
		Assert.assertEquals("15/04/2025", api.consulta(boleto.getBanco(), TOKEN, nossoNumero).getRetorno().getRight().get("dataVencimento"));

		Assert.assertTrue(api.pedidoBaixa(boleto.getBanco(), TOKEN, nossoNumero).getErros().isEmpty());
		// After the write-off the consultation must report the changed situation, which the
		// cancellation below depends on.
		Assert.assertEquals("BAIXADO", api.consulta(boleto.getBanco(), TOKEN, nossoNumero).getRetorno().getRight().get("situacao"));

		// the bank refuses a second write-off: the message reaches the errors of the result
		RetornoWebService cancelamento = api.cancelamento(boleto.getBanco(), TOKEN, nossoNumero);
		// Exactly one error is expected; endsWith instead of equals lets the API put its own
		// prefix before the bank's message.
		Assert.assertEquals(1, cancelamento.getErros().size());
		Assert.assertTrue(cancelamento.getErros().get(0).endsWith("Título já baixado"));
	}
}
