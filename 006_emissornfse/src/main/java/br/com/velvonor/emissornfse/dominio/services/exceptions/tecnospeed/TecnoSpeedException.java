/*
 * Checked base exception for TecnoSpeed API errors, so one catch covers the authentication,
 * certificate, parameter, configuration and duplicate NFS-e subclasses. It has no
 * message-plus-cause constructor.
 */
package br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed;

public class TecnoSpeedException extends Exception {

	private static final long serialVersionUID = -1876902963806597548L;

	public TecnoSpeedException() {
		super("Ocorreu um exceção ao utilizar a API TecnoSpeed");
	}

	public TecnoSpeedException(String mensagem) {
		super(mensagem);
	}

	public TecnoSpeedException(Throwable cause) {
		super("Ocorreu um exceção ao utilizar a API TecnoSpeed", cause);
	}
	
}
