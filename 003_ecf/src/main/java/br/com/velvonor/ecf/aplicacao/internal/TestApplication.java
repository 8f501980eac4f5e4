/*
 * Alternate application entry point that reads a test runner class name from an extension point,
 * creates it by reflection with its no-argument constructor, runs its tests and exits with
 * EXIT_OK.
 */
package br.com.velvonor.ecf.aplicacao.internal;

import br.com.velvonor.ecf.api.TestRunner;
import br.com.velvonor.ecf.extensionpoint.TestRunnerExtensionPointReader;

import org.apache.log4j.Logger;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class TestApplication implements IApplication {

	private Logger logger = Logger.getLogger(TestApplication.class);
	
	@Override
	public Object start(IApplicationContext context) throws Exception {
		String clazz = TestRunnerExtensionPointReader.getInstance()
				.getTestRunnerClass();
		
		logger.info("Instanciando a classe: " + clazz);
		
		// The named class must be loadable and must implement TestRunner; otherwise the lookup or
		// the cast throws out of start.
		TestRunner instance = (TestRunner) Class.forName(clazz).newInstance();
		instance.runTests();
		
		return IApplication.EXIT_OK;
	}

	@Override
	public void stop() {
		
	}

}
