/*
 * Stores one averbação number belonging to a SeguroMdfe in the manifesto schema. Equality and
 * hashing combine the generated id with the number. Two unsaved objects with the same number are
 * therefore equal, while saved objects with different ids differ even when their numbers match.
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

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Table(schema = "manifesto")
public class AverbacaoSeguroMdfe implements Serializable {

	private static final long serialVersionUID = 528650607193843921L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	/**
	 * The field is required and capped at 40 characters. The column length matches the validation
	 * limit, so any value that passes validation fits the column.
	 */
	@Column(length = 40)
	@Length(max = 40, message = "Máximo 40 caracateres para averbação.")
	@NotEmpty(message = "O número da averbação deve ser preenchida")
	private String numeroAverbacao;
	
	/**
	 * This side holds the join column, which is non-null, so seguroMdfe must be set before the row
	 * is inserted.
	 */
	@ManyToOne
	@JoinColumn(nullable = false)
	private SeguroMdfe seguroMdfe;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNumeroAverbacao() {
		return numeroAverbacao;
	}

	public void setNumeroAverbacao(String numeroAverbacao) {
		this.numeroAverbacao = numeroAverbacao;
	}

	public SeguroMdfe getSeguroMdfe() {
		return seguroMdfe;
	}

	public void setSeguroMdfe(SeguroMdfe seguroMdfe) {
		this.seguroMdfe = seguroMdfe;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((numeroAverbacao == null) ? 0 : numeroAverbacao.hashCode());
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
		AverbacaoSeguroMdfe other = (AverbacaoSeguroMdfe) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (numeroAverbacao == null) {
			if (other.numeroAverbacao != null)
				return false;
		} else if (!numeroAverbacao.equals(other.numeroAverbacao))
			return false;
		return true;
	}

	/**
	 * Includes seguroMdfe, so that object's own toString is called while building this string.
	 */
	@Override
	public String toString() {
		return "AverbacaoSeguroMdfe [id=" + id + ", numeroAverbacao=" + numeroAverbacao + ", seguroMdfe=" + seguroMdfe
				+ "]";
	}
	
}
