/*
 * Persisted conversion factor linking one product to one supplier; the class holds the factor and
 * the two links, with no arithmetic or validation of its own.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class FatorConversaoFornecedor implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private BigDecimal fatorConversao;

	@ManyToOne
	private ClienteFornecedor fornecedor;

	@ManyToOne
	private Produto produto;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BigDecimal getFatorConversao() {
		return fatorConversao;
	}

	public void setFatorConversao(BigDecimal fatorConversao) {
		this.fatorConversao = fatorConversao;
	}

	public ClienteFornecedor getFornecedor() {
		return fornecedor;
	}

	public void setFornecedor(ClienteFornecedor fornecedor) {
		this.fornecedor = fornecedor;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	/**
	 * Kept explicitly because declaring the two-argument constructor removes Java's implicit
	 * no-argument one, and JPA needs a no-argument constructor to instantiate the entity.
	 */
	public FatorConversaoFornecedor() {
	}

	/**
	 * Sets only the supplier and the factor. produto stays null until setProduto is called, and id
	 * stays null until the identity column assigns it on insert.
	 */
	public FatorConversaoFornecedor(ClienteFornecedor fornecedor, BigDecimal fatorConversao) {
		this.fornecedor = fornecedor;
		this.fatorConversao = fatorConversao;
	}
}
