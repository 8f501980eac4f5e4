/*
 * Maps one add-on applied to an ItemContaGourmet: which AdicionalProduto, its quantity and value,
 * and two flags. It implements IAdicionalItem, marks the fields Jackson should read directly, and
 * can be copied with clone.
 */
package br.com.velvonor.ecf.dominio.modelo.contaGourmet;

import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class AdicionalItemContaGourmet implements Serializable, IAdicionalItem, Cloneable {

	private static final long serialVersionUID = 1L;

	@JsonProperty
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@JsonProperty
	@ManyToOne
	private AdicionalProduto adicional;

	private boolean adicionando;

	@ManyToOne
	private ItemContaGourmet itemContaGourmet;

	private boolean opcional;

	@JsonProperty
	private BigDecimal quantidade;

	@JsonProperty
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

	public ItemContaGourmet getItemContaGourmet() {
		return itemContaGourmet;
	}

	public void setItemContaGourmet(ItemContaGourmet itemContaGourmet) {
		this.itemContaGourmet = itemContaGourmet;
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
	 * A shallow copy from Object.clone: the id, the item and add-on references and the BigDecimal
	 * values are shared, so a copy meant to become a new row needs its id cleared. The declared
	 * exception cannot occur since the class implements Cloneable.
	 */
	@Override
	public AdicionalItemContaGourmet clone() throws CloneNotSupportedException {
		return (AdicionalItemContaGourmet) super.clone();
	}
}
