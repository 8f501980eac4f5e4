/*
 * Publishes this bundle's services when the OSGi framework starts it: start stores the bundle
 * context in a static field, then registers one new instance of each of four classes under its
 * type. stop clears the stored context.
 */
package br.com.velvonor;

import br.com.velvonor.boletos.GeradorBoletoAPI;
import br.com.velvonor.boletos.common.GeradorBoleto;
import br.com.velvonor.pagamentos.GeradorArquivoPagamentosAPI;
import br.com.velvonor.pagamentos.common.GeradorArquivoPagamentos;
import br.com.velvonor.remessaRetorno.GeradorArquivoRemessaRetornoAPI;
import br.com.velvonor.remessaRetorno.common.GeradorArquivoRemessaRetorno;
import br.com.velvonor.webservice.BoletoWebServiceApi;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	private static BundleContext context;

	static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		bundleContext.registerService(GeradorBoleto.class, new GeradorBoletoAPI(), null);
		bundleContext.registerService(GeradorArquivoRemessaRetorno.class, new GeradorArquivoRemessaRetornoAPI(), null);
		bundleContext.registerService(GeradorArquivoPagamentos.class, new GeradorArquivoPagamentosAPI(), null);
		bundleContext.registerService(BoletoWebServiceApi.class, new BoletoWebServiceApi(), null);
	}

	public void stop(BundleContext bundleContext) throws Exception {
		// The framework unregisters the services a bundle registered once that bundle stops, so
		// only the static context needs clearing here.
		Activator.context = null;
	}

}
