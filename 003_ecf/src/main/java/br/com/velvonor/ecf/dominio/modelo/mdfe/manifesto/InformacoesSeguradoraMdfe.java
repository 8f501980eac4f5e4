/*
 * JPA entity in the manifesto schema that joins one insurer to a cargo insurance record of the
 * manifesto. Many of these rows can point at the same SeguroMdfe. Equality uses the generated id
 * only.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.modelo.seguradora.Seguradora;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Seguradora de um seguro da carga do manifesto (infSeg).
 */
@Entity
@Table(schema = "manifesto")
public class InformacoesSeguradoraMdfe implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * No nullable constraint is declared here, unlike seguroMdfe.
	 */
	@ManyToOne
	private Seguradora seguradora;

	/**
	 * Non-null join column, so a SeguroMdfe must be set before the row is inserted.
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

	public Seguradora getSeguradora() {
		return seguradora;
	}

	public void setSeguradora(Seguradora seguradora) {
		this.seguradora = seguradora;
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
		// Gives 31 while unsaved, then depends on the assigned id.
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
		InformacoesSeguradoraMdfe other = (InformacoesSeguradoraMdfe) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
