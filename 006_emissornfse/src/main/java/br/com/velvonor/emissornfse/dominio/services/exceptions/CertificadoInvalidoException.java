/*
 * Checked exception whose default message blames a wrong certificate password or an invalid
 * certificate. The no-argument and cause-only constructors share that message, and the others take
 * the caller's.
 */
package br.com.velvonor.emissornfse.dominio.services.exceptions;

public class CertificadoInvalidoException extends Exception {

	private static final long serialVersionUID = 8448499997552012850L;

	public CertificadoInvalidoException() {
		super("Senha do certificado digital está incorreta ou o certificado é inválido.");
	}

	public CertificadoInvalidoException(String mensagem) {
		super(mensagem);
	}

	public CertificadoInvalidoException(Throwable cause) {
		super("Senha do certificado digital está incorreta ou o certificado é inválido.", cause);
	}

	public CertificadoInvalidoException(String mensagem, Throwable cause) {
		super(mensagem, cause);
	}

}
