/*
 * Implements every public DbUpdater operation the same way: call the abstract build to get an
 * Updater for the given connection settings and optional changelog bundle, then run one operation
 * on it. Overloads without a bundle pass null in its place. Rollback counts are negated before
 * they reach the Updater, so a rollback of size N arrives there as -N.
 */
package br.com.velvonor.ecf.dbupdater.service;

import br.com.velvonor.ecf.dbupdater.service.shared.DbUpdater;
import br.com.velvonor.ecf.dbupdater.service.shared.Updater;

import org.osgi.framework.Bundle;

/**
 * Classe que implementa a interface {@link DbUpdater} criando uma abstração base para a lógica de execução dos métodos.
 * 
 */
public abstract class AbstractDbChangelog implements DbUpdater {

	/**
	 * Every public method here calls this once per invocation and uses the result for a single
	 * operation; the bundle argument is null for the overloads that take none.
	 */
	protected abstract Updater build(String jdbcUrl, String userName, String password, String driverClass, Bundle changelogFilesSourceBundle) throws Exception;

	/**
	 * Hook for a counted migration; the count is handed to the Updater's update, where a negative
	 * value selects rollback.
	 */
	protected abstract void migrate(String jdbcUrl, String userName, String password, String driverClass, int numberOfchanges, Bundle changelogFilesSourceBundle)
			throws Exception;

	/*
	 * (non-Javadoc)
	 * @see br.com.velvonor.ecf.dbupdater.service.shared.DbUpdater#migrate(java.lang.String, java.lang.String, java.lang.String, java.lang.String, org.osgi.framework.Bundle)
	 */
	@Override
	public void migrate(String jdbcUrl, String userName, String password, String driverClass, Bundle changelogFilesSourceBundle) throws Exception {
		build(jdbcUrl, userName, password, driverClass, changelogFilesSourceBundle).migrate();
	}

	/*
	 * (non-Javadoc)
	 * @see br.com.velvonor.ecf.dbupdater.service.shared.DbUpdater#migrate(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void migrate(String jdbcUrl, String userName, String password, String driverClass) throws Exception {
		build(jdbcUrl, userName, password, driverClass, null).migrate();
	}

	/*
	 * (non-Javadoc)
	 * @see br.com.velvonor.ecf.dbupdater.service.shared.DbUpdater#rollback(java.lang.String, java.lang.String, java.lang.String, java.lang.String, int)
	 */
	@Override
	public void rollback(String jdbcUrl, String userName, String password, String driverClass, int numberOfchanges) throws Exception {
		// The count is negated, so 3 becomes -3; in the Liquibase wrapper, rollback passes this to
		// update, whose negative branch negates it again and rolls back 3 change sets.
		build(jdbcUrl, userName, password, driverClass, null).rollback(numberOfchanges * -1);
	}

	/*
	 * (non-Javadoc)
	 * @see br.com.velvonor.ecf.dbupdater.service.shared.DbUpdater#rollback(java.lang.String, java.lang.String, java.lang.String, java.lang.String, int, org.osgi.framework.Bundle)
	 */
	@Override
	public void rollback(String jdbcUrl, String userName, String password, String driverClass, int numberOfchanges, Bundle changelogFilesSourceBundle) throws Exception {
		build(jdbcUrl, userName, password, driverClass, changelogFilesSourceBundle).rollback(numberOfchanges * -1);
	}

	/*
	 * (non-Javadoc)
	 * @see br.com.velvonor.ecf.dbupdater.service.shared.DbUpdater#createUpdater(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public Updater createUpdater(String jdbcUrl, String userName, String password, String driverClass) throws Exception {
		// Returns the Updater without running it, so the caller can attach a listener or list
		// unrun change sets and locks first.
		return build(jdbcUrl, userName, password, driverClass, null);
	}

	/*
	 * (non-Javadoc)
	 * @see br.com.velvonor.ecf.dbupdater.service.shared.DbUpdater#createUpdater(java.lang.String, java.lang.String, java.lang.String, java.lang.String, org.osgi.framework.Bundle)
	 */
	@Override
	public Updater createUpdater(String jdbcUrl, String userName, String password, String driverClass, Bundle changelogFilesSourceBundle) throws Exception {
		return build(jdbcUrl, userName, password, driverClass, changelogFilesSourceBundle);
	}

}
