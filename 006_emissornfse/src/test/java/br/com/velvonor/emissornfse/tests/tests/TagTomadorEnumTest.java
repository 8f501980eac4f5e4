/*
 * Checks that ConstrutorJaxbAbstract.criarCampo turns each TagTomadorEnum constant and a value
 * into one "Tag=value" line ending in "\n", using the tag text that the constant holds. Each test
 * makes one call and compares the whole returned string with assertEquals, so an extra space, a
 * missing newline or a changed tag text fails it. setUp configures log4j before each test, and the
 * tests share no other state or order. Some tests also pin behaviour beyond the tag name, such as
 * accent removal and the TipoBairroEnum description.
 */
package br.com.velvonor.emissornfse.tests.tests;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.construtores.ConstrutorJaxbAbstract;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagTomadorEnum;
import br.com.velvonor.emissornfse.shared.enums.TipoBairroEnum;

import org.apache.log4j.PropertyConfigurator;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Tomador tags carry the "Tomador" suffix in the output. Names that also appear for Prestador,
 * such as CPF_CNPJ, must resolve to the constant of the right enum.
 */
public class TagTomadorEnumTest {

    /**
     * JUnit runs this before every test method, so the configuration is loaded once per test
     * rather than once for the class.
     */
    @Before
    public void setUp() {
        // This resolves against the working directory, as in the other tag tests.
        PropertyConfigurator.configure("src/main/resources/resources/log4j.properties");
    }

    @Test
    public void testTagTomadorEnumCpfCnpj() {
        // The 14-digit value has no dots, slash or hyphen, and the expected line keeps it digit
        // for digit, so criarCampo must not add document formatting.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagTomadorEnum.CPF_CNPJ, "22222222000122");
        Assert.assertEquals("A tag de 'CpfCnpjTomador' está com erro. Veja o enum TagTomadorEnum", "CpfCnpjTomador=22222222000122\n", resultado);
    }

    @Test
    public void testTagTomadorEnumInscricaoMunicipal() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagTomadorEnum.INSCRICAO_MUNICIPAL, "123123");
        Assert.assertEquals("A tag de 'InscricaoMunicipalTomador' está com erro. Veja o enum TagTomadorEnum", "InscricaoMunicipalTomador=123123\n", resultado);
    }

    @Test
    public void testTagTomadorEnumInscricaoEstadual() {
        // Only Tomador has an InscricaoEstadual tag among the tag tests here, so this is the sole
        // check of its suffix.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagTomadorEnum.INSCRICAO_ESTADUAL, "12312312");
        Assert.assertEquals("A tag de 'InscricaoEstadualTomador' está com erro. Veja o enum TagTomadorEnum", "InscricaoEstadualTomador=12312312\n", resultado);
    }

    @Test
    public void testTagTomadorEnumBairro() {
        // The inner space in "Jardim Exemplo" must survive, so criarCampo may not trim or collapse
        // spaces inside a value.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagTomadorEnum.BAIRRO, "Jardim Exemplo");
        Assert.assertEquals("A tag de 'BairroTomador' está com erro. Veja o enum TagTomadorEnum", "BairroTomador=Jardim Exemplo\n", resultado);
    }

    @Test
    public void testTagTomadorEnumCep() {
        // The CEP is eight digits with no hyphen, and no hyphen may be added on output.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagTomadorEnum.CEP, "85900000");
        Assert.assertEquals("A tag de 'CepTomador' está com erro. Veja o enum TagTomadorEnum", "CepTomador=85900000\n", resultado);
    }

    @Test
    public void testTagTomadorEnumCidadeEstrangeira() {
        // Free text with no accents must pass through unchanged.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagTomadorEnum.CIDADE_ESTRANGEIRA, "Santiago");
        Assert.assertEquals("A tag de 'CidadeEstrangeiraTomador' está com erro. Veja o enum TagTomadorEnum", "CidadeEstrangeiraTomador=Santiago\n", resultado);
    }

    @Test
    public void testTagTomadorEnumCodigoCidade() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagTomadorEnum.CODIGO_CIDADE, "4115200");
        Assert.assertEquals("A tag de 'CodigoCidadeTomador' está com erro. Veja o enum TagTomadorEnum", "CodigoCidadeTomador=4115200\n", resultado);
    }

    @Test
    public void testTagTomadorEnumComplemento() {
        // The lowercase words are expected unchanged, so criarCampo keeps the case of the value as
        // given.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagTomadorEnum.COMPLEMENTO, "Outro lado da pinguela");
        Assert.assertEquals("A tag de 'ComplementoTomador' está com erro. Veja o enum TagTomadorEnum", "ComplementoTomador=Outro lado da pinguela\n", resultado);
    }

    @Test
    public void testTagTomadorEnumDescricaoCidade() {
        // Both "ã" and "é" are expected to lose their accents: "São José" becomes "Sao Jose".
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagTomadorEnum.DESCRICAO_CIDADE, "São José das Palmeiras");
        Assert.assertEquals("A tag de 'DescricaoCidadeTomador' está com erro. Veja o enum TagTomadorEnum", "DescricaoCidadeTomador=Sao Jose das Palmeiras\n", resultado);
    }

    @Test
    public void testTagTomadorEnumEndereco() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagTomadorEnum.ENDERECO, "Rua Exemplo");
        Assert.assertEquals("A tag de 'EnderecoTomador' está com erro. Veja o enum TagTomadorEnum", "EnderecoTomador=Rua Exemplo\n", resultado);
    }

    @Test
    public void testTagTomadorEnumNumero() {
        // The house number is passed as the string "100", so it is written as text, not as a
        // formatted number.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagTomadorEnum.NUMERO, "100");
        Assert.assertEquals("A tag de 'NumeroTomador' está com erro. Veja o enum TagTomadorEnum", "NumeroTomador=100\n", resultado);
    }

    @Test
    public void testTagTomadorEnumPais() {
        // The same country code "1058" appears under the tag CodigoPais in the service tags, but
        // here it must produce PaisTomador, so each enum carries its own tag text.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagTomadorEnum.PAIS, "1058");
        Assert.assertEquals("A tag de 'PaisTomador' está com erro. Veja o enum TagTomadorEnum", "PaisTomador=1058\n", resultado);
    }

    @Test
    public void testTagTomadorEnumTelefone() {
        // This phone has ten digits while the Prestador test uses eleven; both are expected
        // unchanged, so criarCampo does not enforce a length.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagTomadorEnum.TELEFONE, "4500000000");
        Assert.assertEquals("A tag de 'TelefoneTomador' está com erro. Veja o enum TagTomadorEnum", "TelefoneTomador=4500000000\n", resultado);
    }

    @Test
    public void testTagTomadorEnumTipoBairro() {
        // The value comes from TipoBairroEnum.BAIRRO.getDescricao(), so this test also pins that
        // description to "Bairro".
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagTomadorEnum.TIPO_BAIRRO, TipoBairroEnum.BAIRRO.getDescricao());
        Assert.assertEquals("A tag de 'TipoBairroTomador' está com erro. Veja o enum TagTomadorEnum", "TipoBairroTomador=Bairro\n", resultado);
    }

    @Test
    public void testTagTomadorEnumTipoLogradouro() {
        // TIPO_LOGRADOURO takes a plain string here, unlike TIPO_BAIRRO, whose value comes from
        // TipoBairroEnum.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagTomadorEnum.TIPO_LOGRADOURO, "Rua");
        Assert.assertEquals("A tag de 'TipoLogradouroTomador' está com erro. Veja o enum TagTomadorEnum", "TipoLogradouroTomador=Rua\n", resultado);
    }

}
