package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * Exceção lançada quando o certificado está inválido ou a senha
 * do certificado está incorreta.
 */
public class CertificadoInvalidoException extends Exception {

	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = 8448499997552012850L;
	
	public CertificadoInvalidoException() {
		// One message covers both a wrong password and an invalid certificate.
		super("Senha do certificado digital está incorreta ou o certificado é inválido.");
	}

	public CertificadoInvalidoException(String mensagem) {
		super(mensagem);
	}
	
}
