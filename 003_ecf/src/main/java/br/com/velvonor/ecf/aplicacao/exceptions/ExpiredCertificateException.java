/*
 * Checked exception for an expired digital certificate; extending CertificateException lets
 * handlers that catch CertificateException or GeneralSecurityException receive it too.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

import java.security.cert.CertificateException;

/**
 * Exceção lançada quando o certificado está vencido.
 */
public class ExpiredCertificateException extends CertificateException {

	private static final long serialVersionUID = -8230188185347188988L;

	public ExpiredCertificateException() {
		super("O certificado digital cadastrado para a empresa está vencido.");
	}

	public ExpiredCertificateException(String message) {
		super(message);
	}

}
