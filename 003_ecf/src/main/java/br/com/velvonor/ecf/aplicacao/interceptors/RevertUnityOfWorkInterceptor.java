/*
 * Before letting the intercepted method run, discards uncommitted changes held by the shared
 * EclipseLink entity manager. Pending changes are flushed first when a transaction is active, then
 * the unit of work reverts any changes it still tracks. The method then proceeds on that reverted
 * state. The cast requires the EclipseLink implementation.
 */
package br.com.velvonor.ecf.aplicacao.interceptors;

import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import javax.persistence.EntityManager;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.sessions.UnitOfWork;

public class RevertUnityOfWorkInterceptor implements MethodInterceptor {

    private static final Logger log = Logger.getLogger(RevertUnityOfWorkInterceptor.class);

    public Object invoke(MethodInvocation mi) throws Throwable {
        log.debug("Interceptando " + mi.getMethod().getName());

        EntityManager em = VelvonorEntityManager.getEntityManager();

        // Flush is only allowed inside an active transaction, so it is skipped otherwise.
        if (em.getTransaction().isActive())
           em.flush();

        EntityManagerImpl impl = (EntityManagerImpl)em;

        log.debug("Revertendo as mudançaas...");

        UnitOfWork unitOfWork = impl.getUnitOfWork();

        if ( unitOfWork.hasChanges() ){
            // Puts the tracked objects back to their unchanged state while keeping the unit of
            // work open for further use.
            unitOfWork.revertAndResume();
            log.info("Mudanças revertidas. Método: " + mi.getMethod().getName() + " em "+mi.getMethod().getDeclaringClass().getName());

        } else {
            log.info("Sem mudanças");
        }

        return mi.proceed();
    }
}
