/*
 * Read-only view of a change set's id, file, author, comments and description.
 */
package br.com.velvonor.ecf.dbupdater.service.shared;

public interface ChangeSet {

	public String getId();

	public String getFilePath();

	public String getComments();

	public String getAuthor();

	public String getDescription();

}
