package br.com.velvonor.emissordoc.aplicacao.exceptions;

/**
 * The certificate store holds no private key to sign with.
 */
public class NullPrivateKeyEntryException extends Exception {

	private static final long serialVersionUID = 2138449582761083145L;

	/**
	 * Checked exception. The default message names the missing PrivateKeyEntry.
	 */
	public NullPrivateKeyEntryException() {
		super("PrivateKeyEntry está nula!");
	}

	public NullPrivateKeyEntryException(String mensagem) {
		super(mensagem);
	}

}
