/*
 * Checked exception for a null or invalid return code; the no-argument form supplies a fixed
 * message.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class CodigoRetornoInvalidoException extends Exception {

	private static final long serialVersionUID = -2400224130688754908L;
	
	public CodigoRetornoInvalidoException(String mensagem) {
		super(mensagem);
	}
	
	public CodigoRetornoInvalidoException() {
		super("O Código de Retorno está nulo ou não é válido.");
	}
}
