/*
 * Checks, one constant per test, that ConstrutorJaxbAbstract.criarCampo turns a
 * TagInformacoesServicoEnum constant and a value into one "Key=value" line ending in a newline.
 * Each test passes a string value and compares the whole returned line. One test instead takes its
 * value from OperacaoEnum. The full comparison pins both the key text tied to the constant and the
 * trailing newline. Apart from the log4j setup that runs before each test, the tests share no
 * state, so they can run in any order.
 */
package br.com.velvonor.emissornfse.tests.tests;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.construtores.ConstrutorJaxbAbstract;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagInformacoesServicoEnum;
import br.com.velvonor.emissornfse.shared.enums.OperacaoEnum;

import org.apache.log4j.PropertyConfigurator;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TagInformacoesServicoEnumTest {

    @Before
    public void setUp() {
        // This path is relative, so it only resolves when the tests run from the module folder.
        PropertyConfigurator.configure("src/main/resources/resources/log4j.properties");
    }

    @Test
    public void testTagInformacoesServicoCodigoCidadePrestacao() {
        // The digit string "4115200" is expected back unchanged after "CodigoCidadePrestacao=", so
        // a plain numeric string passes through without any formatting.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesServicoEnum.CODIGO_CIDADE_PRESTACAO, "4115200");
        Assert.assertEquals("A tag de 'CodigoCidadePrestacao' está com erro. Veja o enum TagInformacoesServicoEnum", "CodigoCidadePrestacao=4115200\n", resultado);
    }

    @Test
    public void testTagInformacoesServicoDescricaoCidadePrestacao() {
        // A text value without accents is expected verbatim, spaces and letter case included.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesServicoEnum.DESCRICAO_CIDADE_PRESTACAO, "Maringa");
        Assert.assertEquals("A tag de 'DescricaoCidadePrestacao' está com erro. Veja o enum TagInformacoesServicoEnum", "DescricaoCidadePrestacao=Maringa\n", resultado);
    }

    @Test
    public void testTagInformacoesServicoCodigoPais() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesServicoEnum.CODIGO_PAIS, "1058");
        Assert.assertEquals("A tag de 'CodigoPais' está com erro. Veja o enum TagInformacoesServicoEnum", "CodigoPais=1058\n", resultado);
    }

    @Test
    public void testTagInformacoesServicoCodigoCnae() {
        // The seven-digit value is passed as a string and compared as text, so the test checks
        // only the key and its layout, not whether the code is valid.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesServicoEnum.CODIGO_CNAE, "4665600");
        Assert.assertEquals("A tag de 'CodigoCnae' está com erro. Veja o enum TagInformacoesServicoEnum", "CodigoCnae=4665600\n", resultado);
    }

    @Test
    public void testTagInformacoesServicoCodigoItemListaServico() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesServicoEnum.CODIGO_ITEM_LISTA_SERVICO, "14");
        Assert.assertEquals("A tag de 'CodigoItemListaServico' está com erro. Veja o enum TagInformacoesServicoEnum", "CodigoItemListaServico=14\n", resultado);
    }

    @Test
    public void testTagInformacoesServicoCodigoSubItemListaServico() {
        // The expected line keeps the leading zero of "01". That means criarCampo must keep this
        // value as text and not turn it into a number.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesServicoEnum.CODIGO_SUB_ITEM_LISTA_SERVICO, "01");
        Assert.assertEquals("A tag de 'CodigoSubItemListaServico' está com erro. Veja o enum TagInformacoesServicoEnum", "CodigoSubItemListaServico=01\n", resultado);
    }

    @Test
    public void testTagInformacoesServicoDescricaoServico() {
        // The constant is DESCRIMINACAO_SERVICO but the expected key is DiscriminacaoServico. So
        // the key is not a camel-cased copy of the constant name and must match the tag text held
        // by the enum.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesServicoEnum.DESCRIMINACAO_SERVICO, "Apertar a rebimboca da parafuseta");
        Assert.assertEquals("A tag de 'DiscriminacaoServico' está com erro. Veja o enum TagInformacoesServicoEnum", "DiscriminacaoServico=Apertar a rebimboca da parafuseta\n", resultado);
    }

    @Test
    public void testTagInformacoesServicoCodigoTributacaoMunicipio() {
        // Like the other code fields, the municipal code is a string, and only its exact echo is
        // asserted.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesServicoEnum.CODIGO_TRIBUTACAO_MUNICIPIO, "7691");
        Assert.assertEquals("A tag de 'CodigoTributacaoMunicipio' está com erro. Veja o enum TagInformacoesServicoEnum", "CodigoTributacaoMunicipio=7691\n", resultado);
    }

    @Test
    public void testTagInformacoesServicoCompetencia() {
        // The value is a year-month-day string and is expected back as written, so any formatting
        // must happen before criarCampo is called.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesServicoEnum.COMPETENCIA, "2019-08-21");
        Assert.assertEquals("A tag de 'Competencia' está com erro. Veja o enum TagInformacoesServicoEnum", "Competencia=2019-08-21\n", resultado);
    }

    @Test
    public void testTagInformacoesServicoExibilidadeIss() {
        // The expected key is spelled ExigibilidadeISS with "ISS" in capitals, while the IssRetido
        // key below uses mixed case. Key casing is therefore per tag and cannot be derived by a
        // rule.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesServicoEnum.EXIGIBILIDADE_ISS, "1");
        Assert.assertEquals("A tag de 'ExigibilidadeISS' está com erro. Veja o enum TagInformacoesServicoEnum", "ExigibilidadeISS=1\n", resultado);
    }

    @Test
    public void testTagInformacoesServicoIssRetido() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesServicoEnum.ISS_RETIDO, "2");
        Assert.assertEquals("A tag de 'IssRetido' está com erro. Veja o enum TagInformacoesServicoEnum", "IssRetido=2\n", resultado);
    }

    @Test
    public void testTagInformacoesServicoOperacao() {
        // The value is OperacaoEnum.SEM_DEDUCAO.getCodigo(), so this test also fixes that code as
        // "A". Changing the code in OperacaoEnum makes it fail even if TagInformacoesServicoEnum
        // is untouched.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesServicoEnum.OPERACAO, OperacaoEnum.SEM_DEDUCAO.getCodigo());
        Assert.assertEquals("A tag de 'IssRetido' está com erro. Veja o enum TagInformacoesServicoEnum", "Operacao=A\n", resultado);
    }

    @Test
    public void testTagInformacoesServicoQuantidadeServicos() {
        // A quantity of one is passed as the string "1" and expected as "QuantidadeServicos=1"
        // followed by the newline.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesServicoEnum.QUANTIDADE_SERVICOS, "1");
        Assert.assertEquals("A tag de 'QuantidadeServicos' está com erro. Veja o enum TagInformacoesServicoEnum", "QuantidadeServicos=1\n", resultado);
    }

}
