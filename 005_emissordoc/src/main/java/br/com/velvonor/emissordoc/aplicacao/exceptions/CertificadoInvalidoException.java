/*
 * Checked exception for a certificate that cannot be opened; the default message names both a
 * wrong password and an invalid certificate, since they are not told apart.
 */
package br.com.velvonor.emissordoc.aplicacao.exceptions;

/**
 * The digital certificate could not be opened.
 */
public class CertificadoInvalidoException extends Exception {

	private static final long serialVersionUID = 4207293870369168882L;

	public CertificadoInvalidoException() {
		super("Senha do certificado digital está incorreta ou o certificado é inválido.");
	}

	public CertificadoInvalidoException(String mensagem) {
		super(mensagem);
	}

}
