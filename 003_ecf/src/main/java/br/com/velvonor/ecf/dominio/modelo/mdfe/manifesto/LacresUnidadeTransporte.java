/*
 * Maps one seal number on a transport unit to a row in the manifesto schema, tied to its
 * UnidadeTransporte by a required many-to-one foreign key. equals and hashCode use only the seal
 * number, so the id and the owning unit are ignored.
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
public class LacresUnidadeTransporte implements Serializable, Cloneable {

	private static final long serialVersionUID = -7508796245169104599L;

	/**
	 * The database identity column fills this on insert, so it is null until the entity is
	 * persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(nullable = false)
	private UnidadeTransporte unidadeTransporte;

	/**
	 * Bean Validation rejects null and lengths outside 1 to 20 characters, and the column is also
	 * NOT NULL.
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

	public UnidadeTransporte getUnidadeTransporte() {
		return unidadeTransporte;
	}

	public void setUnidadeTransporte(UnidadeTransporte unidadeTransporte) {
		this.unidadeTransporte = unidadeTransporte;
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
		// A null number hashes to 31. Two seals with the same number on different transport units
		// are equal and hash alike.
		result = prime * result + ((numeroLacre == null) ? 0 : numeroLacre.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Unlike a getClass check, instanceof lets a subclass instance with the same seal number
		// compare equal to this one.
		if (!(obj instanceof LacresUnidadeTransporte))
			return false;
		LacresUnidadeTransporte other = (LacresUnidadeTransporte) obj;
		if (numeroLacre == null) {
			if (other.numeroLacre != null)
				return false;
		} else if (!numeroLacre.equals(other.numeroLacre))
			return false;
		return true;
	}
}
