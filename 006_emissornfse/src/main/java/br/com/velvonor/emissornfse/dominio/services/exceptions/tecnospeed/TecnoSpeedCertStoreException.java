/*
 * TecnoSpeedException whose default message reports an invalid or expired digital certificate and
 * urges contacting support. It carries no cause.
 */
package br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed;

public class TecnoSpeedCertStoreException extends TecnoSpeedException {

	private static final long serialVersionUID = 5766256503858263642L;

	public TecnoSpeedCertStoreException() {
		super("Certificado digital inválido ou vencido. Verifique com o suporte imediatamente!");
	}

	public TecnoSpeedCertStoreException(String mensagem) {
		super(mensagem);
	}

}
