/*
 * Checked exception whose default message reports a null PrivateKeyEntry and asks the user to
 * check the digital certificate. No constructor combines a message and a cause.
 */
package br.com.velvonor.emissornfse.dominio.services.exceptions;

public class NullPrivateKeyEntryException extends Exception {

	private static final long serialVersionUID = -6859210272933925439L;

	public NullPrivateKeyEntryException() {
		super("PrivateKeyEntry está nula. Verifique o certificado digital.");
	}

	public NullPrivateKeyEntryException(String mensagem) {
		super(mensagem);
	}

	public NullPrivateKeyEntryException(Throwable cause) {
		super("PrivateKeyEntry está nula. Verifique o certificado digital.", cause);
	}

}
