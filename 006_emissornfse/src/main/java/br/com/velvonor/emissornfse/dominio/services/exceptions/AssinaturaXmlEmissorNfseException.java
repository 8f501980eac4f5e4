/*
 * Checked exception for failures while signing the request XML. The no-argument and cause-only
 * constructors share one default message, while the other two take the caller's text.
 */
package br.com.velvonor.emissornfse.dominio.services.exceptions;

public class AssinaturaXmlEmissorNfseException extends Exception {

	private static final long serialVersionUID = -455981139722855472L;
	
	public AssinaturaXmlEmissorNfseException() {
		super("Ocorreu um erro ao assinar o XML da requisição");
	}

	public AssinaturaXmlEmissorNfseException(String mensagem) {
		super(mensagem);
	}

	public AssinaturaXmlEmissorNfseException(Throwable cause) {
		super("Ocorreu um erro ao assinar o XML da requisição", cause);
	}

	public AssinaturaXmlEmissorNfseException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
