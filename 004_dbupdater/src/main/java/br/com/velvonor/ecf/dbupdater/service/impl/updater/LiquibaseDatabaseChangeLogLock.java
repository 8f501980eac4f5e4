/*
 * Adapts a Liquibase DatabaseChangeLogLock to DatabaseChangeLogLockInterface, returning its id,
 * holder and grant time directly from the wrapped lock.
 */
package br.com.velvonor.ecf.dbupdater.service.impl.updater;

import br.com.velvonor.ecf.dbupdater.service.shared.DatabaseChangeLogLockInterface;

import java.util.Date;

import liquibase.lockservice.DatabaseChangeLogLock;

/**
 * Adaptador do lock de changelog do liquibase.
 */
public class LiquibaseDatabaseChangeLogLock implements DatabaseChangeLogLockInterface {

	private DatabaseChangeLogLock	databaseChangeLogLock;

	public LiquibaseDatabaseChangeLogLock(DatabaseChangeLogLock databaseChangeLogLock) {
		this.databaseChangeLogLock = databaseChangeLogLock;
	}

	@Override
	public int getId() {
		return databaseChangeLogLock.getId();
	}

	@Override
	public String getLockedBy() {
		return databaseChangeLogLock.getLockedBy();
	}

	@Override
	public Date getLockGranted() {
		// The Date is returned as the wrapped lock gives it; no copy is made here.
		return databaseChangeLogLock.getLockGranted();
	}

}
