package br.com.velvonor.emissordoc;

import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.FabricaConstrutoraAplicativo;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.EmissorDocumentoFiscalManager;
import br.com.velvonor.wsclient.shared.BuilderFactoryInterface;

import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator implements BundleActivator {
	
	private static Logger log = Logger.getLogger(Activator.class);

	private static BuilderFactoryInterface wsClienteBuilderFactoryInterface;
	private static BundleContext context;

	public static synchronized BundleContext getContext() {
		return context;
	}

	public static synchronized void setContext(BundleContext context) {
		Activator.context = context;
	}

	/**
	 * Order matters: the context is stored first, and the later steps read the static field rather
	 * than the parameter, so they would fail on a null context if setContext moved below them.
	 */
	public void start(BundleContext bundleContext) throws Exception {
		Activator.setContext(bundleContext);
		/**Registra servico**/
		bundleContext.registerService(FabricaConstrutoraAplicativo.class , new EmissorDocumentoFiscalManager() , null);
		// Runs after registration, so a missing log4j.properties entry or a failing toFileURL
		// throws out of start after the service is already registered.
		configurarLog4J(context);
		referenciarPluginWsClient(context);
	}

	public void stop(BundleContext bundleContext) throws Exception {
		Activator.setContext(null);
	}

	/**
	 * Takes the first BuilderFactoryInterface service available when this bundle starts; if none
	 * is registered yet, the field stays null.
	 */
	private static void referenciarPluginWsClient(BundleContext context) {
		ServiceReference<BuilderFactoryInterface> sReference = context.getServiceReference(BuilderFactoryInterface.class);
		wsClienteBuilderFactoryInterface = sReference != null ? context.getService(sReference) : null;
	}

	private void configurarLog4J(BundleContext context) throws IOException {
		URL confURL = context.getBundle().getEntry("resources/log4j.properties");
		PropertyConfigurator.configure(FileLocator.toFileURL(confURL).getFile());
		log.info("Logging using log4j and configuration " + FileLocator.toFileURL(confURL).getFile());
	}


	/**
	 * Null until start has run, or when no such service was registered then; it keeps its value
	 * after stop, which clears only the context.
	 */
	public static BuilderFactoryInterface getWsClientBuilderFactoryInterface() {
		return wsClienteBuilderFactoryInterface;
	}

}
