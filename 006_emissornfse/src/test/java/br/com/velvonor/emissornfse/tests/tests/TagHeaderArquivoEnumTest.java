/*
 * Checks that ConstrutorJaxbAbstract.criarCampo renders a header tag and a value as one
 * "name=value" line ending in "\n". Each test pins one TagHeaderArquivoEnum constant to its exact
 * tag text, so renaming a tag in the enum breaks the matching test.
 */
package br.com.velvonor.emissornfse.tests.tests;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.construtores.ConstrutorJaxbAbstract;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagHeaderArquivoEnum;

import org.apache.log4j.PropertyConfigurator;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TagHeaderArquivoEnumTest {

    /**
     * The log4j path is relative to the working directory, so these tests expect to run from the
     * module folder.
     */
    @Before
    public void setUp() {
        PropertyConfigurator.configure("src/main/resources/resources/log4j.properties");
    }

    @Test
    public void testTagHeaderArquivoFormato() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagHeaderArquivoEnum.FORMATO, "tx2");

        Assert.assertEquals("A tag de 'formato' está com erro. Veja o enum TagHeaderArquivoEnum", "formato=tx2\n", resultado);
    }

    @Test
    public void testTagHeaderArquivoPadrao() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagHeaderArquivoEnum.PADRAO, "TecnoNFSe");

        Assert.assertEquals("A tag de 'padrao' está com erro. Veja o enum TagHeaderArquivoEnum", "padrao=TecnoNFSe\n", resultado);
    }

    @Test
    public void testTagHeaderArquivoNomeCidade() {
        // NOME_CIDADE must render in camel case as "NomeCidade", while FORMATO renders as
        // lowercase "formato". The tag text therefore has to be kept exactly as written for each
        // constant.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagHeaderArquivoEnum.NOME_CIDADE, "Maringa");

        Assert.assertEquals("A tag de 'NomeCidade' está com erro. Veja o enum TagHeaderArquivoEnum", "NomeCidade=Maringa\n", resultado);
    }

}
