/*
 * Checked exception for a null invoice, built from a caller's message or a fixed default.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class NullNotaFiscalException extends Exception {

	private static final long serialVersionUID = 377999480325477181L;
	
	public NullNotaFiscalException(String mensagem) {
		super(mensagem);
	}
	
	public NullNotaFiscalException() {
		super("A Nota Fiscal não pode ser nula");
	}

}
