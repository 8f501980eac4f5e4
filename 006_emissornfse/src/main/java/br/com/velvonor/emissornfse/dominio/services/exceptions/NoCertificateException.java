/*
 * Signals that the company has no registered digital certificate. As a CertificateException
 * subclass, handlers for that type catch it. No constructor takes both a message and a cause.
 */
package br.com.velvonor.emissornfse.dominio.services.exceptions;

import java.security.cert.CertificateException;

public class NoCertificateException extends CertificateException {

	private static final long serialVersionUID = -7456263090776399276L;

	public NoCertificateException() {
		super("Não existe certificado digital cadastrado para a Empresa.");
	}

	public NoCertificateException(String message) {
		super(message);
	}

	public NoCertificateException(Throwable cause) {
		super("Não existe certificado digital cadastrado para a Empresa.", cause);
	}
	
}
