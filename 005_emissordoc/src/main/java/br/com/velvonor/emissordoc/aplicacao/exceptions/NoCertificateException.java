package br.com.velvonor.emissordoc.aplicacao.exceptions;

import java.security.cert.CertificateException;

/**
 * No digital certificate, or no CSC, is available for the issuer.
 */
public class NoCertificateException extends CertificateException {

	private static final long serialVersionUID = 8694178714255670513L;

	public NoCertificateException() {
		super("Não existe certificado digital cadastrado para a Empresa.");
	}

	public NoCertificateException(String mensagem) {
		super(mensagem);
	}

}
