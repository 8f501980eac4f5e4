package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * Lançada quando o usuário cancela uma operação interativa (por exemplo a digitação do captcha).
 */
public class CancelledException extends Exception {

	private static final long serialVersionUID = 1L;

	public CancelledException(String message) {
		super(message);
	}

	public CancelledException(String message, Throwable cause) {
		super(message, cause);
	}
}
