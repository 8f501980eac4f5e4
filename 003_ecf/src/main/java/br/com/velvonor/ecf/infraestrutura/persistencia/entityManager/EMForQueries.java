package br.com.velvonor.ecf.infraestrutura.persistencia.entityManager;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

/**
 * Thread de consultas do PersistenceManager: iniciada junto com o primeiro EntityManager, abre o
 * seu próprio EntityManager e a primeira conexão com o banco em segundo plano, para que as telas
 * não esperem por isso.
 */
public class EMForQueries extends Thread {

	private static Logger log = Logger.getLogger(EMForQueries.class);

	public EMForQueries() {
		super("EMForQueries");
		// The thread is a daemon, so it never keeps the JVM from exiting.
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			EntityManager entityManager = PersistenceManager.getInstance().getEntityManager(this);
			// SELECT 1 forces the first connection to open now. A failure is only logged, and the
			// thread ends.
			entityManager.createNativeQuery("SELECT 1").getSingleResult();
			log.info("Conexão de consultas com o banco aberta");
		} catch (RuntimeException e) {
			log.error("Não foi possível abrir a conexão de consultas com o banco", e);
		}
	}
}
