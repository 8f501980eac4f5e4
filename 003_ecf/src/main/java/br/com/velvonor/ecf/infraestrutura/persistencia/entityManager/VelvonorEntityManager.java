package br.com.velvonor.ecf.infraestrutura.persistencia.entityManager;

import javax.persistence.EntityManager;

/**
 * Acesso estático aos EntityManager do PersistenceManager: um por thread (o da thread de interface
 * fica guardado e é o que o Guice injeta), isolados para consultas que não devem usar o contexto
 * da tela, e o fechamento de todos ao parar o plug-in.
 */
public final class VelvonorEntityManager {

	/**
	 * The class offers static access only and is never instantiated.
	 */
	private VelvonorEntityManager() {
	}

	/** O EntityManager da thread atual (criado na primeira chamada). */
	public static EntityManager getEntityManager() {
		return PersistenceManager.getInstance().getEntityManager(Thread.currentThread());
	}

	/** O EntityManager da thread de interface; null até essa thread pedir o seu. */
	public static EntityManager getEntityManagerFromUIThread() {
		// Callers on other threads must handle null until the UI thread has asked for its own
		// EntityManager.
		return PersistenceManager.getInstance().getEntityManagerFromUIThread();
	}

	/**
	 * Um EntityManager novo, fora dos contextos das threads. Pedir antes o da thread atual garante
	 * que a fábrica exista.
	 */
	public static EntityManager getIsolatedEntityManager() {
		PersistenceManager manager = PersistenceManager.getInstance();
		// This call is made for its side effect, and its result is discarded. The current thread
		// also ends up with its own EntityManager if it had none.
		manager.getEntityManager(Thread.currentThread());
		return manager.getIsolatedEntityManager();
	}

	public static void closeEntityManagers() {
		PersistenceManager.getInstance().closeEntityManagers();
	}
}
