package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * Lançada quando o usuário cancela uma operação interativa (por exemplo a digitação do captcha).
 * Não verificada: atravessa o CaptchaTextProvider da importação, que não declara exceções.
 */
public class CancelledException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it can pass through callers that declare no exceptions.
	 */
	public CancelledException(String message) {
		super(message);
	}

	public CancelledException(String message, Throwable cause) {
		super(message, cause);
	}
}
