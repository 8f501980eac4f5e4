/*
 * OSGi activator that, on bundle start, keeps the bundle context in a static field and publishes a
 * BuilderFactory and one Builder as services; stop clears the context.
 */
package br.com.velvonor.wsclient.app;

import br.com.velvonor.wsclient.BuilderFactory;
import br.com.velvonor.wsclient.shared.Builder;
import br.com.velvonor.wsclient.shared.BuilderFactoryInterface;
import br.com.velvonor.wsclient.shared.BuilderInterface;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Ativa as funções do Bundle.
 *
 */
public class Activator implements BundleActivator {

	/**
	 * Static and read or written only through the synchronized accessors.
	 */
	private static BundleContext context;

	/**
	 * @param c Contexto do Bundle.
	 */
	public static synchronized void setContext(final BundleContext c) {
		context = c;
	}


	/**
	 * @return Contexto do Bundle.
	 */
	public static synchronized BundleContext getContext() {
		return context;
	}

	/**
	 * Registra os Services.
	 *
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(final BundleContext c) throws Exception {

		setContext(c);


		getContext().registerService(BuilderFactoryInterface.class, new BuilderFactory(), null);
		// Every consumer of this service gets this same Builder instance, so its setters change
		// settings seen by all of them.
		c.registerService(BuilderInterface.class, new Builder(), null);
	}

	/**
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(final BundleContext context) throws Exception {
		setContext(null);
	}

}
