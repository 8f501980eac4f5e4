/*
 * Immutable data for one label: the constructor sets all five final fields and the getters only
 * return them, so the values cannot change after creation.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import java.math.BigDecimal;

/**
 * Uma etiqueta de item de pedido (relatório de etiquetas 10x6,5): número do pedido, cliente,
 * produto e quantidade.
 */
public class GerarEtiquetaPedido {

	private final Long numeroPedido;
	private final String cliente;
	private final String descricaoProduto;
	private final String codigoInterno;
	/**
	 * The BigDecimal is stored as given, with no rounding or change of scale.
	 */
	private final BigDecimal quantidade;

	/**
	 * No argument is checked, so any field may be null and its getter then returns null as well.
	 */
	public GerarEtiquetaPedido(Long numeroPedido, String cliente, String descricaoProduto, String codigoInterno, BigDecimal quantidade) {
		this.numeroPedido = numeroPedido;
		this.cliente = cliente;
		this.descricaoProduto = descricaoProduto;
		this.codigoInterno = codigoInterno;
		this.quantidade = quantidade;
	}

	public Long getNumeroPedido() {
		return numeroPedido;
	}

	public String getCliente() {
		return cliente;
	}

	public String getDescricaoProduto() {
		return descricaoProduto;
	}

	public String getCodigoInterno() {
		return codigoInterno;
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}
}
