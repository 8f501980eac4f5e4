/*
 * Checked exception for when the pizza's components were not given; the four constructors cover
 * message, cause, both or neither.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * Exceção lançada quando não foram informados
 * os componentes da pizza
 */
public class NullComponentesPizzaException extends Exception {

	private static final long serialVersionUID = 3288025010169289369L;

	public NullComponentesPizzaException() {
		super("Não foram informados os componentes da pizza!");
	}

	public NullComponentesPizzaException(String mensagem) {
		super(mensagem);
	}

	/**
	 * Keeps the default text instead of taking the message from the cause.
	 */
	public NullComponentesPizzaException(Throwable cause) {
		super("Não foram informados os componentes da pizza!", cause);
	}

	public NullComponentesPizzaException(String message, Throwable cause) {
		super(message, cause);
	}

}
