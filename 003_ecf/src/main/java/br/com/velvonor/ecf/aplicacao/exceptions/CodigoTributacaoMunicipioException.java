package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * Esta exceção acontece quando o código de tributação do munícipio não foi informado
 */
public class CodigoTributacaoMunicipioException extends Exception {

	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = 905610334297253284L;
	
	public CodigoTributacaoMunicipioException(String mensagem) {
		super(mensagem);
	}
	
	public CodigoTributacaoMunicipioException() {
		// The default message points the user to the company preferences.
		super("Código de tributação do município não informado, verifique nas preferências da empresa.");
	}

}
