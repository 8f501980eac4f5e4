/*
 * Wraps methods annotated with Transactional in a transaction on the injector's EntityManager. It
 * begins the transaction, reads the annotation, and, when log is enabled, stamps each entity
 * argument through atualizarLog. It then proceeds and commits, logging the duration in seconds. On
 * an Exception it rolls back if still active and rethrows. In finally, when invalidate is true, it
 * empties the EclipseLink identity maps and clears the entity manager, detaching every managed
 * entity.
 */
package br.com.velvonor.ecf.aplicacao.interceptors;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.UtilityService;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;

public class TransactionInterceptor implements MethodInterceptor {

	private static Logger log = Logger.getLogger(TransactionInterceptor.class);

	@Override
	public Object invoke(MethodInvocation mi) throws Throwable {

		log.info("Interceptando método ["+mi.getMethod().getName()+"] em ["+mi.getMethod().getDeclaringClass().getName()+"]");

		EntityManager em = Bootstrap.getDefault().getInjector().getInstance(EntityManager.class);
		EntityTransaction transaction = em.getTransaction();

		// Defaults to true, so the cache is still cleared when begin or the annotation lookup
		// fails before the annotation's value is read.
		boolean invalidate = true;
		
		try {

	    	log.info("Iniciando transação ["+transaction+"]");

			long time = System.currentTimeMillis();

			//Inicialização
			transaction.begin();

			// The intercepted method itself must carry Transactional; getAnnotation returns null
			// otherwise and the next line throws, which rolls back.
			Transactional transactional = mi.getMethod().getAnnotation(Transactional.class);
			invalidate = transactional.invalidate();
			if (transactional.log()) {
				atualizarLog(mi);
			}

			Object retorno = mi.proceed();
						
			// Milliseconds to seconds: 1500 ms becomes 1.5. Dividing by a power of ten always
			// terminates, so the exact divide never throws.
			BigDecimal el = new BigDecimal(System.currentTimeMillis() - time).divide(new BigDecimal("1000.0"));

			transaction.commit();

	    	log.info(String.format("Transação comitada [%ss]", FormatterHelper.formatarValorSemSimbolo(el) ));
	    	
		    return retorno;

		} catch (Exception e) {
	        String nomeMetodo = mi.getMethod().getDeclaringClass().getSimpleName() + "." +
					mi.getMethod().getName() + "()";
	        
		    log.error(String.format("Erro em [%s]. Rollback. ", nomeMetodo));
		    
		    if (transaction.isActive()){
		        transaction.rollback();
		    }
		    
		    throw e;
		    
		} finally {
			
			if (invalidate) {
				
				log.debug("Limpando cache e EntityManager");
				
				//Limpa o cache
				((EntityManagerImpl)em).getSession().getIdentityMapAccessor().invalidateAll();
				em.clear();
			}
		}
		
	}

	/**
	 * Reads the database date once, so every entity stamped in one call gets the same timestamp.
	 */
	private void atualizarLog(MethodInvocation mi) {
		log.info("Log ativado para o método");
		Date dataAtual = UtilityService.getDatabaseDate();
		for (Object o : mi.getArguments()) {
			// A List argument is walked element by element; any other argument is treated as a
			// one-element list. Null arguments and null elements are skipped.
			List<?> objs = o instanceof List ? (List<?>) o : Arrays.asList(o);
			for (Object e : objs) {
				// Only instances whose class carries the JPA Entity annotation are stamped; other
				// arguments are ignored.
				if (e != null && e.getClass().isAnnotationPresent(Entity.class)){
					UsuarioHelper.setLog(e, dataAtual);
				}
			}
		}
	}
}
