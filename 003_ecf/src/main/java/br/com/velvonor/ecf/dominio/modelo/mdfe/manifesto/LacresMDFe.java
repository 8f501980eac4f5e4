/*
 * Persists one lacre number attached to a Manifesto in the manifesto schema. Equality and hashing
 * use only numeroLacre, so two instances with the same number are equal whatever their id or
 * manifesto.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(schema = "manifesto")
public class LacresMDFe implements Serializable, Cloneable {

	private static final long serialVersionUID = -7508796245169104599L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	/**
	 * The join column is non-null, so manifesto must be set before the row is inserted.
	 */
	@ManyToOne
	@JoinColumn(nullable = false)
	private Manifesto manifesto;
	
	/**
	 * Requires 1 to 20 characters. An empty string fails the minimum, and null fails both the
	 * validation and the non-null column.
	 */
	@Column(nullable = false)
	@NotNull(message = "Informe o número do lacre")
	@Size(min = 1, max = 20, message = "O número do lacre deve conter de 1 a 20 caracteres")
	private String numeroLacre;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNumeroLacre() {
		return numeroLacre;
	}

	public void setNumeroLacre(String numeroLacre) {
		this.numeroLacre = numeroLacre;
	}
	
	public Manifesto getManifesto() {
		return manifesto;
	}

	public void setManifesto(Manifesto manifesto) {
		this.manifesto = manifesto;
	}

	/**
	 * The hash depends only on numeroLacre, matching equals. Changing the number after the object
	 * enters a hash-based collection leaves it under its old hash there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((numeroLacre == null) ? 0 : numeroLacre.hashCode());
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
		LacresMDFe other = (LacresMDFe) obj;
		if (numeroLacre == null) {
			if (other.numeroLacre != null)
				return false;
		} else if (!numeroLacre.equals(other.numeroLacre))
			return false;
		return true;
	}
}
