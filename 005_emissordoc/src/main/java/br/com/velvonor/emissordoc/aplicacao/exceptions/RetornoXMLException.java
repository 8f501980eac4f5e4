package br.com.velvonor.emissordoc.aplicacao.exceptions;

/**
 * The answer of the fiscal web service could not be read.
 */
public class RetornoXMLException extends Exception {

	private static final long serialVersionUID = 1425176440808256486L;

	public RetornoXMLException() {
		super("Ocorreu um erro ao ler o retorno do webservice.");
	}

	public RetornoXMLException(String mensagem) {
		super(mensagem);
	}

	/**
	 * Generic message with the reading or parsing failure attached as the cause.
	 */
	public RetornoXMLException(Throwable cause) {
		super("Ocorreu um erro ao ler o retorno do webservice.", cause);
	}

}
