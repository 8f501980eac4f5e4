/*
 * Checked exception for an expired user; its only constructor sets a fixed message.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class UsuarioExpirouException extends Exception {

	private static final long serialVersionUID = 7135040708896841933L;

	public UsuarioExpirouException() {
		super("O usuário expirou. Contate o suporte para continuar utilizando o sistema");
	}
}
