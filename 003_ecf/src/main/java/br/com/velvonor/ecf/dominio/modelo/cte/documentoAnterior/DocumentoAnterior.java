/*
 * Persists a group of earlier transport documents as a list of issuers. The group owns its issuers
 * through a foreign-key column on the issuer table, so saving, deleting or dropping an issuer from
 * the list cascades. Equality and hashing use the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.documentoAnterior;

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
import javax.persistence.Table;

/**
 * Documentos de transporte anterior do CT-e (grupo docAnt), por emissor.
 */
@Entity
@Table(schema = "cte")
public class DocumentoAnterior implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * A one-way mapping: documentoanterior_id lives in the EmissorDocumentoAnterior table while
	 * the issuer has no back reference. orphanRemoval deletes an issuer taken out of the list, and
	 * EAGER loads all issuers with the group.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@JoinColumn(name = "documentoanterior_id")
	private List<EmissorDocumentoAnterior> emissores = Lists.newArrayList();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<EmissorDocumentoAnterior> getEmissores() {
		return emissores;
	}

	public void setEmissores(List<EmissorDocumentoAnterior> emissores) {
		this.emissores = emissores;
	}

	/**
	 * Hash is 31 while unsaved and is derived from id after that.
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
		DocumentoAnterior other = (DocumentoAnterior) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
