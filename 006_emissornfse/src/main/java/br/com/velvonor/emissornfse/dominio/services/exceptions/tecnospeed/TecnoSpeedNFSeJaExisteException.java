/*
 * TecnoSpeedException whose default message says an NFS-e already exists with the given RPS number
 * and series.
 */
package br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed;

public class TecnoSpeedNFSeJaExisteException extends TecnoSpeedException {

	private static final long serialVersionUID = 5230687386262795810L;

	public TecnoSpeedNFSeJaExisteException() {
		super("Já existe uma NFSe com o número rps e série informados");
	}

	public TecnoSpeedNFSeJaExisteException(String mensagem) {
		super(mensagem);
	}

}
