/*
 * Read-only view of a changelog lock: its id, holder and grant time.
 */
package br.com.velvonor.ecf.dbupdater.service.shared;

import java.util.Date;

public interface DatabaseChangeLogLockInterface {

    public int getId();

    public String getLockedBy();

    public Date getLockGranted();
}
