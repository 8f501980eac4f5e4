/*
 * Persists one line of a consignment return, tying an ItemConsignacao to the ConsignacaoDevolucao
 * it belongs to and storing the quantities, discount and item value for that line.
 */
package br.com.velvonor.ecf.dominio.modelo.emprestimo;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(schema = "ecf")
public class ItemConsignacaoDevolucao implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Owning side of the parent link: ConsignacaoDevolucao.itens is mapped by this field, so the
	 * foreign key written for this row comes only from this field, not from the parent's list.
	 */
	@ManyToOne
	private ConsignacaoDevolucao consignacaoDevolucao;

	private BigDecimal desconto;

	@ManyToOne
	private ItemConsignacao item;

	/**
	 * quantidade and quantidadeLevada are independent stored values; nothing here checks one
	 * against the other or against the item's own quantidade.
	 */
	private BigDecimal quantidade;

	private BigDecimal quantidadeLevada;

	private BigDecimal valorItem;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ConsignacaoDevolucao getConsignacaoDevolucao() {
		return consignacaoDevolucao;
	}

	public void setConsignacaoDevolucao(ConsignacaoDevolucao consignacaoDevolucao) {
		this.consignacaoDevolucao = consignacaoDevolucao;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	public ItemConsignacao getItem() {
		return item;
	}

	public void setItem(ItemConsignacao item) {
		this.item = item;
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public BigDecimal getQuantidadeLevada() {
		return quantidadeLevada;
	}

	public void setQuantidadeLevada(BigDecimal quantidadeLevada) {
		this.quantidadeLevada = quantidadeLevada;
	}

	public BigDecimal getValorItem() {
		return valorItem;
	}

	public void setValorItem(BigDecimal valorItem) {
		this.valorItem = valorItem;
	}
}
