/*
 * Checks that ConstrutorJaxbAbstract.criarCampo turns two TagInformacoesNfseEnum constants, each
 * with a value, into a single "Tag=value" line ending in a newline. Each test makes one call and
 * compares the whole string, so an extra space or a missing newline fails too.
 */
package br.com.velvonor.emissornfse.tests.tests;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.construtores.ConstrutorJaxbAbstract;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagInformacoesNfseEnum;

import org.apache.log4j.PropertyConfigurator;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Values pass through unchanged for these tags; "521" comes back exactly as given.
 */
public class TagInformacoesNfseEnumTest {

    @Before
    public void setUp() {
        // Runs before every test so that logging is set up whenever criarCampo logs; the path
        // resolves against the working directory, so running from another folder would not find
        // the file.
        PropertyConfigurator.configure("src/main/resources/resources/log4j.properties");
    }

    @Test
    public void testTagInformacoesNfseSerieNfse() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesNfseEnum.SERIE_NFSE, "1");

        Assert.assertEquals("A tag de 'SerieNfse' está com erro. Veja o enum TagInformacoesNfseEnum", "SerieNfse=1\n", resultado);
    }

    @Test
    public void testTagInformacoesNfseNumeroNfse() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagInformacoesNfseEnum.NUMERO_NFSE, "521");

        Assert.assertEquals("A tag de 'NumeroNfse' está com erro. Veja o enum TagInformacoesNfseEnum", "NumeroNfse=521\n", resultado);
    }
}
