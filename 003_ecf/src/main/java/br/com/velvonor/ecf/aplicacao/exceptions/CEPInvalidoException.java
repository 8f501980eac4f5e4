package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * Exceção que é lançada caso o CEP esteja incorreto
 */
public class CEPInvalidoException extends Exception {

	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = -2111912044332509563L;

	public CEPInvalidoException() {
		// Default text shown when the CEP is rejected without a specific reason.
		super("O CEP informado é inválido. Por favor, verifique-o!");
	}

	public CEPInvalidoException(String mensagem) {
		super(mensagem);
	}

}
