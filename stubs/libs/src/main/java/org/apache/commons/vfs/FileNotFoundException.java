/*
 * Stand-in for org.apache.commons.vfs.FileNotFoundException, which commons-vfs 1.0 (the only 1.x
 * a registry serves, embedded in this bundle) lacks: a FileSystemException for a file that is not
 * there.
 */
package org.apache.commons.vfs;

public class FileNotFoundException extends FileSystemException {

	private static final long serialVersionUID = 1L;

	public FileNotFoundException(Object info) {
		super("vfs.provider/file-not-found.error", info);
	}
}
