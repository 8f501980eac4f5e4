/*
 * Checks that ConstrutorJaxbAbstract.criarCampo writes each TagIdentificadorRpsEnum tag and its
 * value as "name=value" followed by "\n". The value is passed in as a ready-made String, so these
 * tests cover only the tag text and the separator, not any number formatting.
 */
package br.com.velvonor.emissornfse.tests.tests;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.construtores.ConstrutorJaxbAbstract;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagIdentificadorRpsEnum;

import org.apache.log4j.PropertyConfigurator;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TagIdentificadorRpsEnumTest {

    /**
     * The log4j path resolves against the working directory, the same as in the header tag tests,
     * and it is configured again before each test.
     */
    @Before
    public void setUp() {
        PropertyConfigurator.configure("src/main/resources/resources/log4j.properties");
    }

    @Test
    public void testTagIdentificadorRpsIdRps() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagIdentificadorRpsEnum.ID_RPS, "10");

        Assert.assertEquals("A tag de 'IdRps' está com erro. Veja o enum TagIdentificadorRpsEnum", "IdRps=10\n", resultado);
    }

    @Test
    public void testTagIdentificadorRpsNumeroRps() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagIdentificadorRpsEnum.NUMERO_RPS, "2");

        Assert.assertEquals("A tag de 'NumeroRps' está com erro. Veja o enum TagIdentificadorRpsEnum", "NumeroRps=2\n", resultado);
    }

    @Test
    public void testTagIdentificadorRpsSerieRps() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagIdentificadorRpsEnum.SERIE_RPS, "1");

        Assert.assertEquals("A tag de 'SerieRps' está com erro. Veja o enum TagIdentificadorRpsEnum", "SerieRps=1\n", resultado);
    }

    @Test
    public void testTagIdentificadorRpsTipoRps() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagIdentificadorRpsEnum.TIPO_RPS, "1");

        Assert.assertEquals("A tag de 'TipoRps' está com erro. Veja o enum TagIdentificadorRpsEnum", "TipoRps=1\n", resultado);
    }

    @Test
    public void testTagIdentificadorNumeroEmissorRps() {
        // The constant name NUM_EMISSOR_RPS differs from the expected tag "NumEmissorRps", so the
        // tag text comes from the enum and not from the constant's name.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagIdentificadorRpsEnum.NUM_EMISSOR_RPS, "3");

        Assert.assertEquals("A tag de 'NumEmissorRps' está com erro. Veja o enum TagIdentificadorRpsEnum", "NumEmissorRps=3\n", resultado);
    }
}
