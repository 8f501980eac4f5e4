/*
 * JPA entity for one addition within an import declaration: addition number, item sequence,
 * manufacturer code and discount. Each addition points to its DeclaracaoImportacao. Equality and
 * hashing use only the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di;

import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IAdicaoImportacaoNota;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Adição de uma declaração de importação (grupo adi da DI).
 */
@Entity
@Table(schema = "notafiscal")
public class Adicao implements Serializable, IAdicaoImportacaoNota {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Addition number and item sequence are 3-character strings, not numbers, so leading zeros
	 * such as "001" are kept.
	 */
	@Column(length = 3)
	private String numeroAdicao;

	@Column(length = 3)
	private String numeroSequencialItem;

	/**
	 * Manufacturer code up to 60 characters.
	 */
	@Column(length = 60)
	private String codigoFabricante;

	/**
	 * No default, so the discount is null until set, unlike amounts elsewhere that start at zero.
	 * Scale 2 keeps cents.
	 */
	@Column(precision = 13, scale = 2)
	private BigDecimal valorDesconto;

	/**
	 * Owning side; the row holds the foreign key to its declaration.
	 */
	@ManyToOne
	private DeclaracaoImportacao declaracaoImportacao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNumeroAdicao() {
		return numeroAdicao;
	}

	public void setNumeroAdicao(String numeroAdicao) {
		this.numeroAdicao = numeroAdicao;
	}

	public String getNumeroSequencialItem() {
		return numeroSequencialItem;
	}

	public void setNumeroSequencialItem(String numeroSequencialItem) {
		this.numeroSequencialItem = numeroSequencialItem;
	}

	public String getCodigoFabricante() {
		return codigoFabricante;
	}

	public void setCodigoFabricante(String codigoFabricante) {
		this.codigoFabricante = codigoFabricante;
	}

	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public DeclaracaoImportacao getDeclaracaoImportacao() {
		return declaracaoImportacao;
	}

	public void setDeclaracaoImportacao(DeclaracaoImportacao declaracaoImportacao) {
		this.declaracaoImportacao = declaracaoImportacao;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash is 0 while unsaved, so two new additions share a bucket but stay unequal.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The runtime class must match exactly; subclasses never compare equal.
		if (getClass() != obj.getClass())
			return false;
		Adicao other = (Adicao) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
