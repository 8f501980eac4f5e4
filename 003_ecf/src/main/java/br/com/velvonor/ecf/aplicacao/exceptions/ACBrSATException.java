package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * This exception is thrown when some error happens regarding ACBrSAT
 */
public class ACBrSATException extends CupomFiscalSATException {

	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = 8008035289810987165L;
	
	/**
	 * This constructor builds the default message
	 */
	public ACBrSATException() {
		// Callers that pass no details get this generic ACBrSAT message.
		super("Ocorreu um erro com o ACBrSAT");
	}

	public ACBrSATException(String message) {
		super(message);
	}
	
	/**
	 * The fixed ACBrSAT message is kept and the cause is attached for the stack trace.
	 */
	public ACBrSATException(Throwable cause) {
		super("Ocorreu um erro com o ACBrSAT", cause);
	}
	
	public ACBrSATException(String message, Throwable cause) {
		super(message, cause);
	}

}
