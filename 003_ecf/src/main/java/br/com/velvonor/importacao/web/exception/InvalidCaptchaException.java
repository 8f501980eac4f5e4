package br.com.velvonor.importacao.web.exception;

/**
 * O texto do captcha informado não confere.
 */
public class InvalidCaptchaException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Declared by NFeImporter.importar for consultations that require captcha.
	 */
	public InvalidCaptchaException(String message) {
		super(message);
	}
}
