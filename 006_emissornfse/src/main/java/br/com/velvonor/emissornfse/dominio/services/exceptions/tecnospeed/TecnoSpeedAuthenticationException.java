/*
 * TecnoSpeedException whose default message reports failed authentication caused by a wrong user,
 * password or group. It carries no cause.
 */
package br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed;

public class TecnoSpeedAuthenticationException extends TecnoSpeedException {

	private static final long serialVersionUID = 6202989262646357816L;

	public TecnoSpeedAuthenticationException() {
		super("Não autenticado, dados incorretos (usuário, senha e/ou grupo)");
	}

	public TecnoSpeedAuthenticationException(String mensagem) {
		super(mensagem);
	}

}
