/*
 * Connection failure reported as an IOException, so handlers for IOException also receive it. Its
 * default message asks the user to check the internet connection.
 */
package br.com.velvonor.emissornfse.dominio.services.exceptions;

import java.io.IOException;

public class FailedConnectionEmissorNfseException extends IOException {

	private static final long serialVersionUID = -4016684216294896261L;

	public FailedConnectionEmissorNfseException() {
		super("Verifique se está conectado à internet");
	}

	public FailedConnectionEmissorNfseException(String mensagem) {
		super(mensagem);
	}

	public FailedConnectionEmissorNfseException(Throwable cause) {
		super("Verifique se está conectado à internet", cause);
	}

	/**
	 * Appends to the default text instead of replacing it: "timeout" yields "Verifique se está
	 * conectado à internet; timeout".
	 */
	public FailedConnectionEmissorNfseException(String appendMensagem, Throwable cause) {
		super("Verifique se está conectado à internet; " + appendMensagem, cause);
	}
	
}
