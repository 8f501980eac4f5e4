/*
 * Checked exception for a failed web service call. The constructors combine a fixed or
 * caller-given message with an optional cause, so the underlying transport error can stay attached
 * to what the user sees.
 */
package br.com.velvonor.emissordoc.aplicacao.exceptions;

/**
 * The call to the fiscal web service failed.
 */
public class InvokeWebserviceException extends Exception {

	private static final long serialVersionUID = 3883559709771161839L;

	public InvokeWebserviceException() {
		super("Ocorreu um erro ao comunicar com o webservice.");
	}

	public InvokeWebserviceException(String mensagem) {
		super(mensagem);
	}

	public InvokeWebserviceException(String mensagem, Throwable cause) {
		super(mensagem, cause);
	}

	public InvokeWebserviceException(Throwable cause) {
		super("Ocorreu um erro ao comunicar com o webservice.", cause);
	}

}
