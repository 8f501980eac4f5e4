/*
 * Checked exception for NFS-e tax parameter problems that adds no text of its own; each
 * constructor delegates directly to Exception.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class ParametrosImpostosNFSeException extends Exception {
	
	private static final long serialVersionUID = 3612689525744434926L;

	/**
	 * The message stays null with this form.
	 */
	public ParametrosImpostosNFSeException() {
		super();
	}

	public ParametrosImpostosNFSeException(String message) {
		super(message);
	}

	public ParametrosImpostosNFSeException(Throwable cause) {
		super(cause);
	}

	public ParametrosImpostosNFSeException(String message, Throwable cause) {
		super(message, cause);
	}
}
