package br.com.velvonor.ecf.dominio.modelo.produto.grade;

import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ItemGradeProdutoColunaRegistro implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private ItemNotaFiscalEntrada itemEntrada;

	@ManyToOne
	private ItemGradeProdutoColuna itemGradeProdutoColuna;

	private BigDecimal quantidade;

	private BigDecimal quantidadeAnterior;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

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
