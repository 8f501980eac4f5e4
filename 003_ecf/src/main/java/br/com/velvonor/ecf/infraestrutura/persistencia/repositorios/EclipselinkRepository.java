/*
 * Base class for the JPA repositories. It holds the EntityManager injected by Guice and wraps it
 * with query factories and EclipseLink hint helpers that subclasses apply before running a query.
 * The helpers only set properties on the Query, so they must be called before getResultList or
 * getSingleResult to take effect. It also reaches a separate EntityManager through
 * VelvonorEntityManager and loads SQL text from class-path files.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.cache.AggressiveCacheQueryRedirector;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import com.google.inject.Inject;

import java.io.IOException;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.log4j.Logger;
import org.eclipse.persistence.internal.jpa.EJBQueryImpl;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.jpa.JpaHelper;

public abstract class EclipselinkRepository {

	/**
	 * getClass() returns the concrete subclass, so log lines carry the repository's own name.
	 */
	protected Logger log = Logger.getLogger(getClass());

	@Inject
	private EntityManager entityManager;

	protected EntityManager getEntityManager() {
		return entityManager;
	}

	protected EntityManager getIsolatedEntityManager() {
		return VelvonorEntityManager.getIsolatedEntityManager();
	}

	protected void clear() {
		getEntityManager().clear();
	}

	/**
	 * The JPA storeMode REFRESH hint makes rows read by the query overwrite what the shared cache
	 * holds.
	 */
	protected void skipCache(Query query) {
		query.setHint("javax.persistence.cache.storeMode", "REFRESH");
	}

	/**
	 * Lets EclipseLink answer a list query from its cache before going to the database;
	 * addCacheObject does the same for single-object queries.
	 */
	protected void addCacheAll(Query q) {
		q.setHint("eclipselink.cache-usage", "CheckCacheThenDatabase");
		q.setHint("eclipselink.query-type", "ReadAll");
	}

	protected void addCacheObject(Query q) {
		q.setHint("eclipselink.cache-usage", "CheckCacheThenDatabase");
		q.setHint("eclipselink.query-type", "ReadObject");
	}

	protected void addQueryCache(Query query) {
		query.setHint("eclipselink.query-results-cache", true);
	}

	protected void refreshCache(Query q) {
		q.setHint("eclipselink.refresh", "True");
	}

	protected void refreshCacheCascade(Query q) {
		refreshCache(q);
		q.setHint("eclipselink.refresh.cascade", "CascadeAllParts");
	}

	protected void doNotCheckCache(Query q) {
		q.setHint("eclipselink.cache-usage", "DoNotCheckCache");
	}

	/**
	 * Casts to EclipseLink's EntityManagerImpl to ask its unit of work whether managed entities
	 * hold unsaved changes.
	 */
	public boolean isDirty() {  
	    EntityManagerImpl emi = (EntityManagerImpl) getEntityManager();  
	    return emi.getUnitOfWork().hasChanges();  
	}
	
	protected Query createQuery(String query) {
		return getEntityManager().createQuery(query);
	}

	protected Query createNativeQuery(String query) {
		return getEntityManager().createNativeQuery(query);
	}

	protected <T> TypedQuery<T> createTypedQuery(String query, Class<T> classe) {
		return getEntityManager().createQuery(query, classe);
	}

	protected String getSqlQuery(Query query) {
		return query.unwrap(EJBQueryImpl.class).getDatabaseQuery().getSQLString();
	}

	/**
	 * Installs AggressiveCacheQueryRedirector on the underlying EclipseLink DatabaseQuery, which
	 * then takes over that query's execution.
	 */
	protected void cache(Query query) {
		JpaHelper.getDatabaseQuery(query).setRedirector(new AggressiveCacheQueryRedirector());
	}

	/**
	 * The batch hint names the relationship attribute that EclipseLink loads in batches for the
	 * query's results.
	 */
	protected void batch(Query query, String campo) {
		query.setHint("eclipselink.batch", campo);
	}

	public boolean contains(Object entity) {
		return getEntityManager().contains(entity);
	}

	public void refresh(Object obj) {
		getEntityManager().refresh(obj);
	}
	
	/**
	 * Reads the named file from reports/sqls/ on the class path as UTF-8. On IOException the error
	 * is logged and an empty string is returned.
	 */
	public String getSQLFromArquivo(String nomeArquivo) {
		try {
			return FileHelper.inputStreamToString(JasperReportsGenerator.class.getClassLoader().getResourceAsStream("reports/sqls/" + nomeArquivo), "UTF-8");
		} catch (IOException e) {
			log.error("Não foi localizado o arquivo informado: " + e.getMessage(), e);
		}
		return "";
	}

}
