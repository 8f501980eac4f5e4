/*
 * Checked exception thrown for a missing transport document, carrying a caller's message or a
 * fixed default.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class NullCTException extends Exception {

	private static final long serialVersionUID = 4687670191545491547L;
	
	public NullCTException(String mensagem) {
		super(mensagem);
	}
	
	public NullCTException() {
		super("O Conhecimento de transporte não pode ser nulo");
	}

}
