/*
 * Checked exception for an unusable web service address. The default message asks the user to
 * check the configured address and whether the company's state is covered, and the cause-taking
 * constructor keeps that same message.
 */
package br.com.velvonor.emissordoc.aplicacao.exceptions;

/**
 * No web service address could be chosen for the service and state.
 */
public class URLWebServiceException extends Exception {

	private static final long serialVersionUID = 7088956418890069159L;

	public URLWebServiceException() {
		super("Ocorreu um erro ao acessar o URL do webservice informado. Verifique se a URL foi informada corretamente e se existe cobertura para o estado da empresa logada");
	}

	public URLWebServiceException(String mensagem) {
		super(mensagem);
	}

	public URLWebServiceException(Throwable cause) {
		super("Ocorreu um erro ao acessar o URL do webservice informado. Verifique se a URL foi informada corretamente e se existe cobertura para o estado da empresa logada", cause);
	}

}
