/*
 * General checked exception of the plug-in, with an optional custom message and cause.
 */
package br.com.velvonor.emissornfse.dominio.services.exceptions;

public class EmissorNfseException extends Exception {

	private static final long serialVersionUID = 4620721349662897465L;
	
	public EmissorNfseException() {
		super("Ocorreu um erro no plug-in emissornfse");
	}

	public EmissorNfseException(String message) {
		super(message);
	}

	/**
	 * Unlike the no-argument constructor, this default message says the error was internal.
	 */
	public EmissorNfseException(Throwable cause) {
		super("Ocorreu um erro interno no plug-in emissornfse", cause);
	}

	public EmissorNfseException(String message, Throwable cause) {
		super(message, cause);
	}

}
