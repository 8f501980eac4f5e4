/*
 * Checks, one enum constant per test, that the static ConstrutorJaxbAbstract.criarCampo turns a
 * TagValoresServicoEnum tag plus a BigDecimal into a single "Name=value" line ending in a newline.
 * Each test builds its value from a string so the scale is fixed, calls criarCampo with no builder
 * instance, and compares the whole returned string. The expected names show that the rendered tag
 * text does not follow the constant names by one mechanical rule, so every constant needs its own
 * case. setUp configures Log4j before each test; the tests share no other state and can run in any
 * order.
 */
package br.com.velvonor.emissornfse.tests.tests;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.construtores.ConstrutorJaxbAbstract;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagValoresServicoEnum;

import java.math.BigDecimal;

import org.apache.log4j.PropertyConfigurator;
import static org.junit.Assert.assertEquals;
import org.junit.Before;
import org.junit.Test;

public class TagValoresServicoEnumTest {
	
	/**
	 * Log4j is configured from a relative path, so the tests assume the working directory is the
	 * module folder.
	 */
	@Before
    public void setUp() {
        // Objeto que configura logs
        String log4jConfPath = "src/main/resources/resources/log4j.properties";
        PropertyConfigurator.configure(log4jConfPath);
	}
	
	@Test
	public void testTagValoresServicoAliquotaPis() {
		// Built from the string "0.34", the BigDecimal has scale 2, and the expected text shows
		// criarCampo writes the value in that plain form.
		BigDecimal valor = new BigDecimal("0.34");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.ALIQUOTA_PIS, valor);
		// Expected form is tag text, '=', value and a trailing '\n'; the PIS rate uses uppercase
		// 'PIS' in 'AliquotaPIS', unlike 'ValorPis' for the PIS amount.
		assertEquals("A tag de 'AliquotaPIS' está com erro. Veja o enum TagValoresServicoEnum", "AliquotaPIS=0.34\n", resultado);
	}
	
	@Test
	public void testTagValoresServicoAliquotaCofins() {
		BigDecimal valor = new BigDecimal("1.26");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.ALIQUOTA_COFINS, valor);
		assertEquals("A tag de 'AliquotaCOFINS' está com erro. Veja o enum TagValoresServicoEnum", "AliquotaCOFINS=1.26\n", resultado);
	}
	
	@Test
	public void testTagValoresServicoAliquotaInss() {
		// Zero with scale 2 must come out as '0.00', not '0', so the trailing zeros from the
		// string constructor are kept in the output.
		BigDecimal valor = new BigDecimal("0.00");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.ALIQUOTA_INSS, valor);
		assertEquals("A tag de 'AliquotaINSS' está com erro. Veja o enum TagValoresServicoEnum", "AliquotaINSS=0.00\n", resultado);
	}
	
	@Test
	public void testTagValoresServicoAliquotaIr() {
		BigDecimal valor = new BigDecimal("0.00");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.ALIQUOTA_IR, valor);
		assertEquals("A tag de 'AliquotaIR' está com erro. Veja o enum TagValoresServicoEnum", "AliquotaIR=0.00\n", resultado);
	}
	
	@Test
	public void testTagValoresServicoAliquotaCsll() {
		BigDecimal valor = new BigDecimal("0.00");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.ALIQUOTA_CSLL, valor);
		assertEquals("A tag de 'AliquotaCSLL' está com erro. Veja o enum TagValoresServicoEnum", "AliquotaCSLL=0.00\n", resultado);
	}

	@Test
	public void testTagValoresServicoValorPis() {
		BigDecimal valor = new BigDecimal("2.76");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.VALOR_PIS, valor);
		// Amount tags use mixed case such as 'ValorPis', while the rate tags use uppercase
		// acronyms, so the two families cannot be derived from one naming rule.
		assertEquals("A tag de 'ValorPis' está com erro. Veja o enum TagValoresServicoEnum", "ValorPis=2.76\n", resultado);
	}
	
	@Test
	public void testTagValoresServicoValorCofins() {
		BigDecimal valor = new BigDecimal("3.89");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.VALOR_COFINS, valor);
		assertEquals("A tag de 'ValorCofins' está com erro. Veja o enum TagValoresServicoEnum", "ValorCofins=3.89\n", resultado);
	}

	@Test
	public void testTagValoresServicoValorInss() {
		BigDecimal valor = new BigDecimal("0.00");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.VALOR_INSS, valor);
		assertEquals("A tag de 'ValorInss' está com erro. Veja o enum TagValoresServicoEnum", "ValorInss=0.00\n", resultado);
	}
	
	@Test
	public void testTagValoresServicoValorIr() {
		BigDecimal valor = new BigDecimal("0.00");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.VALOR_IR, valor);
		assertEquals("A tag de 'ValorIr' está com erro. Veja o enum TagValoresServicoEnum", "ValorIr=0.00\n", resultado);
	}
	

	@Test
	public void testTagValoresServicoValorCsll() {
		BigDecimal valor = new BigDecimal("0.00");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.VALOR_CSLL, valor);
		assertEquals("A tag de 'ValorCsll' está com erro. Veja o enum TagValoresServicoEnum", "ValorCsll=0.00\n", resultado);
	}
	
	
	@Test
	public void testTagValoresServicoValorOutrasRetencoes() {
		// OUTRAS_RETENCOES renders without a 'Valor' prefix, as 'OutrasRetencoes'.
		BigDecimal valor = new BigDecimal("0.00");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.OUTRAS_RETENCOES, valor);
		assertEquals("A tag de 'OutrasRetencoes' está com erro. Veja o enum TagValoresServicoEnum", "OutrasRetencoes=0.00\n", resultado);
	}
	
	
	@Test
	public void testTagValoresServicoValorDescontoIncondicionado() {
		// DESCONTO_INCONDICIONADO and DESCONTO_CONDICIONADO (next test) differ only by a prefix,
		// so both are asserted to catch one tag being written as the other.
		BigDecimal valor = new BigDecimal("0.00");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.DESCONTO_INCONDICIONADO, valor);
		assertEquals("A tag de 'DescontoIncondicionado' está com erro. Veja o enum TagValoresServicoEnum", "DescontoIncondicionado=0.00\n", resultado);
	}

	@Test
	public void testTagValoresServicoValorDescontoCondicionado() {
		BigDecimal valor = new BigDecimal("0.00");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.DESCONTO_CONDICIONADO, valor);
		assertEquals("A tag de 'DescontoCondicionado' está com erro. Veja o enum TagValoresServicoEnum", "DescontoCondicionado=0.00\n", resultado);
	}
	
	@Test
	public void testTagValoresServicoValorIssRetido() {
		// 1.99 gives a non-zero retained ISS amount; testCriarCampoITagTecnoSpeedBigDecimal in
		// TecnoSpeedConstrutorTx2Test checks the same tag with 0.00, 1.00 and 10.00.
		BigDecimal valor = new BigDecimal("1.99");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.VALOR_ISS_RETIDO, valor);
		assertEquals("A tag de 'ValorIssRetido' está com erro. Veja o enum TagValoresServicoEnum", "ValorIssRetido=1.99\n", resultado);
	}
	
	@Test
	public void testTagValoresServicoValorLiquidoNfse() {
		// 25.00 has a two-digit integer part with trailing zeros kept, so the expected line is
		// 'ValorLiquidoNfse=25.00' plus a newline.
		BigDecimal valor = new BigDecimal("25.00");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.VALOR_LIQUIDO_NFSE, valor);
		assertEquals("A tag de 'ValorLiquidoNfse' está com erro. Veja o enum TagValoresServicoEnum", "ValorLiquidoNfse=25.00\n", resultado);
	}
	
	@Test
	public void testTagValoresServicoBaseCalculo() {
		BigDecimal valor = new BigDecimal("25.00");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.BASE_CALCULO, valor);
		assertEquals("A tag de 'BaseCalculo' está com erro. Veja o enum TagValoresServicoEnum", "BaseCalculo=25.00\n", resultado);
	}

	@Test
	public void testTagValoresServicoValorUnitarioServico() {
		BigDecimal valor = new BigDecimal("75.00");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.VALOR_UNITARIO_SERVICO, valor);
		assertEquals("A tag de 'ValorUnitarioServico' está com erro. Veja o enum TagValoresServicoEnum", "ValorUnitarioServico=75.00\n", resultado);
	}
	
	@Test
	public void testTagValoresServicoValorServico() {
		BigDecimal valor = new BigDecimal("123.50");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.VALOR_SERVICO, valor);
		// VALOR_SERVICO renders as the plural 'ValorServicos'; this assertion pins that spelling,
		// so a change to the tag text fails here.
		assertEquals("A tag de 'ValorServicos' está com erro. Veja o enum TagValoresServicoEnum", "ValorServicos=123.50\n", resultado);
	}
	
	@Test
	public void testTagValoresServicoValorDeducoes() {
		BigDecimal valor = new BigDecimal("1.25");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.VALOR_DEDUCOES, valor);
		assertEquals("A tag de 'ValorDeducoes' está com erro. Veja o enum TagValoresServicoEnum", "ValorDeducoes=1.25\n", resultado);
	}
	
	@Test
	public void testTagValoresServicoValorIss() {
		BigDecimal valor = new BigDecimal("0.25");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.VALOR_ISS, valor);
		assertEquals("A tag de 'ValorIss' está com erro. Veja o enum TagValoresServicoEnum", "ValorIss=0.25\n", resultado);
	}
	
	
	@Test
	public void testTagValoresServicoValorIssServico() {
		BigDecimal valor = new BigDecimal("0.27");
		// VALOR_ISS_SERVICO and VALOR_ISS are separate tags, 'ValorIssServico' versus 'ValorIss',
		// so each is checked on its own.
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.VALOR_ISS_SERVICO, valor);
		assertEquals("A tag de 'ValorIssServico' está com erro. Veja o enum TagValoresServicoEnum", "ValorIssServico=0.27\n", resultado);
	}
	
	
	@Test
	public void testTagValoresServicoAliquotaIss() {
		BigDecimal valor = new BigDecimal("2.01");
		String resultado = ConstrutorJaxbAbstract.criarCampo(TagValoresServicoEnum.ALIQUOTA_ISS, valor);
		// ALIQUOTA_ISS follows the rate pattern with an uppercase acronym, giving
		// 'AliquotaISS=2.01'.
		assertEquals("A tag de 'AliquotaISS' está com erro. Veja o enum TagValoresServicoEnum", "AliquotaISS=2.01\n", resultado);
	}

}
