/*
 * Static helpers over the shared entity manager from VelvonorEntityManager: discard pending
 * changes, test whether an object is managed, and reload objects from the database. The manager is
 * cast to EclipseLink's EntityManagerImpl to reach its unit of work. Failures are logged and not
 * rethrown.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.sessions.UnitOfWork;

public abstract class EntityManagerHelper {
	private static Logger log = Logger.getLogger(EntityManagerHelper.class);

	/**
	 * Private Constructor
	 */
	private EntityManagerHelper() {
		throw new IllegalStateException("Utility class");
	}
	
	public static void revertChanges() {
		try {
			EntityManager em = VelvonorEntityManager.getEntityManager();
			EntityManagerImpl impl = (EntityManagerImpl) em;
			UnitOfWork unitOfWork = impl.getUnitOfWork();
			// revertAndResume discards changes made to managed objects and keeps the unit of work
			// usable; it runs only when there is something to revert.
			if (unitOfWork.hasChanges()) {
				log.debug("Revertendo mudanças...");
				unitOfWork.revertAndResume();
				log.info("Mudanças revertidas");
			}
		} catch (Exception e) {
			log.warn(e);
		}
	}
	
	public static boolean contains(Object obj) {
		return VelvonorEntityManager.getEntityManager().contains(obj);
	}
	
	public static void refresh(Object obj) {
		try {
			EntityManager em = VelvonorEntityManager.getEntityManager();
			EntityManagerImpl impl = (EntityManagerImpl) em;
			impl.refresh(obj);
		} catch (Exception e) {
			log.error("Ocorreu uma exceção ao atualizar o objeto {" + obj  + "}: " + e.toString());
		}
	}
	
	public static <T> void refresh(List<T> lista) {
		try {
			EntityManager em = VelvonorEntityManager.getEntityManager();
			EntityManagerImpl impl = (EntityManagerImpl) em;
			// The first refresh that fails ends the loop, so the remaining elements are not
			// refreshed; the error is only logged.
			for (T t : lista) {
				impl.refresh(t);
			}
		} catch (Exception e) {
			log.error("Ocorreu uma exceção ao atualizar a lista{" + lista  + "}: " + e.toString());
		}
	}
}
