package br.com.velvonor.ecf.extensionpoint;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Lazily created singleton that reads the test runner class from the extension point.
 */
public class TestRunnerExtensionPointReader {

	public static final String EP_ID = "br.com.velvonor.ecf.test";

	/**
	 * Stays empty when no "test" element is declared.
	 */
	private String testRunnerClass = "";
	
	private static TestRunnerExtensionPointReader instance;

	private TestRunnerExtensionPointReader() {
	}

	private void evaluate() {
		// Pega o extension registry do Eclipse.
		IExtensionRegistry registry = Platform.getExtensionRegistry();

		// Pega o extension point para o plug-in base.
		IExtensionPoint extensionPoint = registry.getExtensionPoint(EP_ID);

		// Obtêm os elementos de configuração do ID (EP_ID) repassado no
		// método getExtensionPoint().
		IConfigurationElement[] configElements = extensionPoint.getConfigurationElements();
		
		// If several "test" elements exist, the last one processed wins; an element without a
		// "runner" child throws ArrayIndexOutOfBoundsException.
		for (IConfigurationElement element : configElements) {
			//evitando que possa existir outros elementos no xml
		    if(element.getName().equals("test")) {
		    	//usa o primeiro elemento runner
		    	IConfigurationElement configElement = element.getChildren("runner")[0];
		    	testRunnerClass = configElement.getAttribute("class");
		    }
		}
        
	}

	/**
	 * The null check is not synchronized, so concurrent first calls may each run init.
	 */
	public static TestRunnerExtensionPointReader getInstance() {
		if (instance == null) {
			TestRunnerExtensionPointReader.init();
		}

		return instance;
	}
	
	/**
	 * Always builds a new instance and re-reads the registry, replacing any earlier one.
	 */
	public static void init() {
		instance = new TestRunnerExtensionPointReader();
		instance.evaluate();
	}
	
	public String getTestRunnerClass() {
		return testRunnerClass;
	}
}
