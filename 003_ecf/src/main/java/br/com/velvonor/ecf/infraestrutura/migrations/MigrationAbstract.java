/*
 * Runs schema and data migrations: up() takes the SQL a subclass supplies and runs each statement
 * through runMigration, each in its own transaction on the shared entity manager. down() does
 * nothing, so no migration here can be undone.
 */
package br.com.velvonor.ecf.infraestrutura.migrations;

import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import com.eroi.migrate.Migration;

import java.util.List;

import javax.persistence.EntityTransaction;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;

public abstract class MigrationAbstract implements Migration {
	
	protected Logger log = Logger.getLogger(MigrationAbstract.class);
	
	/**
	 * Scratch builder that a subclass may fill while building its SQL; this class never reads it.
	 */
	protected StringBuilder sbQuery;


	@Override
	public void down() {}
	
	@Override
	public void up() {
		
		List<String> queries = queryMultiForMigration();
		// A non-empty list wins and queryForMigration is then never called; a null or empty list
		// falls through to the single query.
		if(queries != null && !queries.isEmpty()) {
			for (String query : queries) {
				runMigration(query);
			}
			return;
		}
		
		String query = queryForMigration();
		// A null or empty string means up() runs nothing at all.
		if(StringUtils.isNotEmpty(query)) {
			runMigration(query);
		}
		
	}
	
	private void runMigration(String query) {
		log.debug("Iniciando a migration");
		EntityManagerImpl entityManager = (EntityManagerImpl) VelvonorEntityManager.getEntityManager();
        EntityTransaction transaction = entityManager.getTransaction();
        
        try {
            log.info("SQL executada: " + query);
            // Each statement commits on its own, so if a later statement in a list fails, the ones
            // before it stay applied.
            transaction.begin();
            entityManager.createNativeQuery(query).executeUpdate();
            transaction.commit();
            log.debug("Concluída a migration");
        } catch (Exception e) {
            log.error("Erro ao executar a SQL da Migration. Rollback da transação", e);
            // The failure is rethrown after the rollback, which stops the loop in up() and skips
            // any statements left in the list.
            entityManager.getTransaction().rollback();
            throw new RuntimeException("Erro ao executar a SQL da Migration", e);
        }
	}
	
	protected abstract String queryForMigration();
	
	protected abstract List<String> queryMultiForMigration();
}
