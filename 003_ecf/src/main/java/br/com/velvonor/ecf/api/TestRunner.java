package br.com.velvonor.ecf.api;

/**
 * Contract for classes that run a set of tests through runTests.
 */
public interface TestRunner {

	/**
	 * Executa os testes
	 */
	public void runTests();
	
}
