package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * This exception represents an error while converting the CST/CSOSN
 */
public class CstConverterException extends NullTributacaoException {

	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = 5221819445732213401L;
	
	/**
	 * This constructor builds the default message
	 */
	public CstConverterException() {
		// A conversion failure is caught by handlers of NullTributacaoException too.
		super("Ocorreu um erro ao converter o CST/CSOSN");
	}

	public CstConverterException(String message) {
		super(message);
	}
	
	/**
	 * Keeps the fixed conversion message while carrying the original cause.
	 */
	public CstConverterException(Throwable cause) {
		super("Ocorreu um erro ao converter o CST/CSOSN", cause);
	}
	
	public CstConverterException(String message, Throwable cause) {
		super(message, cause);
	}

}
