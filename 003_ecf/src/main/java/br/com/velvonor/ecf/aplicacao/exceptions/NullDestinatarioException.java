package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * Exceção lançada quando o destinatário do e-mail está nulo ou está vazio
 */
public class NullDestinatarioException extends Exception {

	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = -6992023492666805829L;

	public NullDestinatarioException() {
		// One message covers both a null and an empty recipient.
		super("Destinatário do email não pode ser nulo ou vazio.");
	}

	public NullDestinatarioException(String mensagem) {
		super(mensagem);
	}
	
}
