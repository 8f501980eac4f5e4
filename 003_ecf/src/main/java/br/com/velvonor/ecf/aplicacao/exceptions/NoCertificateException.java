package br.com.velvonor.ecf.aplicacao.exceptions;

import java.security.cert.CertificateException;

/**
 * Exceção lançada quando não existe certificado cadastrado para
 * a empresa em uso.
 */
public class NoCertificateException extends CertificateException {

	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = -7456263090776399276L;

	public NoCertificateException() {
		// Handlers of CertificateException also catch the no-certificate case.
		super("Não existe certificado digital cadastrado para a Empresa.");
	}

	public NoCertificateException(String message) {
		super(message);
	}

}
