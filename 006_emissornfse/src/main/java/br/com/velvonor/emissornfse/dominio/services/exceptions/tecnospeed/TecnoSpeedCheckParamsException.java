/*
 * TecnoSpeedException whose default message says the NFS-e Manager failed to start and asks for
 * the given parameters to be checked.
 */
package br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed;

public class TecnoSpeedCheckParamsException extends TecnoSpeedException {

	private static final long serialVersionUID = -3281852479922761610L;

	public TecnoSpeedCheckParamsException() {
		super("Erro ao inicializar o Manager NFS-e - Verifique os parâmetros informados");
	}

	public TecnoSpeedCheckParamsException(String mensagem) {
		super(mensagem);
	}

}
