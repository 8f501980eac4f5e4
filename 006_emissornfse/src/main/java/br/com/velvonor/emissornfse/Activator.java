/*
 * Wires the bundle into the OSGi framework. On start it stores the bundle context in a static
 * field, registers a new EquiplanoManager as the BuilderFactoryInterface service, and then
 * configures log4j from a properties file packed in the bundle. On stop it clears the context.
 */
package br.com.velvonor.emissornfse;

import br.com.velvonor.emissornfse.shared.buildFactory.BuilderFactoryInterface;
import br.com.velvonor.emissornfse.shared.buildFactory.EquiplanoManager;

import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	private static Logger log = Logger.getLogger(Activator.class);
	private static BundleContext context;

	public static synchronized BundleContext getContext() {
		return context;
	}

	public static synchronized void setContext(BundleContext context) {
		Activator.context = context;
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		// The context has to be stored before configurarLog4J runs, because that method reads the
		// static field and not the parameter.
		setContext(bundleContext);

		bundleContext.registerService(BuilderFactoryInterface.class, new EquiplanoManager(), null);
		configurarLog4J();
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		setContext(null);
	}

	/**
	 * FileLocator.toFileURL turns the bundle entry into a file-system URL, because
	 * PropertyConfigurator.configure is given a file path here.
	 */
	private void configurarLog4J() throws IOException {
		URL confURL = context.getBundle().getEntry("resources/log4j.properties");
		PropertyConfigurator.configure(FileLocator.toFileURL(confURL).getFile());
		log.info("Logging using log4j and configuration " + FileLocator.toFileURL(confURL).getFile());
	}
}
