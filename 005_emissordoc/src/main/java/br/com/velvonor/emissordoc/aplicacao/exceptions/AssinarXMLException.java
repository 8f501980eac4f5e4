package br.com.velvonor.emissordoc.aplicacao.exceptions;

/**
 * Signing an XML document failed; the cause tells the step.
 */
public class AssinarXMLException extends Exception {

	private static final long serialVersionUID = 5215813994320928490L;

	public AssinarXMLException() {
		super("Ocorreu um erro ao assinar o XML.");
	}

	public AssinarXMLException(String mensagem) {
		super(mensagem);
	}

	/**
	 * Keeps the generic message and attaches the cause, so the failing signing step stays in the
	 * stack trace.
	 */
	public AssinarXMLException(Throwable cause) {
		super("Ocorreu um erro ao assinar o XML.", cause);
	}

}
