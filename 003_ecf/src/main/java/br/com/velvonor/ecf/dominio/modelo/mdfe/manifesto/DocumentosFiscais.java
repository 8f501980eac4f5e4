/*
 * JPA entity in the manifesto schema that links one Manifesto to its list of unloading
 * municipalities. Saving or removing it cascades to those municipalities, and two instances
 * compare equal only by database id.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * Documentos fiscais do manifesto (infDoc), agrupados por município de descarregamento.
 */
@Entity
@Table(schema = "manifesto")
public class DocumentosFiscais implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Owning side of the one-to-one. The join column is non-null, so a manifesto must be set
	 * before insert.
	 */
	@OneToOne
	@JoinColumn(nullable = false)
	private Manifesto manifesto;

	/**
	 * Loaded eagerly and sorted by sequencia. orphanRemoval deletes a municipality once it is
	 * removed from this list. Each child must point back here through its documentosFiscais field,
	 * because that side owns the mapping.
	 */
	@OneToMany(mappedBy = "documentosFiscais", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@OrderBy("sequencia")
	private List<MunicipioDescarregamento> municipioDescarregamento = Lists.newArrayList();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Manifesto getManifesto() {
		return manifesto;
	}

	public void setManifesto(Manifesto manifesto) {
		this.manifesto = manifesto;
	}

	public List<MunicipioDescarregamento> getMunicipioDescarregamento() {
		return municipioDescarregamento;
	}

	public void setMunicipioDescarregamento(List<MunicipioDescarregamento> municipioDescarregamento) {
		this.municipioDescarregamento = municipioDescarregamento;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With no id the result is 31, and it changes once the generated id is assigned.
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
		DocumentosFiscais other = (DocumentosFiscais) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
