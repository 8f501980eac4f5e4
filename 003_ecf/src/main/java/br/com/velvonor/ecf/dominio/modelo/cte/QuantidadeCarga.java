/*
 * Persists one cargo quantity line of a CT-e: a unit code, a free-text measure type and a decimal
 * amount. Each line links to its Cte and a company. The measure type is the one field checked by
 * bean validation here. Equality and hashing use the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Quantidade da carga do CT-e (grupo infQ): unidade (cUnid), tipo de medida e quantidade.
 */
@Entity
@Table(schema = "cte")
public class QuantidadeCarga implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Holds a unit code of up to two characters; nothing here validates it.
	 */
	@Column(length = 2)
	private String codigoMedida;

	@Column(length = 20)
	@NotEmpty(message = "Informe o tipo de medida")
	private String tipoMedida;

	/**
	 * Precision 15 and scale 4 allow 11 integer digits, for example 12345678901.1234.
	 */
	@Column(precision = 15, scale = 4)
	private BigDecimal quantidade;

	@ManyToOne
	private Cte cte;

	/**
	 * Initialized from EmpresaHelper.getEmpresaLogada() on construction; setEmpresa may replace
	 * it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCodigoMedida() {
		return codigoMedida;
	}

	public void setCodigoMedida(String codigoMedida) {
		this.codigoMedida = codigoMedida;
	}

	public String getTipoMedida() {
		return tipoMedida;
	}

	public void setTipoMedida(String tipoMedida) {
		this.tipoMedida = tipoMedida;
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public Cte getCte() {
		return cte;
	}

	public void setCte(Cte cte) {
		this.cte = cte;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	/**
	 * Hash depends only on id, so it is 31 before saving and changes once an id is assigned.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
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
		QuantidadeCarga other = (QuantidadeCarga) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
