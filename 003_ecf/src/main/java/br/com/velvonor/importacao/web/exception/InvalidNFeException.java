package br.com.velvonor.importacao.web.exception;

/**
 * A NF-e não pôde ser importada (chave inválida, nota inexistente ou XML indisponível).
 */
public class InvalidNFeException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This also wraps XML parse failures from lerXml, with the parser's message.
	 */
	public InvalidNFeException(String message) {
		super(message);
	}
}
