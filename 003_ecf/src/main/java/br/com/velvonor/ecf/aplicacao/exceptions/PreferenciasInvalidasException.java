/*
 * Checked exception for incomplete preferences; the no-argument form supplies a fixed message
 * asking the user to check the required data, and the other uses the caller's.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class PreferenciasInvalidasException extends Exception {

	private static final long serialVersionUID = 6451378220511654609L;

	public PreferenciasInvalidasException(String mensagem) {
		super(mensagem);
	}

	public PreferenciasInvalidasException() {
		super(
				"Preferências inválidas: favor verificar se todos os dados necessários foram informados.");
	}
}
