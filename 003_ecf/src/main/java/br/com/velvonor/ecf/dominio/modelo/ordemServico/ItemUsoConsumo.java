/*
 * JPA entity linking one Produto and a quantity to an OrdemServico through two many-to-one
 * references.
 */
package br.com.velvonor.ecf.dominio.modelo.ordemServico;

import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ItemUsoConsumo implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Holds the foreign key to OrdemServico; it must be set for the item to be linked.
	 */
	@ManyToOne
	private OrdemServico ordemServico;

	@ManyToOne
	private Produto produto;

	/**
	 * BigDecimal, so fractional quantities are allowed; null until set, with no sign check.
	 */
	private BigDecimal quantidade;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public OrdemServico getOrdemServico() {
		return ordemServico;
	}

	public void setOrdemServico(OrdemServico ordemServico) {
		this.ordemServico = ordemServico;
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
}
