/*
 * Checked exception for errors while building the NFS-e XML. Its four constructors cover every mix
 * of custom message and cause, with one default message when none is given.
 */
package br.com.velvonor.emissornfse.dominio.services.exceptions;

public class ConstrutorNfseException extends Exception {

	private static final long serialVersionUID = 8676376902968756133L;

	public ConstrutorNfseException() {
		super("Ocorreu um exceção ao construir o XML da NFS-e");
	}

	public ConstrutorNfseException(String mensagem) {
		super(mensagem);
	}

	public ConstrutorNfseException(Throwable cause) {
		super("Ocorreu um exceção ao construir o XML da NFS-e", cause);
	}

	public ConstrutorNfseException(String mensagem, Throwable cause) {
		super(mensagem, cause);
	}
	
}
