package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * Exceção lançada quando o CNPJ informado para consulta está incorreto.
 */
public class CNPJWebServiceException extends Exception {

	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = -922813100705142029L;
	
	public CNPJWebServiceException() {
		// Default message used when no detail about the CNPJ is given.
		super("CNPJ inválido");
	}
	
	public CNPJWebServiceException(String mensagem) {
		super(mensagem);
	}

}
