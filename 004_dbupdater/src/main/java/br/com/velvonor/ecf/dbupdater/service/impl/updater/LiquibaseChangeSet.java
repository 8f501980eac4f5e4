/*
 * Exposes a Liquibase change set through the project's ChangeSet interface. Each getter reads
 * straight from the wrapped object on every call, so the values reflect its current state.
 */
package br.com.velvonor.ecf.dbupdater.service.impl.updater;

import br.com.velvonor.ecf.dbupdater.service.shared.ChangeSet;

public class LiquibaseChangeSet implements ChangeSet {

	private liquibase.changelog.ChangeSet changeset;

	public LiquibaseChangeSet(liquibase.changelog.ChangeSet changeset) {
		this.changeset = changeset;
	}

	@Override
	public String getAuthor() {
		return changeset.getAuthor();
	}

	@Override
	public String getComments() {
		return changeset.getComments();
	}

	@Override
	public String getFilePath() {
		return changeset.getFilePath();
	}

	@Override
	public String getId() {
		return changeset.getId();
	}

	@Override
	public String getDescription() {
		return changeset.getDescription();
	}

}
