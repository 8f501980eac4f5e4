/*
 * Persisted line of a product kit: a product with its quantity, discount and values, pointing back
 * to its KitProduto. The internal code is read from the linked product when there is one, and it
 * is copied into the stored column just before each insert or update. As a result, the column
 * holds the product's code as of the last save.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

@Entity
public class ItemKitProduto implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String codigoInterno;

	private BigDecimal desconto;

	private String descricao;

	/**
	 * Owning side of KitProduto.itemKit: this reference writes the kit's foreign key. An item
	 * added only to the kit's list is not linked in the database unless this is set as well.
	 */
	@ManyToOne
	private KitProduto kitProduto;

	@ManyToOne
	private Produto produto;

	private BigDecimal quantidade;

	private BigDecimal valor;

	private BigDecimal valorProduto;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCodigoInterno() {
		// Example: with a product coded 123, this returns 123 whatever setCodigoInterno stored.
		// With no product, it returns the stored field, which may be null.
		return produto == null ? codigoInterno : produto.getCodigoInterno();
	}

	/**
	 * JPA runs this before insert and before update. It rewrites the field with
	 * getCodigoInterno(), so a value set through setCodigoInterno survives only when produto is
	 * null.
	 */
	@PrePersist
	@PreUpdate
	private void atualizarCodigoInterno() {
		codigoInterno = getCodigoInterno();
	}

	public void setCodigoInterno(String codigoInterno) {
		this.codigoInterno = codigoInterno;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public KitProduto getKitProduto() {
		return kitProduto;
	}

	public void setKitProduto(KitProduto kitProduto) {
		this.kitProduto = kitProduto;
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

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public BigDecimal getValorProduto() {
		return valorProduto;
	}

	public void setValorProduto(BigDecimal valorProduto) {
		this.valorProduto = valorProduto;
	}
}
