/*
 * Builds one coupon with a single item and a cash payment. The test passes it to the CF-e builders
 * of layouts 0.08 and 0.07 and checks the XML each returns, then checks the ACBr builder's text
 * output. conferir parses the XML with namespaces and compares XPath values. The environment is
 * started once for the class, so the builders can read the logged-in company and its preferences.
 * The CNPJs expected at ide and emit come from that environment, because cupom sets neither.
 */
package br.com.velvonor.ecf.aplicacao.cfe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.velvonor.ecf.ProgramaTeste;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.FormaPagamentoCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.VersaoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The CF-e SAT sale as the PDV hands it to the SAT: built by the layout's builder from a coupon of the
 * logged-in company in the test environment (CNPJs of the SAT record), marshalled to the CFe document.
 */
public class CupomFiscalSatXmlTest {

	/**
	 * Starts the test environment once for the class and closes it after the last test.
	 */
	@BeforeClass
	public static void iniciar() throws Exception {
		ProgramaTeste.iniciar();
	}

	@AfterClass
	public static void sair() throws Exception {
		ProgramaTeste.sair();
	}

	@Test
	public void vendaNoLeiaute008() throws Exception {
		// The version attribute of infCFe must be 0.08.
		conferir(new ConstrutorCfeV008().getCfeEnvioVenda(cupom()), "0.08");
	}

	@Test
	public void vendaNoLeiaute007() throws Exception {
		conferir(new ConstrutorCfeV007().getCfeEnvioVenda(cupom()), "0.07");
	}

	@Test
	public void aliquotaDeCofinsNoArquivoDoAcbr() throws Exception {
		CupomFiscal cupom = cupom();
		// An empty emitter and a UN unit are set here; the other tests leave them unset.
		cupom.setEmitente(new ClienteFornecedor());
		ItemCupomFiscal item = cupom.getItensCupomFiscal().get(0);
		item.getProduto().setUnidadeMedidaComercial(new UnidadeMedida());
		item.getProduto().getUnidadeMedidaComercial().setSigla("UN");
		// The item is taxed by rate, with PIS 1.65 and COFINS 7.60. The ACBr output is text, so
		// the test only looks for the COFINS rate line.
		item.getCstPisCofins().setPisCofinsTributadoAliquota(true);
		item.setAliquotaPis(new BigDecimal("1.65"));
		item.setAliquotaCofins(new BigDecimal("7.60"));
		// The SAT version lives in the logged-in company's shared preferences. The finally block
		// puts it back to null so later tests do not see it.
		PreferenciaHelper.getPreferenciaEmpresaLogada().setVersaoSat(VersaoSATEnum.VERSAO_008);
		try {
			assertTrue(new ConstrutorCfeAcbr().getCfeEnvioVenda(cupom).contains("pCOFINS=7.60"));
		} finally {
			PreferenciaHelper.getPreferenciaEmpresaLogada().setVersaoSat(null);
		}
	}

	private static void conferir(String xml, String versao) throws Exception {
		DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, getLocalName returns null for the root element.
		fabrica.setNamespaceAware(true);
		Document documento = fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// The whole XML is the message, so a failure shows the document.
		assertEquals(xml, "CFe", documento.getDocumentElement().getLocalName());
		assertEquals(versao, valor(documento, "/CFe/infCFe/@versaoDadosEnt"));
		assertEquals("16716114000172", valor(documento, "/CFe/infCFe/ide/CNPJ"));
		// Cash register 7 is written with three digits.
		assertEquals("007", valor(documento, "/CFe/infCFe/ide/numeroCaixa"));
		assertEquals("14200166000166", valor(documento, "/CFe/infCFe/emit/CNPJ"));
		assertEquals("12345678909", valor(documento, "/CFe/infCFe/dest/CPF"));
		assertEquals("1", valor(documento, "/CFe/infCFe/det/@nItem"));
		// The description "Pão de queijo" is expected without its accent.
		assertEquals("Pao de queijo", valor(documento, "/CFe/infCFe/det/prod/xProd"));
		assertEquals("19059090", valor(documento, "/CFe/infCFe/det/prod/NCM"));
		assertEquals("5102", valor(documento, "/CFe/infCFe/det/prod/CFOP"));
		// Quantity 2 is written with four decimals and unit price 10 with two.
		assertEquals("2.0000", valor(documento, "/CFe/infCFe/det/prod/qCom"));
		assertEquals("10.00", valor(documento, "/CFe/infCFe/det/prod/vUnCom"));
		assertEquals("102", valor(documento, "/CFe/infCFe/det/imposto/ICMS/ICMSSN102/CSOSN"));
		assertEquals("49", valor(documento, "/CFe/infCFe/det/imposto/PIS/PISSN/CST"));
		assertEquals("20.00", valor(documento, "/CFe/infCFe/pgto/MP/vMP"));
		// The coupon sets no discount or surcharge, so the element must be absent.
		assertNull(documento.getElementsByTagName("DescAcrEntr").item(0));
	}

	private static String valor(Document documento, String caminho) throws Exception {
		// evaluate returns the node's text, or an empty string when the path matches nothing.
		return XPathFactory.newInstance().newXPath().evaluate(caminho, documento);
	}

	private static CupomFiscal cupom() {
		CupomFiscal cupom = new CupomFiscal();
		cupom.setNumeroCaixa(7);
		cupom.setNomeDestinatario("Jose da Silva");
		cupom.setCpfDestinatario("12345678909");
		Produto produto = new Produto();
		produto.setCodigoInterno("10");
		produto.setEanComercial("SEM GTIN");
		produto.setNcm("19059090");
		produto.setUnidadeComercial("UN");
		CFOP cfop = new CFOP();
		cfop.setCodigo("5102");
		CST csosn = new CST();
		csosn.setCodigo("102");
		// This flag, with the PIS/COFINS flag below, selects the Simples Nacional groups checked
		// in conferir, ICMSSN102 and PISSN.
		csosn.setIcmsSimplesNacionalNormal(true);
		CST pisCofins = new CST();
		pisCofins.setCodigo("49");
		pisCofins.setPisCofinsSimplesNacional(true);
		ItemCupomFiscal item = new ItemCupomFiscal();
		item.setPosicaoItem(1);
		item.setProduto(produto);
		item.setDescricaoProduto("Pão de queijo");
		item.setCfop(cfop);
		item.setQuantidade(new BigDecimal("2"));
		item.setValorUnitario(new BigDecimal("10"));
		// The total 20.00 is 2 × 10, and it matches the single cash payment.
		item.setValorTotal(new BigDecimal("20.00"));
		item.setCstIcms(csosn);
		item.setCstPisCofins(pisCofins);
		item.setCupomFiscal(cupom);
		cupom.getItensCupomFiscal().add(item);
		FormaPagamentoCupomFiscal dinheiro = new FormaPagamentoCupomFiscal();
		dinheiro.setForma(FormaPagamentoEnum.DINHEIRO);
		dinheiro.setValorPago(new BigDecimal("20.00"));
		dinheiro.setCupomFiscal(cupom);
		cupom.getFormasPagamentos().add(dinheiro);
		return cupom;
	}
}
