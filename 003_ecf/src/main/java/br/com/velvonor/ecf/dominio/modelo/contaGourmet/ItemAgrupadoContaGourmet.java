/*
 * Holds one grouped line of a gourmet account: a product with its quantity, unit value, discount
 * and total. It is not an entity, only a serializable value whose equality rests on the product
 * alone, so sets and maps keyed by it merge lines per product.
 */
package br.com.velvonor.ecf.dominio.modelo.contaGourmet;

import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

public class ItemAgrupadoContaGourmet implements Serializable {

	private static final long serialVersionUID = 1L;

	private BigDecimal desconto;

	private Produto produto;

	private BigDecimal quantidade;

	private BigDecimal valorItem;

	private BigDecimal valorTotal;

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public BigDecimal getValorItem() {
		return valorItem;
	}

	public void setValorItem(BigDecimal valorItem) {
		this.valorItem = valorItem;
	}

	public BigDecimal getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}

	/**
	 * One grouped line per product: two lines of the same product are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof ItemAgrupadoContaGourmet && Objects.equals(produto, ((ItemAgrupadoContaGourmet) obj).produto);
	}

	/**
	 * Matches equals: the product's hash, or 0 when produto is null, so all lines without a
	 * product collide and are equal to each other.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(produto);
	}
}
