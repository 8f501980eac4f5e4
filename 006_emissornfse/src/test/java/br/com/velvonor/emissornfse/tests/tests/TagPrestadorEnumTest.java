/*
 * Checks that criarCampo writes each TagPrestadorEnum constant as a "Key=value\n" line. Each
 * expected key carries a "Prestador" suffix that the constant names lack; for example, CPF_CNPJ
 * yields CpfCnpjPrestador. Before each test, log4j is configured from the module's properties
 * file.
 */
package br.com.velvonor.emissornfse.tests.tests;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.construtores.ConstrutorJaxbAbstract;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagPrestadorEnum;

import org.apache.log4j.PropertyConfigurator;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TagPrestadorEnumTest {

    @Before
    public void setUp() {
        PropertyConfigurator.configure("src/main/resources/resources/log4j.properties");
    }

    @Test
    public void testTagPrestadorEnumCpfCnpj() {
        // The document number is a string and is expected unchanged after the suffixed key.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagPrestadorEnum.CPF_CNPJ, "11111111000111");
        Assert.assertEquals("A tag de 'CpfCnpjPrestador' está com erro. Veja o enum TagPrestadorEnum", "CpfCnpjPrestador=11111111000111\n", resultado);
    }

    @Test
    public void testTagPrestadorEnumRazaoSocial() {
        // "FALSO NÃO VERDADEIRO" is expected as "FALSO NAO VERDADEIRO", so the tilde is removed
        // here too, while letters and spaces keep their case and order.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagPrestadorEnum.RAZAO_SOCIAL, "FALSO NÃO VERDADEIRO");
        Assert.assertEquals("A tag de 'RazaoSocialPrestador' está com erro. Veja o enum TagPrestadorEnum", "RazaoSocialPrestador=FALSO NAO VERDADEIRO\n", resultado);
    }

    @Test
    public void testTagPrestadorEnumInscricaoMunicipal() {
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagPrestadorEnum.INSCRICAO_MUNICIPAL, "112233");
        Assert.assertEquals("A tag de 'InscricaoMunicipalPrestador' está com erro. Veja o enum TagPrestadorEnum", "InscricaoMunicipalPrestador=112233\n", resultado);
    }

    @Test
    public void testTagPrestadorEnumTelefone() {
        // The eleven-digit phone string is expected whole, with no separators added.
        String resultado = ConstrutorJaxbAbstract.criarCampo(TagPrestadorEnum.TELEFONE, "44900000000");
        Assert.assertEquals("A tag de 'TelefonePrestador' está com erro. Veja o enum TagPrestadorEnum", "TelefonePrestador=44900000000\n", resultado);
    }

}
