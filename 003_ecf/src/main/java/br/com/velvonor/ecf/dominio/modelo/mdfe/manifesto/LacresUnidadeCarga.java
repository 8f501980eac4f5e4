/*
 * Maps one seal number on a cargo unit to a row in the manifesto schema, tied to its UnidadeCarga
 * by a required many-to-one foreign key. equals and hashCode use only the seal number, so the id
 * and the owning unit play no part in comparisons.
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
public class LacresUnidadeCarga implements Serializable, Cloneable {

	private static final long serialVersionUID = -8207955576486837016L;

	/**
	 * The database identity column fills this on insert, so it is null on instances that have not
	 * been persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(nullable = false)
	private UnidadeCarga unidadeCarga;

	/**
	 * Validation needs a non-null value of 1 to 20 characters, and the column is also declared NOT
	 * NULL.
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

	public UnidadeCarga getUnidadeCarga() {
		return unidadeCarga;
	}

	public void setUnidadeCarga(UnidadeCarga unidadeCarga) {
		this.unidadeCarga = unidadeCarga;
	}

	public String getNumeroLacre() {
		return numeroLacre;
	}

	public void setNumeroLacre(String numeroLacre) {
		this.numeroLacre = numeroLacre;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null number hashes to 31 (31 * 1 + 0). Seals numbered "123" on two different cargo
		// units are equal and hash alike.
		result = prime * result + ((numeroLacre == null) ? 0 : numeroLacre.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because this compares getClass, an instance of a subclass is never equal to an instance
		// of this class.
		if (getClass() != obj.getClass())
			return false;
		LacresUnidadeCarga other = (LacresUnidadeCarga) obj;
		if (numeroLacre == null) {
			if (other.numeroLacre != null)
				return false;
		} else if (!numeroLacre.equals(other.numeroLacre))
			return false;
		return true;
	}
}
