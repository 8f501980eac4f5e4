/*
 * Unchecked exception signalling that the CAPTCHA image could not be read, so callers need not
 * declare or catch it.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * This RuntimeException is thrown when the CAPTCHA could not be obtained.
 */
public class CaptchaLoadingException extends RuntimeException {

	private static final long serialVersionUID = 4767992686896258752L;

	public CaptchaLoadingException() {
		// Chains to the message-only constructor, leaving the cause unset.
		this("Não foi possível ler a imagem CAPTCHA do site da Receita.");
	}

	public CaptchaLoadingException(String message, Throwable cause) {
		super(message, cause);
	}

	public CaptchaLoadingException(String message) {
		super(message);
	}

	public CaptchaLoadingException(Throwable cause) {
		super(cause);
	}

}
