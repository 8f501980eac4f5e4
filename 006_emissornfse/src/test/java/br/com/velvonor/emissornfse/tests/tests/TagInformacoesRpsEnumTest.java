/*
 * Pins the text ConstrutorJaxbAbstract.criarCampo produces for nine TagInformacoesRpsEnum
 * constants: each test passes one constant and a string value and expects exactly
 * "TagName=value\n". The expected tag name follows the enum's tag text, not the Java constant, and
 * only the cancellation test expects a value that differs from its input.
 */
package br.com.velvonor.emissornfse.tests.tests;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.construtores.ConstrutorJaxbAbstract;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagInformacoesRpsEnum;

import org.apache.log4j.PropertyConfigurator;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Values are written verbatim for these tags, except where the output shows otherwise.
 */
public class TagInformacoesRpsEnumTest {

    @Before
    public void setUp() {
        // Repeated before each test, so every test can run on its own with logging configured.
        PropertyConfigurator.configure("src/main/resources/resources/log4j.properties");
    }

    /**
     * The date is passed already formatted as yyyy-MM-ddTHH:mm:ss; criarCampo does no date
     * conversion here.
     */
    @Test
    public void testTagInformacoesRpsDataEmissao() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesRpsEnum.DATA_EMISSAO, "2019-08-21T11:29:19");

        // The 'T' separator and the colons must reach the output unchanged, so any escaping of ':'
        // in criarCampo would fail this check.
        Assert.assertEquals("A tag de 'DataEmissao' está com erro. Veja o enum TagInformacoesRpsEnum", "DataEmissao=2019-08-21T11:29:19\n", resultado);
    }

    @Test
    public void testTagInformacoesRpsOptanteSimplesNacional() {
        // The value is an opaque string here; the test compares text only and checks no range of
        // allowed codes.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesRpsEnum.OPTANTE_SIMPLES_NACIONAL, "2");

        Assert.assertEquals("A tag de 'OptanteSimplesNacional' está com erro. Veja o enum TagInformacoesRpsEnum", "OptanteSimplesNacional=2\n", resultado);
    }

    @Test
    public void testTagInformacoesRpsIncetivadorCultural() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesRpsEnum.INCENTIVADOR_CULTURAL, "2");

        // The tag name in the assertion message matches the expected prefix, so a failure report
        // points straight at the enum text to inspect.
        Assert.assertEquals("A tag de 'IncentivadorCultural' está com erro. Veja o enum TagInformacoesRpsEnum", "IncentivadorCultural=2\n", resultado);
    }

    @Test
    public void testTagInformacoesRpsIncetivoFiscal() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesRpsEnum.INCENTIVO_FISCAL, "2");

        Assert.assertEquals("A tag de 'IncentivoFiscal' está com erro. Veja o enum TagInformacoesRpsEnum", "IncentivoFiscal=2\n", resultado);
    }

    @Test
    public void testTagInformacoesRpsNaturezaTributacao() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesRpsEnum.NATUREZA_TRIBUTACAO, "1");

        Assert.assertEquals("A tag de 'NaturezaTributacao' está com erro. Veja o enum TagInformacoesRpsEnum", "NaturezaTributacao=1\n", resultado);
    }

    @Test
    public void testTagInformacoesRpsRegimeEspecialTributacao() {
        // The same input "6" is used in the TipoTributacao test, so these two differ only in the
        // tag name they must produce.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesRpsEnum.REGIME_ESPECIAL_TRIBUTACAO, "6");

        Assert.assertEquals("A tag de 'RegimeEspecialTributacao' está com erro. Veja o enum TagInformacoesRpsEnum", "RegimeEspecialTributacao=6\n", resultado);
    }

    @Test
    public void testTagInformacoesRpsSituacaoNota() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesRpsEnum.SITUACAO_NOTA, "1");

        // Any two constants that render the same tag text would both still pass, because each test
        // checks only its own constant.
        Assert.assertEquals("A tag de 'SituacaoNota' está com erro. Veja o enum TagInformacoesRpsEnum", "SituacaoNota=1\n", resultado);
    }

    @Test
    public void testTagInformacoesRpsTipoTributacao() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesRpsEnum.TIPO_TRIBUTACAO, "6");

        Assert.assertEquals("A tag de 'TipoTributacao' está com erro. Veja o enum TagInformacoesRpsEnum", "TipoTributacao=6\n", resultado);
    }

    /**
     * The constant MOTIVO_CANCELAMENTO renders as "MotCancelamento", and the accented input
     * "Falsificação" must come out as "Falsificacao", so criarCampo is expected to strip
     * diacritics from the value.
     */
    @Test
    public void testTagInformacoesRpsMotivoCancelamento() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesRpsEnum.MOTIVO_CANCELAMENTO, "Falsificação");

        // Both halves of the expected line differ from the inputs, the tag from the constant name
        // and the value from the accented text, so a failure may come from either side.
        Assert.assertEquals("A tag de 'MotCancelamento' está com erro. Veja o enum TagInformacoesRpsEnum", "MotCancelamento=Falsificacao\n", resultado);
    }

}
