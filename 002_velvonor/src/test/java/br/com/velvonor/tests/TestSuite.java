/*
 * Groups the Bradesco, Caixa Econômica Federal and Sicredi test classes into one JUnit suite.
 */
package br.com.velvonor.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({
	  BradescoTest.class
	, CaixaEconomicaFederalTest.class
	, SicrediTest.class
})
public class TestSuite {
}
