package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * Esta exceção acontece quando o município da NFS-e não foi informado
 */
public class MunicipioNFSeException extends Exception {

	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = 1904131184534032048L;
	
	public MunicipioNFSeException(String mensagem) {
		super(mensagem);
	}
	
	public MunicipioNFSeException() {
		// The default message points the user to the company preferences.
		super("Município NFS-e não informado, verifique nas preferências da empresa!");
	}

}
