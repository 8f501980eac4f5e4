/*
 * Checked exception for a null product selection; the no-argument and cause-only constructors
 * share one fixed default message.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class NullProdutoException extends Exception {
	private static final long serialVersionUID = -5044234355255911553L;

	public NullProdutoException() {
		super(
				"O produto não pode ser nulo. Verifique se foi selecionado corretamente!");
	}

	public NullProdutoException(String message) {
		super(message);
	}

	/**
	 * Keeps the default text rather than deriving the message from cause.
	 */
	public NullProdutoException(Throwable cause) {
		super(
				"O produto não pode ser nulo. Verifique se foi selecionado corretamente!",
				cause);
	}

	public NullProdutoException(String message, Throwable cause) {
		super(message, cause);
	}
}
