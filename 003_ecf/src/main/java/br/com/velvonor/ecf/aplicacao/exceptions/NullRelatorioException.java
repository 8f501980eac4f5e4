/*
 * Checked exception for a report whose document is null; it uses a fixed message or the caller's.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class NullRelatorioException extends Exception {

	private static final long serialVersionUID = -847569506957587272L;

	public NullRelatorioException() {
		super("Documento está nulo. Não foi gerado o relatório devido a um erro interno");
	}
	
	public NullRelatorioException(String mensagem) {
		super(mensagem);
	}
}
