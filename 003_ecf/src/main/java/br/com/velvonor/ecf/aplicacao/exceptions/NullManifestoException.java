/*
 * Checked exception for a null electronic manifest, built from a caller's message or a fixed
 * default.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class NullManifestoException extends Exception {

	private static final long serialVersionUID = 377999480325477181L;
	
	public NullManifestoException(String mensagem) {
		super(mensagem);
	}
	
	public NullManifestoException() {
		super("O Manifesto Eletrônico não pode ser nulo");
	}

}
