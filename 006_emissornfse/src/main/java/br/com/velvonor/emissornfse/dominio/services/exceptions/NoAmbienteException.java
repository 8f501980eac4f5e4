/*
 * Signals a missing emission environment. It extends Throwable directly, so it is checked yet
 * escapes catch (Exception) blocks.
 */
package br.com.velvonor.emissornfse.dominio.services.exceptions;

public class NoAmbienteException extends Throwable {

	private static final long serialVersionUID = -8755326448147218639L;

	public NoAmbienteException() {
		super();
	}

	public NoAmbienteException(String message) {
		super(message);
	}

	public NoAmbienteException(String message, Throwable cause) {
		super(message, cause);
	}

}
