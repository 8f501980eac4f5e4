/*
 * Entry points for moving a database schema forward or back: one-shot migrate and rollback calls,
 * plus createUpdater for a reusable Updater. Each call takes the JDBC URL, credentials and driver
 * class; the overloads with a Bundle name the bundle the changelog files come from.
 */
package br.com.velvonor.ecf.dbupdater.service.shared;

import org.osgi.framework.Bundle;

public interface DbUpdater {

    public void migrate(String jdbcUrl, String userName, String password, String driverClass) throws Exception;

    public void migrate(String jdbcUrl, String userName, String password, String driverClass, Bundle whichBundle) throws Exception;

    public void rollback(String jdbcUrl, String userName, String password, String driverClass, int howMany)
            throws Exception;

    public void rollback(String jdbcUrl, String userName, String password, String driverClass, int howMany,
            Bundle whichBundle) throws Exception;

    public Updater createUpdater(String jdbcUrl, String userName, String password, String driverClass,
            Bundle whichBundle) throws Exception;

    public Updater createUpdater(String jdbcUrl, String userName, String password, String driverClass)
            throws Exception;

}
