package br.com.velvonor.ecf.aplicacao.exceptions;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.Date;

/**
 * This exception is thrown when there are no parameters of IPI in our internal table
 */
public class NullParametroIpiException extends NullTributacaoException {

	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = -4550992997874226137L;
	
	/**
	 * This constructor builds the default message
	 */
	public NullParametroIpiException() {
		super("Não foram encontrados parâmetros de IPI em nossa tabela interna."
				+ " Insira um parâmetro de NCM, de produto ou insira a parametrização geral.");
	}
	
	/**
	 * This constructor makes the message adding information about the ncm and 
	 * the formatted date value passed.
	 * 
	 * @param vigencia Date of the parameters validity
	 * @param produto Produto whose NCM is used in the search.
	 */
	public NullParametroIpiException(final Date vigencia, final Produto produto) {
		// Null product or date gives empty brackets, for example "NCM [] vigência []".
		super(String.format("Não foram encontrados parâmetros de IPI para o NCM [%s]"
				+ " vigência [%s] em nossa tabela interna. Insira um parâmetro de NCM,"
				+ " de produto ou insira a parametrização geral.", 
				(produto != null ? produto.getNcmNumeroExcecao() : ""), (vigencia != null ? FormatterHelper.formatDate(vigencia) : "")));
	}

	public NullParametroIpiException(String message) {
		super(message);
	}
	
	public NullParametroIpiException(Throwable cause) {
		super("Não foram encontrados parâmetros de IPI em nossa tabela interna."
				+ " Insira um parâmetro de NCM, de produto ou insira a parametrização geral.", cause);
	}
	
	/**
	 * Same message as the two-argument form, plus the cause.
	 */
	public NullParametroIpiException(final Date vigencia, final Produto produto, final Throwable cause) {
		super(String.format("Não foram encontrados parâmetros de IPI para o NCM [%s]"
				+ " vigência [%s] em nossa tabela interna. Insira um parâmetro de NCM,"
				+ " de produto ou insira a parametrização geral.", 
				(produto != null ? produto.getNcmNumeroExcecao() : ""), (vigencia != null ? FormatterHelper.formatDate(vigencia) : "")), cause);
	}
	
	public NullParametroIpiException(String message, Throwable cause) {
		super(message, cause);
	}

}
