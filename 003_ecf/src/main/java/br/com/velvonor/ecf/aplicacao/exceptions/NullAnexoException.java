package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * Exceção lançada quando o anexo do e-mail está nulo ou está vazio
 */
public class NullAnexoException extends Exception {

	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = -6649418421596169275L;
	
	public NullAnexoException(String mensagem) {
		super(mensagem);
	}
	
	public NullAnexoException() {
		// One message covers both a null and an empty attachment.
		super("Anexo do email não pode ser nulo ou vazio.");
	}

}
