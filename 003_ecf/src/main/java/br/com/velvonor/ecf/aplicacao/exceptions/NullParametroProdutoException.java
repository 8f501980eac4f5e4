/*
 * Signals that a product has no taxation parametrization, as a subtype of NullTributacaoException.
 * The constructors offer a fixed message, a message naming the product by its description, or a
 * caller's message, each optionally with a cause.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

/**
 * <code>NullParametroProdutoException</code> está relacionada a tributação feita no
 * sistema e não possui as mesmas como no cadastro do produto.
 */
public class NullParametroProdutoException extends NullTributacaoException {
	private static final long serialVersionUID = 984904915548334244L;

	public NullParametroProdutoException() {
		super(
				"O produto não possui parametrização de tributação. Verifique nos parâmetros da empresa os parâmetros gerais do sistema!");
	}

	/**
	 * A null product leaves the brackets empty, and the newline characters split the message into
	 * the problem and the suggested solution.
	 */
	public NullParametroProdutoException(Produto produto) {
		super(
				String.format(
						"Não foram encontrados parâmetros de tributação para o produto [%s].\nSolução:\nVerifique nos parâmetros da empresa os parâmetros gerais do sistema.",
						produto != null ? produto.getDescricao() : ""));
	}

	public NullParametroProdutoException(String message) {
		super(message);
	}

	public NullParametroProdutoException(Throwable cause) {
		super(
				"O produto não possui parametrização de tributação. Verifique nos parâmetros da empresa os parâmetros gerais do sistema!",
				cause);
	}

	public NullParametroProdutoException(String message, Throwable cause) {
		super(message, cause);
	}
}
