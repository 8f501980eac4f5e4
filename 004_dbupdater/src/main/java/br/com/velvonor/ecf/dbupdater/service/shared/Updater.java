/*
 * Operations on one prepared changelog: list pending change sets, apply all or a given number,
 * roll back a given number, and inspect current locks; the listener receives per-change-set
 * execution callbacks.
 */
package br.com.velvonor.ecf.dbupdater.service.shared;

import java.util.List;

public interface Updater {

	public void setChangeExecListener(final ChangeSetExecutionListener listener);

    public List<ChangeSet> listUnrunChangeSets() throws Exception;

    public void migrate() throws Exception;

    public void rollback(final int howManyChangeSets) throws Exception;

    public void update(final int howManyChangeSets) throws Exception;

    public DatabaseChangeLogLockInterface[] listLocks() throws Exception;
}
