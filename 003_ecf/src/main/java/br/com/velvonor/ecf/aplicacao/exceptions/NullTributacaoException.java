/*
 * Base checked exception for missing taxation data. The PIS/COFINS and product parameter
 * exceptions extend it, so one catch of this type handles all three. The no-argument and cause
 * constructors share one fixed message.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * <code>NullTributacaoException</code> está diretamente relacionada aos
 * impostos.
 */
public class NullTributacaoException extends Exception {
	private static final long serialVersionUID = 8406639812659797834L;

	public NullTributacaoException() {
		super(
				"Não foi encontrado tributação para o produto e vigência informada. Verifique!");
	}

	public NullTributacaoException(String message) {
		super(message);
	}

	public NullTributacaoException(Throwable cause) {
		super(
				"Não foi encontrado tributação para o produto e vigência informada. Verifique!",
				cause);
	}

	public NullTributacaoException(String message, Throwable cause) {
		super(message, cause);
	}
}
