package br.com.velvonor.ecf.dbupdater.exceptions;

/**
 * Exceção customizada para o Database Update.
 * 
 */
public class DatabaseUpdateException extends Exception {

	private static final long	serialVersionUID	= 288409754228969590L;

	/**
	 * Cria uma instancia padrão da exceção caso o método seja chamado sem parâmetros.
	 */
	public DatabaseUpdateException() {
		// The no-argument form still carries a readable default message.
		super("Ocorreu um erro com o Database Updater");
	}

	/**
	 * @param message
	 */
	public DatabaseUpdateException(String message) {
		super(message);
	}

	/**
	 * Cria uma instancia do {@link DatabaseUpdateException} passando como valor padrão a mensagem "Ocorreu um erro com o Database Updater"
	 * 
	 * @param t
	 */
	public DatabaseUpdateException(Throwable t) {
		// Keeps the same default message while keeping the cause for the stack trace.
		super("Ocorreu um erro com o Database Updater", t);
	}

	/**
	 * Cria uma instancia do {@link DatabaseUpdateException} passando a exceção {@link Throwable} para detalhar o erro.
	 * 
	 * @param message
	 * @param t
	 */
	public DatabaseUpdateException(String message, Throwable t) {
		super(message, t);
	}

}
