/*
 * Checked exception for a user lacking permission, built only with a fixed message.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class UsuarioPermissaoEmpresaException extends Exception {

	private static final long serialVersionUID = 6174882428775194254L;

	public UsuarioPermissaoEmpresaException() {
		super("O usuário não possui permissão!");
	}
}
