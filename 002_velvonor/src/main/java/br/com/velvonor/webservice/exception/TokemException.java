package br.com.velvonor.webservice.exception;

/**
 * Token de acesso ao web service do banco inválido.
 */
public class TokemException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * A checked exception, so every BoletoWebService method declares it.
	 */
	public TokemException(String mensagem) {
		super(mensagem);
	}

}
