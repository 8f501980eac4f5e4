/*
 * Supplies the Liquibase-based Updater behind the abstract DbUpdater operations. build copies the
 * connection settings into a LiquibaseUpdaterBuilder and returns what it builds. migrate with a
 * count builds one the same way and forwards the count to its update.
 */
package br.com.velvonor.ecf.dbupdater.service.impl;

import br.com.velvonor.ecf.dbupdater.service.AbstractDbChangelog;
import br.com.velvonor.ecf.dbupdater.service.impl.updater.builder.LiquibaseUpdaterBuilder;
import br.com.velvonor.ecf.dbupdater.service.shared.Updater;

import org.osgi.framework.Bundle;

/**
 * Adapter da Biblioteca liquibase como implementação padrão.
 * 
 */
public class LiquibaseDbChangelogImpl extends AbstractDbChangelog {

	/*
	 * (non-Javadoc)
	 * @see br.com.velvonor.ecf.dbupdater.service.AbstractDbChangelog#migrate(java.lang.String, java.lang.String, java.lang.String, java.lang.String, int, org.osgi.framework.Bundle)
	 */
	@Override
	protected void migrate(String jdbcUrl, String userName, String password, String driverClass, int numberOfchanges, Bundle changelogFilesSourceBundle)
			throws Exception {
		Updater wrapper = build(jdbcUrl, userName, password, driverClass, changelogFilesSourceBundle);
		// The sign of the count decides, inside the Updater, whether change sets are applied or
		// rolled back.
		wrapper.update(numberOfchanges);
	}

	/*
	 * (non-Javadoc)
	 * @see br.com.velvonor.ecf.dbupdater.service.AbstractDbChangelog#build(java.lang.String, java.lang.String, java.lang.String, java.lang.String, org.osgi.framework.Bundle)
	 */
	@Override
	protected Updater build(String jdbcUrl, String userName, String password, String driverClass, Bundle changelogFilesSourceBundle) throws Exception {
		// The bundle may be null when the caller gave no changelog source bundle; it is passed to
		// the builder's constructor unchanged.
		LiquibaseUpdaterBuilder builder = new LiquibaseUpdaterBuilder(changelogFilesSourceBundle);
		builder.setDriverClass(driverClass);
		builder.setJdbcUrl(jdbcUrl);
		builder.setPassword(password);
		builder.setUserName(userName);
		return builder.build();
	}

}
