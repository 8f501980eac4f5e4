package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * This exception is thrown when some error happens regarding the SAT device
 */
public class EquipamentoSATException extends Exception {

	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = -6233363580535364482L;
	
	/**
	 * This constructor builds the default message
	 */
	public EquipamentoSATException() {
		// Unrelated to CupomFiscalSATException, so handlers for that class do not catch this.
		super("Ocorreu um erro com o Equipamento SAT");
	}

	public EquipamentoSATException(String message) {
		super(message);
	}
	
	/**
	 * Keeps the default device message and attaches the cause.
	 */
	public EquipamentoSATException(Throwable cause) {
		super("Ocorreu um erro com o Equipamento SAT", cause);
	}
	
	public EquipamentoSATException(String message, Throwable cause) {
		super(message, cause);
	}

}
