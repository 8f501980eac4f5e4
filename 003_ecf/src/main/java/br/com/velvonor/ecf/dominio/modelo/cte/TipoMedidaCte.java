/*
 * Persists one reusable measure-type description for cargo quantities. It has no company
 * reference, unlike the CT-e child entities, so each row is shared across companies. Identity is
 * the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Tipo de medida de carga já usado (PESO BRUTO, VOLUMES ...).
 */
@Entity
@Table(schema = "cte")
public class TipoMedidaCte implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The 20-character limit matches QuantidadeCarga.tipoMedida, so any stored description fits
	 * that field.
	 */
	@Column(length = 20)
	private String descricao;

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

	/**
	 * Only id feeds the hash, so two rows with the same descricao but different ids are distinct.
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
		TipoMedidaCte other = (TipoMedidaCte) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
