package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * Esta exceção acontece quando o ambiente da NFS-e é inválido
 */
public class AmbienteNFSeException extends Exception {

	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = 7318267595852946782L;
	
	public AmbienteNFSeException(String mensagem) {
		super(mensagem);
	}
	
	public AmbienteNFSeException() {
		// The default message points the user to the company preferences for the NFS-e
		// environment.
		super("Ambiente da NFS-e inválida, verifique nas preferências da empresa.");
	}

}
