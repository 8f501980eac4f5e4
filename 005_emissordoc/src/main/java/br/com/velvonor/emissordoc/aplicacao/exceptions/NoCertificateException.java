package br.com.velvonor.emissordoc.aplicacao.exceptions;

/**
 * No digital certificate, or no CSC, is available for the issuer. Not a GeneralSecurityException:
 * callers catch the two apart.
 */
public class NoCertificateException extends Exception {

	private static final long serialVersionUID = 8694178714255670513L;

	public NoCertificateException() {
		super("Não existe certificado digital cadastrado para a Empresa.");
	}

	/**
	 * QrCodeHelper also throws this for a missing CSC or CSC id, with a message naming the absent
	 * value.
	 */
	public NoCertificateException(String mensagem) {
		super(mensagem);
	}

}
