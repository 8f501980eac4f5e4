/*
 * Signals that no PIS/COFINS parameters were found for a lookup, and extends the generic
 * missing-taxation exception, so callers catching NullTributacaoException also catch it. Each
 * constructor either uses a fixed message or builds one with String.format. A built message holds
 * the product's NCM exception number, the formatted validity date and, in one form, the CFOP code.
 * Some forms also chain a cause.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.Date;

/**
 * <code>NullParametroPisCofinsException</code> está diretamente relacionada aos
 * impostos.
 */
public class NullParametroPisCofinsException extends NullTributacaoException {
	private static final long serialVersionUID = -4124475436069479580L;

	public NullParametroPisCofinsException() {
		super(
				"Não foram encontrados parâmetros de PIS/COFINS em nossa tabela interna. Insira um parâmetro de NCM, de produto ou insira a parametrização geral.");
	}

	/**
	 * Each null argument becomes an empty string inside its brackets, so a null product with a
	 * given date yields "NCM []" rather than a NullPointerException.
	 */
	public NullParametroPisCofinsException(Date vigencia, Produto produto) {
		super(
				String.format(
						"Não foram encontrados parâmetros de PIS/COFINS para o NCM [%s] vigência [%s] em nossa tabela interna. Insira um parâmetro de NCM, de produto ou insira a parametrização geral.",
						produto != null ? produto.getNcmNumeroExcecao() : "",
						vigencia != null ? FormatterHelper
								.formatDate(vigencia) : ""));
	}

	/**
	 * Same text as the two-argument form, but it also prints the CFOP code; any of the three
	 * arguments may be null.
	 */
	public NullParametroPisCofinsException(Date vigencia, Produto produto,
			CFOP cfop) {
		super(
				String.format(
						"Não foram encontrados parâmetros de PIS/COFINS para o NCM [%s] vigência [%s] e CFOP[%s] em nossa tabela interna. Insira um parâmetro de NCM, de produto ou insira a parametrização geral.",
						produto != null ? produto.getNcmNumeroExcecao() : "",
						vigencia != null ? FormatterHelper
								.formatDate(vigencia) : "",
						cfop != null ? cfop.getCodigo() : ""));
	}

	public NullParametroPisCofinsException(String message) {
		super(message);
	}

	public NullParametroPisCofinsException(Throwable cause) {
		super(
				"Não foram encontrados parâmetros de PIS/COFINS em nossa tabela interna. Insira um parâmetro de NCM, de produto ou insira a parametrização geral.",
				cause);
	}

	/**
	 * Builds the same text as the date-and-product form and keeps cause as the chained exception.
	 */
	public NullParametroPisCofinsException(Date vigencia, Produto produto,
			Throwable cause) {
		super(
				String.format(
						"Não foram encontrados parâmetros de PIS/COFINS para o NCM [%s] vigência [%s] em nossa tabela interna. Insira um parâmetro de NCM, de produto ou insira a parametrização geral.",
						produto != null ? produto.getNcmNumeroExcecao() : "",
						vigencia != null ? FormatterHelper
								.formatDate(vigencia) : ""), cause);
	}

	public NullParametroPisCofinsException(String message, Throwable cause) {
		super(message, cause);
	}
}
