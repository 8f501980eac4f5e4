package br.com.velvonor.ecf.dbupdater;

import br.com.velvonor.ecf.dbupdater.service.impl.LiquibaseDbChangelogImpl;
import br.com.velvonor.ecf.dbupdater.service.shared.DbUpdater;

import java.util.Enumeration;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * OSGi activator: on start it publishes a LiquibaseDbChangelogImpl as the DbUpdater service, and
 * on stop it clears the shared context.
 */
public class Activator implements BundleActivator {

	/**
	 * Static context, read and written only through the synchronized accessors so other threads
	 * see the latest value.
	 */
	private static BundleContext context;

	static synchronized BundleContext getContext() {
		return context;
	}

	static synchronized void setContext(BundleContext bundleContext) {
		context = bundleContext;
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		setContext(bundleContext);
		DbUpdater impl = new LiquibaseDbChangelogImpl();
		Bundle[] bundles = bundleContext.getBundles();
		// descobrir a versão da biblioteca do liquibase sendo utilizada no projeto
		for (Bundle bundle : bundles) {
			// Only the everit liquibase bundle is logged; the loop finds the Liquibase version in
			// use and does not change any behaviour.
			if (bundle.getSymbolicName().equals("org.everit.osgi.liquibase.bundle")) {
				Logger.getAnonymousLogger().info(
						String.format("Versão do plugin do liquibase [%s] = [%s]", bundle.getSymbolicName(), bundle.getVersion().toString()));
			}
		}
		// The service is registered last, so consumers only see it once startup logging is done;
		// null means no service properties.
		bundleContext.registerService(DbUpdater.class, impl, null);
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		setContext(null);
	}

	/**
	 * Lista o conteudo de todos os resources do bundle, baseado no path solicitado recursivamente.
	 * 
	 * @param bundle
	 * @param startingPath
	 *            (/ para raíz, /template etc.)
	 */
	public void printBundleResourceContents(Bundle bundle, String startingPath) {
		// getEntryPaths returns null for a missing path or an empty directory, hence the guard.
		Enumeration<String> e = bundle.getEntryPaths(startingPath);
		if (e != null) {
			while (e.hasMoreElements()) {
				String curPath = e.nextElement();
				// Entries ending in "/" are directories; recursion walks the whole subtree
				// starting at startingPath.
				if (curPath.endsWith("/")) {
					// Found a directory to recurse into
					printBundleResourceContents(bundle, curPath);
				} else {
					System.out.println(curPath);
				}
			}
		}
	}

}
