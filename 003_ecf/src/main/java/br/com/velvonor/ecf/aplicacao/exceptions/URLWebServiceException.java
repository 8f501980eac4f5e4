/*
 * Checked exception for a failed access to a configured web service URL. The default message,
 * repeated in the no-argument and cause constructors, asks the user to check the URL and whether
 * the logged-in company's state is covered.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class URLWebServiceException extends Exception {
	private static final long serialVersionUID = -5460757165229161892L;

	public URLWebServiceException() {
		super(
				"Ocorreu um erro ao acessar o URL do webservice informado. "
				+ "Verifique se a URL foi informada corretamente e se existe cobertura para o estado da empresa logada");
	}

	public URLWebServiceException(String message) {
		super(message);
	}

	public URLWebServiceException(Throwable cause) {
		super("Ocorreu um erro ao acessar o URL do webservice informado. "
				+ "Verifique se a URL foi informada corretamente e se existe cobertura para o estado da empresa logada",
				cause);
	}

	public URLWebServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
