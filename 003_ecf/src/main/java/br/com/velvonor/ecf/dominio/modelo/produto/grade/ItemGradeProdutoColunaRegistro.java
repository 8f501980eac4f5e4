/*
 * Plain serializable holder, not a JPA entity, that pairs an incoming invoice item with an
 * ItemGradeProdutoColuna and carries a current and a previous quantity.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.grade;

import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;

import java.io.Serializable;
import java.math.BigDecimal;

public class ItemGradeProdutoColunaRegistro implements Serializable {

	private static final long serialVersionUID = 1L;

	private ItemNotaFiscalEntrada itemEntrada;

	private ItemGradeProdutoColuna itemGradeProdutoColuna;

	private BigDecimal quantidade;

	/**
	 * Kept beside quantidade so a caller can compare the two. For example, 5 before and 8 now
	 * gives a change of 3. This class does no arithmetic itself.
	 */
	private BigDecimal quantidadeAnterior;

	public ItemNotaFiscalEntrada getItemEntrada() {
		return itemEntrada;
	}

	public void setItemEntrada(ItemNotaFiscalEntrada itemEntrada) {
		this.itemEntrada = itemEntrada;
	}

	public ItemGradeProdutoColuna getItemGradeProdutoColuna() {
		return itemGradeProdutoColuna;
	}

	public void setItemGradeProdutoColuna(ItemGradeProdutoColuna itemGradeProdutoColuna) {
		this.itemGradeProdutoColuna = itemGradeProdutoColuna;
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public BigDecimal getQuantidadeAnterior() {
		return quantidadeAnterior;
	}

	public void setQuantidadeAnterior(BigDecimal quantidadeAnterior) {
		this.quantidadeAnterior = quantidadeAnterior;
	}
}
