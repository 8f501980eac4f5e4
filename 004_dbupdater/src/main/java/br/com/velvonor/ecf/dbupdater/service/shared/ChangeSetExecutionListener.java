/*
 * Callback notified before (willRun) and after (ran) a change set executes.
 */
package br.com.velvonor.ecf.dbupdater.service.shared;

public interface ChangeSetExecutionListener {

	public void ran(final ChangeSet changeSet);

    public void willRun(final ChangeSet changeSet);
}
