/*
 * Checked exception thrown when a PrivateKeyEntry is null; the no-argument form uses a fixed
 * message and the other takes the caller's text.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class NullPrivateKeyEntryException extends Exception {

	private static final long serialVersionUID = -6859210272933925439L;

	public NullPrivateKeyEntryException() {
		super("PrivateKeyEntry está nula!");
	}

	public NullPrivateKeyEntryException(String mensagem) {
		super(mensagem);
	}
}
