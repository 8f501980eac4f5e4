/*
 * JPA entity linking an AdicionalProduto to an ItemDelivery, with the flags adicionando and
 * opcional plus a quantity and a value. It implements IAdicionalItem and Cloneable, so callers can
 * duplicate it through clone().
 */
package br.com.velvonor.ecf.dominio.modelo.delivery;

import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.IAdicionalItem;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class AdicionalItemDelivery implements Serializable, IAdicionalItem, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * IDENTITY lets the database assign the key on insert, so id stays null until the row is
	 * written.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private AdicionalProduto adicional;

	private boolean adicionando;

	@ManyToOne
	private ItemDelivery itemDelivery;

	private boolean opcional;

	/**
	 * The BigDecimal fields have no default and stay null until set.
	 */
	private BigDecimal quantidade;

	private BigDecimal valor;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public AdicionalProduto getAdicional() {
		return adicional;
	}

	public void setAdicional(AdicionalProduto adicional) {
		this.adicional = adicional;
	}

	public boolean isAdicionando() {
		return adicionando;
	}

	public void setAdicionando(boolean adicionando) {
		this.adicionando = adicionando;
	}

	public ItemDelivery getItemDelivery() {
		return itemDelivery;
	}

	public void setItemDelivery(ItemDelivery itemDelivery) {
		this.itemDelivery = itemDelivery;
	}

	/**
	 * A second accessor pair over the same itemDelivery field; either pair reads or changes the
	 * one association.
	 */
	public ItemDelivery getItemitemDelivery() {
		return itemDelivery;
	}

	public void setItemitemDelivery(ItemDelivery itemDelivery) {
		this.itemDelivery = itemDelivery;
	}

	public boolean isOpcional() {
		return opcional;
	}

	public void setOpcional(boolean opcional) {
		this.opcional = opcional;
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	/**
	 * Object.clone copies every field as is, including id, and shares the AdicionalProduto and
	 * ItemDelivery references; implementing Cloneable keeps super.clone from throwing.
	 */
	@Override
	public AdicionalItemDelivery clone() throws CloneNotSupportedException {
		return (AdicionalItemDelivery) super.clone();
	}
}
