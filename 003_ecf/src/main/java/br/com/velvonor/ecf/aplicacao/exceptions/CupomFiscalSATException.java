package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * This exception is thrown when there's no SAT device on the system.
 */
public class CupomFiscalSATException extends Exception {

	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = -8701469220034792334L;
	
	public CupomFiscalSATException() {
		// Catching this also catches ACBrSATException, which extends this class.
		super("Não existe equipamento SAT em uso no sistema");
	}

	public CupomFiscalSATException(String message) {
		super(message);
	}
	
	/**
	 * Same default text, with the cause attached.
	 */
	public CupomFiscalSATException(Throwable cause) {
		super("Não existe equipamento SAT em uso no sistema", cause);
	}
	
	public CupomFiscalSATException(String message, Throwable cause) {
		super(message, cause);
	}

}
