/*
 * Snapshot of one Liquibase changelog lock (id, holder, grant time), exposed through the shared
 * DatabaseChangeLogLockInterface so lock listings can be returned without the Liquibase lock type.
 */
package br.com.velvonor.ecf.dbupdater.service.impl.updater.builder;

import br.com.velvonor.ecf.dbupdater.service.shared.DatabaseChangeLogLockInterface;

import java.util.Date;

import liquibase.lockservice.DatabaseChangeLogLock;

public class DatabaseChangeLogLockBuilder implements DatabaseChangeLogLockInterface {

    private int id;
    private String lockedBy;
    private Date lockGranted;

    /**
     * Leaves id at 0 and both other fields null.
     */
    public DatabaseChangeLogLockBuilder() {
    }

    /**
     * Copies the three values once; the Date reference is shared with the source lock, not cloned.
     */
    public DatabaseChangeLogLockBuilder(final DatabaseChangeLogLock databaseChangeLogLock) {
        this.id = databaseChangeLogLock.getId();
        this.lockedBy = databaseChangeLogLock.getLockedBy();
        this.lockGranted = databaseChangeLogLock.getLockGranted();
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getLockedBy() {
        return lockedBy;
    }

    @Override
    public Date getLockGranted() {
        return lockGranted;
    }

}
