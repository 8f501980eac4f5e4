/*
 * JPA entity in the manifesto schema for a waterway-modal cargo unit, reduced to a generated id
 * that alone drives equality and hashing.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Unidade de carga vazia do modal aquaviário.
 */
@Entity
@Table(schema = "manifesto")
public class UnidadeCargaAquaviario implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A new instance hashes to 31. Once the database assigns an id, the hash follows it, so it
		// changes at insert.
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
		UnidadeCargaAquaviario other = (UnidadeCargaAquaviario) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
