/*
 * Applies the same check to the lot-level constants of TagLoteRpsEnum: each test calls criarCampo
 * with one constant and a value and compares the full "Key=value\n" line. Besides plain strings,
 * it covers BigDecimal values, whose text must keep the scale they were built with. It also covers
 * a text value with accented letters, which must come back with the accents removed. Before each
 * test, log4j is configured from the module's properties file.
 */
package br.com.velvonor.emissornfse.tests.tests;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.construtores.ConstrutorJaxbAbstract;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagLoteRpsEnum;

import java.math.BigDecimal;

import org.apache.log4j.PropertyConfigurator;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TagLoteRpsEnumTest {

    @Before
    public void setUp() {
        // Runs before every test so that log4j has its settings when criarCampo is called.
        PropertyConfigurator.configure("src/main/resources/resources/log4j.properties");
    }

    @Test
    public void testTagLoteRpsEnumCodigoCidadeRemetente() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagLoteRpsEnum.CODIGO_CIDADE_REMETENTE, "4115200");
        Assert.assertEquals("A tag de 'CodigoCidadeRemetente' está com erro. Veja o enum TagLoteRpsEnum", "CodigoCidadeRemetente=4115200\n", resultado);
    }

    @Test
    public void testTagLoteRpsEnumCpfCnpjRemetente() {
        // The fourteen-digit document number is a string and is expected unchanged, with no
        // punctuation added.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagLoteRpsEnum.CPF_CNPJ_REMETENTE, "11111111000111");
        Assert.assertEquals("A tag de 'CpfCnpjRemetente' está com erro. Veja o enum TagLoteRpsEnum", "CpfCnpjRemetente=11111111000111\n", resultado);
    }

    @Test
    public void testTagLoteRpsEnumIdLote() {
        // The lot id "12" and the lot number tested below are separate keys, IdLote and
        // NumeroLote, so swapping the two constants would fail both tests.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagLoteRpsEnum.ID_LOTE, "12");
        Assert.assertEquals("A tag de 'IdLote' está com erro. Veja o enum TagLoteRpsEnum", "IdLote=12\n", resultado);
    }

    @Test
    public void testTagLoteRpsEnumInscricaoMunicipalRemetente() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagLoteRpsEnum.INSCRICAO_MUNICIPAL_REMETENTE, "112233");
        Assert.assertEquals("A tag de 'InscricaoMunicipalRemetente' está com erro. Veja o enum TagLoteRpsEnum", "InscricaoMunicipalRemetente=112233\n", resultado);
    }

    @Test
    public void testTagLoteRpsEnumNumeroLote() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagLoteRpsEnum.NUMERO_LOTE, "2");
        Assert.assertEquals("A tag de 'NumeroLote' está com erro. Veja o enum TagLoteRpsEnum", "NumeroLote=2\n", resultado);
    }

    @Test
    public void testTagLoteRpsEnumQuantidadeRps() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagLoteRpsEnum.QUANTIDADE_RPS, "1");
        Assert.assertEquals("A tag de 'QuantidadeRps' está com erro. Veja o enum TagLoteRpsEnum", "QuantidadeRps=1\n", resultado);
    }

    @Test
    public void testTagLoteRpsEnumRazaoSocialRemetente() {
        // The input "FICTICIA LOUÇAS CONFECÇÃO LTDA" is expected as "FICTICIA LOUCAS CONFECCAO
        // LTDA". Each Ç becomes C and Ã becomes A, while the other letters and the spaces stay, so
        // criarCampo strips these accents from text values.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagLoteRpsEnum.RAZAO_SOCIAL_REMETENTE, "FICTICIA LOUÇAS CONFECÇÃO LTDA");
        Assert.assertEquals("A tag de 'RazaoSocialRemetente' está com erro. Veja o enum TagLoteRpsEnum", "RazaoSocialRemetente=FICTICIA LOUCAS CONFECCAO LTDA\n", resultado);
    }

    @Test
    public void testTagLoteRpsEnumValorTotalBaseCalculo() {
        // The BigDecimal is built from the string "2.56", so its scale is 2, and the expected text
        // "2.56" shows the amount is written in that plain decimal form.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagLoteRpsEnum.VALOR_TOTAL_BASE_CALCULO, new BigDecimal(String.valueOf("2.56")));
        Assert.assertEquals("A tag de 'ValorTotalBaseCalculo' está com erro. Veja o enum TagLoteRpsEnum", "ValorTotalBaseCalculo=2.56\n", resultado);
    }

    @Test
    public void testTagLoteRpsEnumValorTotalDeducoes() {
        // Built from "0.00", the zero keeps scale 2, and the expected line keeps both decimals,
        // giving "0.00" instead of "0". The constant VALOR_TOTAL_DEVOLUCOES is expected to write
        // the key ValorTotalDeducoes.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagLoteRpsEnum.VALOR_TOTAL_DEVOLUCOES, new BigDecimal(String.valueOf("0.00")));
        Assert.assertEquals("A tag de 'ValorTotalDeducoes' está com erro. Veja o enum TagLoteRpsEnum", "ValorTotalDeducoes=0.00\n", resultado);
    }

    @Test
    public void testTagLoteRpsEnumValorTotalServicos() {
        // Uses the same 2.56 amount as the base-calculation test, so only the key text separates
        // the two expectations.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagLoteRpsEnum.VALOR_TOTAL_SERVICOS, new BigDecimal(String.valueOf("2.56")));
        Assert.assertEquals("A tag de 'ValorTotalServicos' está com erro. Veja o enum TagLoteRpsEnum", "ValorTotalServicos=2.56\n", resultado);
    }

}
