/*
 * Checked exception for missing cash-closing parameters, with fixed default text or a caller's
 * message.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class ParametroFechamentoCaixaException extends Exception {

	private static final long serialVersionUID = 1677268267657683471L;

	public ParametroFechamentoCaixaException() {
		super(
				"Não existe parâmetros para fechamento de caixa no sistema");
	}

	public ParametroFechamentoCaixaException(String message) {
		super(message);
	}

	/**
	 * Unlike the no-argument form, the message comes from Throwable's default here: the cause's
	 * toString, or null if cause is null.
	 */
	public ParametroFechamentoCaixaException(Throwable cause) {
		super(cause);		
	}

	public ParametroFechamentoCaixaException(String message, Throwable cause) {
		super(message, cause);
	}
}
