package br.com.velvonor.ecf.aplicacao.di;

import br.com.velvonor.ecf.aplicacao.annotations.DatabaseReportMethod;
import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.interceptors.ReportTransactionInterceptor;
import br.com.velvonor.ecf.aplicacao.interceptors.TransactionInterceptor;

import com.google.inject.AbstractModule;
import com.google.inject.matcher.AbstractMatcher;
import com.google.inject.matcher.Matcher;
import com.google.inject.matcher.Matchers;

import java.lang.reflect.Method;

import javax.persistence.EntityManager;

import org.aopalliance.intercept.MethodInterceptor;
import org.apache.log4j.Logger;

/**
 * Velvonor's module registers interceptors on Guice context.
 */
public class VelvonorModule extends AbstractModule {

	/**
	 * Log object.
	 */
	private Logger log = Logger.getLogger(this.getClass());

	/**
	 * javac copies a method's annotations to its bridge method, which calls the method itself: matching
	 * both would open the transaction twice.
	 */
	private static final Matcher<Method> NAO_SINTETICO = new AbstractMatcher<Method>() {
		@Override
		public boolean matches(Method metodo) {
			return !metodo.isSynthetic();
		}
	};
	
	/**
	 * Any failure while registering is logged and swallowed, so the injector is still built
	 * without the interceptors or the EntityManager binding.
	 */
	@Override
	protected void configure() {
		try {
			// If this throws partway, interceptors already bound stay registered and later steps
			// are skipped.
			this.addInterceptors();
		}
		catch(Exception e) {
			this.log.error("Erro ao adicionar os interceptors.", e);
		}
	}
	
	/**
	 * This method registers the interceptors and bindings to the Guice framework
	 */
	private void addInterceptors() {
		/* Use bindInterceptor to bind an interceptor to an Injector's methods */
		this.bindInterceptor(
			Matchers.any(),                   // Class matcher
			NAO_SINTETICO.and(Matchers.annotatedWith(Transactional.class)),   // Method matcher
			new MethodInterceptor[]{new TransactionInterceptor()}      // Interceptor
		);
		
		// A method carrying both annotations gets both interceptors, in the order they are bound
		// here.
		this.bindInterceptor(
			Matchers.any(),
			NAO_SINTETICO.and(Matchers.annotatedWith(DatabaseReportMethod.class)),
			new MethodInterceptor[]{new ReportTransactionInterceptor()}
		);
		
		// Each injection of EntityManager asks EMProvider again, so the choice between the UI
		// thread and fallback manager is made per injection.
		this.bind(EntityManager.class).toProvider(EMProvider.class);
	}

}
