/*
 * Checked exception for a user already logged in; its message is always null.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class UsuarioJaLogadoException extends Exception {

	private static final long serialVersionUID = 5398302966911247403L;

	public UsuarioJaLogadoException() {
		super();
	}

}
