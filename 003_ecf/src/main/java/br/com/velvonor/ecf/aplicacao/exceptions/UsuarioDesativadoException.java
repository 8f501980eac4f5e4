/*
 * Checked exception for a deactivated user, always carrying one fixed message.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class UsuarioDesativadoException extends Exception {

	private static final long serialVersionUID = 7630906709681892545L;

	public UsuarioDesativadoException() {
		super("O usuário está desativado! Contate o adminsitrador");
	}
}
