/*
 * JPA entity for one extra cost line: a free description and an amount. Each line belongs to a
 * CustoNFe, which saves and deletes its lines through cascade. Equality uses only the generated
 * id.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * Outro custo (frete, comissão, ...) lançado sobre uma NF-e.
 */
@Entity
@Table(schema = "notafiscal")
public class LancamentoCustoNFe implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The description has no length or null rule, so it may be empty or null.
	 */
	@Column
	private String descricao;

	/**
	 * Bean Validation rejects a null valor with this message. The column itself is not declared
	 * non-null, and there is no default.
	 */
	@NotNull(message = "Informe o valor do custo")
	@Column(precision = 13, scale = 2)
	private BigDecimal valor;

	/**
	 * Owning side of CustoNFe.lancamentoCustoNFe. Adding a line to that list without setting this
	 * field leaves the foreign key empty.
	 */
	@ManyToOne
	private CustoNFe custoNFe;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public CustoNFe getCustoNFe() {
		return custoNFe;
	}

	public void setCustoNFe(CustoNFe custoNFe) {
		this.custoNFe = custoNFe;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only the id, so two unsaved lines with the same description and amount are still
		// different objects.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LancamentoCustoNFe other = (LancamentoCustoNFe) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
