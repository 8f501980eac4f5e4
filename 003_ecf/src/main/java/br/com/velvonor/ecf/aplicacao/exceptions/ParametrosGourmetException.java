/*
 * Checked exception for missing gourmet parameters; the no-argument and cause constructors share
 * one fixed message.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class ParametrosGourmetException extends Exception {

	private static final long serialVersionUID = 5526032548319348430L;

	public ParametrosGourmetException() {
		super(
				"Não existe parâmetros cadastrados para o gourmet");
	}

	public ParametrosGourmetException(String message) {
		super(message);
	}

	/**
	 * Passes the default text explicitly, so the chained cause does not replace the message.
	 */
	public ParametrosGourmetException(Throwable cause) {
		super(
				"Não existe parâmetros cadastrados para o gourmet",cause);		
	}

	public ParametrosGourmetException(String message, Throwable cause) {
		super(message, cause);
	}
}
