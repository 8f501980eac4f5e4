/*
 * Builds a Liquibase-backed Updater. The caller sets the JDBC URL, credentials and driver class
 * through chained setters. build() then registers the driver, opens a connection, picks the
 * matching Liquibase database type and loads the master changelog from an OSGi bundle. The result
 * is wrapped in LiquibaseWrapper.
 */
package br.com.velvonor.ecf.dbupdater.service.impl.updater.builder;

import br.com.velvonor.ecf.dbupdater.service.impl.updater.LiquibaseWrapper;
import br.com.velvonor.ecf.dbupdater.service.shared.Updater;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;

import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;

import org.everit.osgi.liquibase.bundle.OSGiResourceAccessor;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class LiquibaseUpdaterBuilder {

    private String jdbcUrl;
    private String userName;
    private String password;
    private String driverClass;
    private Bundle bundleToUse;

    public LiquibaseUpdaterBuilder(final Bundle changelogFilesSourceBundle) {
        // A null bundle falls back to the bundle containing this class, so the changelog is looked
        // up there.
        this.bundleToUse = changelogFilesSourceBundle == null ? FrameworkUtil.getBundle(this.getClass())
                : changelogFilesSourceBundle;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public Bundle getBundleToUse() {
        return bundleToUse;
    }

    public LiquibaseUpdaterBuilder setJdbcUrl(final String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
        return this;
    }

    public LiquibaseUpdaterBuilder setUserName(final String userName) {
        this.userName = userName;
        return this;
    }

    public LiquibaseUpdaterBuilder setPassword(final String password) {
        this.password = password;
        return this;
    }

    public LiquibaseUpdaterBuilder setDriverClass(final String driverClass) {
        this.driverClass = driverClass;
        return this;
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot join a setter chain; passing
     * null here bypasses the constructor's fallback.
     */
    public void setBundleToUse(final Bundle bundleToUse) {
        this.bundleToUse = bundleToUse;
    }

    public Updater build() throws Exception{
    	
    	// Runs before the try block, so a missing or uninstantiable driver class surfaces as its
    	// own exception rather than a DatabaseException.
    	DriverManager.registerDriver((Driver) Class.forName(this.driverClass).newInstance());
    	
    	liquibase.Liquibase liquibaseInstance = null;
		Connection connection = null;
		
		try {
			final String applicationName = "?ApplicationName=Sample-ECF-Migration";
			connection = DriverManager.getConnection(this.jdbcUrl + applicationName, this.userName, this.password);
			final Database database = DatabaseFactory.getInstance()
                    .findCorrectDatabaseImplementation(new JdbcConnection(connection));
	        // The changelog path is resolved inside bundleToUse through the OSGi resource
	        // accessor.
	        liquibaseInstance = new liquibase.Liquibase("db/master-dbchangelog.xml", new OSGiResourceAccessor(this.bundleToUse), database);
		} catch (Exception e) {
			// Any failure while connecting or setting up Liquibase is rethrown wrapped in a
			// DatabaseException.
			throw new DatabaseException(e);
		}
		
        return new LiquibaseWrapper(liquibaseInstance);
    }
    
}
