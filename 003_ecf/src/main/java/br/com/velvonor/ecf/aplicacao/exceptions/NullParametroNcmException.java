package br.com.velvonor.ecf.aplicacao.exceptions;

import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;

/**
 * This exception is thrown when there are no parameters of NCM in our internal table
 */
public class NullParametroNcmException extends NullTributacaoException {

	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = -3896876626577169244L;
	
	/**
	 * This constructor builds the default message
	 */
	public NullParametroNcmException() {
		super("Não foram encontrados parâmetros em nossa tabela interna."
				+ " Insira um parâmetro de NCM, de produto ou insira a parametrização geral.");
	}
	
	/**
	 * This constructor makes the message adding information about the ncm
	 * 
	 * @param ncm Ncm that is used in the search.
	 */
	public NullParametroNcmException(final String ncm) {
		// Takes the NCM as text; a null value shows as "NCM []".
		super(String.format("Não foram encontrados parâmetros para o NCM [%s] em nossa tabela interna."
				+ " Insira um parâmetro de NCM, de produto ou insira a parametrização geral.", 
				(ncm != null ? ncm : "")));
	}

	public NullParametroNcmException(Throwable cause) {
		super("Não foram encontrados parâmetros em nossa tabela interna."
				+ " Insira um parâmetro de NCM, de produto ou insira a parametrização geral.", cause);
	}
	
	/**
	 * Unlike the String overload, this reads getNumeroExcecao from the NCM object and attaches the
	 * cause.
	 */
	public NullParametroNcmException(final NCM ncm, final Throwable cause) {
		super(String.format("Não foram encontrados parâmetros para o NCM [%s] em nossa tabela interna."
				+ " Insira um parâmetro de NCM, de produto ou insira a parametrização geral.", 
				(ncm != null ? ncm.getNumeroExcecao() : "")), cause);
	}
	
	public NullParametroNcmException(String message, Throwable cause) {
		super(message, cause);
	}

}
