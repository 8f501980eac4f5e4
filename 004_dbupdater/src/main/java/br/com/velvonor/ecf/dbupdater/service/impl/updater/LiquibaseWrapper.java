/*
 * Puts the Updater interface over a single Liquibase instance. Listing methods convert Liquibase
 * results into the project's types, and setChangeExecListener adapts the listener. migrate and
 * rollback both go through update, which chooses between update and rollback by the sign of its
 * count and closes the database connection afterwards.
 */
package br.com.velvonor.ecf.dbupdater.service.impl.updater;

import br.com.velvonor.ecf.dbupdater.service.impl.updater.builder.DatabaseChangeLogLockBuilder;
import br.com.velvonor.ecf.dbupdater.service.shared.ChangeSet;
import br.com.velvonor.ecf.dbupdater.service.shared.ChangeSetExecutionListener;
import br.com.velvonor.ecf.dbupdater.service.shared.DatabaseChangeLogLockInterface;
import br.com.velvonor.ecf.dbupdater.service.shared.Updater;

import java.util.ArrayList;
import java.util.List;

import liquibase.Liquibase;
import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;
import liquibase.lockservice.DatabaseChangeLogLock;

import org.apache.log4j.Logger;

/**
 * Wrapper para a API do Liquibase.
 * 
 */
public class LiquibaseWrapper implements Updater {

	private Liquibase	liquibase;

	public LiquibaseWrapper(Liquibase liquibase) {
		this.liquibase = liquibase;
	}

	@Override
	public void setChangeExecListener(ChangeSetExecutionListener listener) {
		liquibase.setChangeExecListener(new ChangeExecListenerAdapter(listener));

	}

	@Override
	public List<ChangeSet> listUnrunChangeSets() throws DatabaseException {
		try {
			// The cast to String selects the overload that takes a contexts string; null passes no
			// contexts.
			List<liquibase.changelog.ChangeSet> unrun = liquibase.listUnrunChangeSets((String) null);
			List<ChangeSet> transformed = new ArrayList<ChangeSet>();
			for (liquibase.changelog.ChangeSet changeSet : unrun) {
				transformed.add(new LiquibaseChangeSet(changeSet));
			}
			return transformed;
		} catch (LiquibaseException e) {
			throw new DatabaseException(e);
		}
	}

	/**
	 * Nota: Os Locks do Liquibase é uma tabela de controle, chamada DATABASECHANGELOGLOCK
	 * 
	 * @see br.com.velvonor.ecf.dbupdater.service.shared.Updater#listLocks()
	 */
	@Override
	public DatabaseChangeLogLockInterface[] listLocks() throws Exception {
		// The array has a fixed length of five. Each lock from Liquibase fills the next slot in
		// order, and slots after the last lock stay null, so callers must skip nulls.
		DatabaseChangeLogLockInterface[] list = new DatabaseChangeLogLockBuilder[5];
		int index = 0;
		for (DatabaseChangeLogLock item : liquibase.listLocks()) {
			list[index] = new DatabaseChangeLogLockBuilder(item);
			index++;
		}
		return list;
	}

	@Override
	public void migrate() throws DatabaseException {
		// Zero takes the non-negative branch of update and applies every pending change set.
		update(0);
	}

	@Override
	public void rollback(int numberOfchanges) throws DatabaseException {
		Logger.getLogger(LiquibaseWrapper.class).info("Executando o rollback do liquibase");
		update(numberOfchanges);
	}

	@Override
	public void update(int numberOfchanges) throws DatabaseException {
		try {
			// A negative count means rollback: -3 becomes liquibase.rollback(3, null), undoing the
			// last three change sets, while zero or positive runs a full update.
			if (numberOfchanges < 0) {
				liquibase.rollback(numberOfchanges * -1, (String) null);
			} else {
				liquibase.update((String) null);
			}
		} catch (Exception e) {
			throw new DatabaseException(e);
		} finally {
			// Runs after success and failure alike: uncommitted work is rolled back and the
			// connection closed, so the connection is not left open after the call.
			if (liquibase.getDatabase().getConnection() != null) {
				liquibase.getDatabase().getConnection().rollback();
				liquibase.getDatabase().getConnection().close();
				Logger.getLogger(LiquibaseWrapper.class).info("Encerrada a conexão do liquibase com o banco de dados");
			}

		}
	}
}
