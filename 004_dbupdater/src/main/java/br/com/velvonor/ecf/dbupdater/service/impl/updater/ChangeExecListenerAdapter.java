/*
 * Bridges Liquibase's change execution callbacks to the project's ChangeSetExecutionListener. Only
 * the change-set-level willRun and ran callbacks are forwarded, each wrapping the Liquibase change
 * set in a LiquibaseChangeSet. The per-Change, precondition and rollback callbacks do nothing.
 */
package br.com.velvonor.ecf.dbupdater.service.impl.updater;

import br.com.velvonor.ecf.dbupdater.service.shared.ChangeSetExecutionListener;

import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.visitor.ChangeExecListener;
import liquibase.database.Database;
import liquibase.exception.PreconditionErrorException;
import liquibase.exception.PreconditionFailedException;
import liquibase.precondition.core.PreconditionContainer;

/**
 * Classe que implementa uma adaptação para os Listerners da implementação da biblioteca.
 * 
 */
public class ChangeExecListenerAdapter implements ChangeExecListener {

	private ChangeSetExecutionListener adaptedListener;

	public ChangeExecListenerAdapter(ChangeSetExecutionListener listener) {
		this.adaptedListener = listener;
	}

	public void ran(ChangeSet changeset, DatabaseChangeLog databaseChangeLog, Database database, ChangeSet.ExecType executionType) {
		// A new wrapper is created for each callback, so the object passed to ran is not the same
		// instance given to willRun for the same change set; a listener matching the two calls
		// should compare values such as getId, not identity.
		adaptedListener.ran(new LiquibaseChangeSet(changeset));

	}

	/**
	 * Precondition outcomes are not reported to the adapted listener.
	 */
	public void preconditionErrored(PreconditionErrorException exception, PreconditionContainer.ErrorOption errorOption) {

	}

	public void preconditionFailed(PreconditionFailedException exception, PreconditionContainer.FailOption failOption) {

	}

	public void ran(Change change, ChangeSet changeSet, DatabaseChangeLog changeLog, Database database) {
		// nada a fazer
	}

	public void rolledBack(ChangeSet changeSet, DatabaseChangeLog changeLog, Database database) {

	}

	public void willRun(ChangeSet changeset, DatabaseChangeLog changeLog, Database database, ChangeSet.RunStatus runStatus) {
		adaptedListener.willRun(new LiquibaseChangeSet(changeset));

	}

	public void willRun(Change change, ChangeSet changeSet, DatabaseChangeLog changeLog, Database database) {
		// nada a fazer
	}

}
