/*
 * Runs the intercepted method in a transaction taken from an isolated entity manager, separate
 * from the shared one. The method's elapsed time is logged and the transaction is committed on
 * success. On an Exception, it logs with the stack trace, rolls back if the transaction is still
 * active, and rethrows the same exception.
 */
package br.com.velvonor.ecf.aplicacao.interceptors;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import com.google.common.base.Stopwatch;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityTransaction;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;

public class ReportTransactionInterceptor implements MethodInterceptor {

	private Logger log = Logger.getLogger(getClass());

	@Override
	public Object invoke(MethodInvocation mi) throws Throwable {
		log.info("Interceptando método ["+mi.getMethod().getName()+"] em ["+mi.getMethod().getDeclaringClass().getName()+"]");

		//Criar EntityManager só para essa transação
		EntityTransaction transaction = VelvonorEntityManager.getIsolatedEntityManager().getTransaction();

		try {

	    	log.info("Iniciando transação ["+transaction+"]");
	    	Stopwatch s = Stopwatch.createStarted();
			transaction.begin();
	    	
			Object retorno = mi.proceed();
						
			// The duration is truncated to whole seconds, so a 900 ms call logs as 0; the clock
			// stops before the commit, so commit time is not counted.
			BigDecimal el = new BigDecimal(s.stop().elapsed(TimeUnit.SECONDS));

			transaction.commit(); 

	    	log.info(String.format("Transação concluída e comitada [%ss]", FormatterHelper.formatarValorSemSimbolo(el)));
	    	
		    return retorno;

		} catch (Exception e) {
	        String nomeMetodo = mi.getMethod().getDeclaringClass().getSimpleName() + "." +
					mi.getMethod().getName() + "()";
	        
		    log.error(String.format("Erro em [%s]. Rollback. ", nomeMetodo), e);
		    
		    // The failure may come from begin or commit, when the transaction may no longer be
		    // active, and rollback on an inactive transaction throws.
		    if (transaction.isActive()){
		        transaction.rollback();
		    }
		    
		    throw e;
		}
	}

}
