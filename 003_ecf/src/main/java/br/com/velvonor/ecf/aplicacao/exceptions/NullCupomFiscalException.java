/*
 * Checked exception for a null fiscal receipt; the no-argument constructor tells the user to check
 * the data being passed.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * Exceção lançada quando o cupom fiscal está nulo
 */
public class NullCupomFiscalException extends Exception {

	private static final long serialVersionUID = 5066000618876973616L;
	
	public NullCupomFiscalException(String mensagem) {
		super(mensagem);
	}
	
	public NullCupomFiscalException() {
		super("O Cupom Fiscal não pode ser nulo. Verifique se esta passando os dados corretamente!");
	}

}
