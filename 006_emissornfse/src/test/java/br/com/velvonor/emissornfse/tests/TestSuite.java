/*
 * Groups ten JUnit 4 test classes, the nine Tag*EnumTest classes plus TecnoSpeedConstrutorTx2Test,
 * into one suite so a single run executes them all.
 */
package br.com.velvonor.emissornfse.tests;

import br.com.velvonor.emissornfse.tests.tests.TagHeaderArquivoEnumTest;
import br.com.velvonor.emissornfse.tests.tests.TagIdentificadorRpsEnumTest;
import br.com.velvonor.emissornfse.tests.tests.TagInformacoesNfseEnumTest;
import br.com.velvonor.emissornfse.tests.tests.TagInformacoesRpsEnumTest;
import br.com.velvonor.emissornfse.tests.tests.TagInformacoesServicoEnumTest;
import br.com.velvonor.emissornfse.tests.tests.TagLoteRpsEnumTest;
import br.com.velvonor.emissornfse.tests.tests.TagPrestadorEnumTest;
import br.com.velvonor.emissornfse.tests.tests.TagTomadorEnumTest;
import br.com.velvonor.emissornfse.tests.tests.TagValoresServicoEnumTest;
import br.com.velvonor.emissornfse.tests.tests.TecnoSpeedConstrutorTx2Test;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * The Suite runner takes its test classes from the SuiteClasses list, not from the empty class
 * body, so a new test class runs here only once it is added to that list.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({
		TagHeaderArquivoEnumTest.class,
		TagIdentificadorRpsEnumTest.class,
		TagValoresServicoEnumTest.class,
		TagInformacoesNfseEnumTest.class,
		TagInformacoesRpsEnumTest.class,
		TagInformacoesServicoEnumTest.class,
		TagLoteRpsEnumTest.class,
		TagPrestadorEnumTest.class,
		TagTomadorEnumTest.class,
		TecnoSpeedConstrutorTx2Test.class
})
public class TestSuite {}
