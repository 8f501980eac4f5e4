package br.com.velvonor.ecf.aplicacao.exceptions;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.Date;

/**
 * This exception is thrown when there are no parameters of ICMS in our internal table
 */
public class NullParametroIcmsException extends NullTributacaoException {

	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = 3508405970918126545L;
	
	/**
	 * This constructor builds the default message
	 */
	public NullParametroIcmsException() {
		super("Não foram encontrados parâmetros de ICMS em nossa tabela interna."
			+ " Insira um parâmetro de NCM, produto ou a parametrização geral.");
	}
	
	/**
	 * This constructor makes the message adding information about the product, 
	 * the formatted date value and the state passed.
	 * 
	 * @param vigencia Date of the parameters validity
	 * @param produto Produto that is used to look for the parameter
	 * @param estado Estado that is used to look for the parameter
	 */
	public NullParametroIcmsException(
			final Date vigencia, final Produto produto, final Estado estado) {
		// Each null argument becomes an empty value between brackets, so a missing state yields
		// "UF []" instead of a NullPointerException.
		super(String.format("Não foram encontrados parâmetros de ICMS para o produto [%s] de NCM [%s]"
				+ " vigência [%s] e UF [%s] em nossa tabela interna. Insira um parâmetro de NCM,"
				+ " produto ou a parametrização geral.", 
				(produto != null ? produto.getDescricao() : ""), (produto != null ? produto.getNcmNumeroExcecao() : ""),
				(vigencia != null ? FormatterHelper.formatDate(vigencia) : ""), (estado != null ? estado.getSigla() : "")));
	}
	
	/**
	 * This constructor makes the message adding information about the product
	 * 
	 * @param produto Produto that is used to look for the parameter
	 */
	public NullParametroIcmsException(final Produto produto) {
		// The message talks of NCM parameters, not ICMS, and the line breaks show in multi-line
		// dialogs.
		super(String.format(
				"Não foram encontrados parâmetros de NCM para o produto [%s] em nossa tabela interna.\n"
				+ "Solução:\nInsira um parâmetro de NCM, produto ou parâmetro geral.", 
				(produto != null ? produto.getDescricao() : "")));
	}

	public NullParametroIcmsException(String message) {
		super(message);
	}
	
	/**
	 * This text names the product and general parameters a little differently from the no-argument
	 * constructor.
	 */
	public NullParametroIcmsException(Throwable cause) {
		super("Não foram encontrados parâmetros de ICMS em nossa tabela interna."
				+ " Insira um parâmetro de NCM, de produto ou insira a parametrização geral.", cause);
	}
	
	public NullParametroIcmsException(
			final Date vigencia, final Produto produto, final Estado estado, final Throwable cause) {
		// Unlike the constructor without a cause, the product description is left out and only the
		// NCM is shown.
		super(String.format("Não foram encontrados parâmetros de ICMS para o NCM [%s]"
				+ " vigência [%s] e UF [%s] em nossa tabela interna. Insira um parâmetro de NCM,"
				+ " de produto ou insira a parametrização geral.",
				(produto != null ? produto.getNcmNumeroExcecao() : ""),
				(vigencia != null ? FormatterHelper.formatDate(vigencia) : ""), (estado != null ? estado.getSigla() : "")), cause);
	}
	
	public NullParametroIcmsException(String message, Throwable cause) {
		super(message, cause);
	}

}
