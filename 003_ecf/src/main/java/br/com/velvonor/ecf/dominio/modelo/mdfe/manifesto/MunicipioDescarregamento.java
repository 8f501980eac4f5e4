/*
 * JPA entity in the manifesto schema for an unloading municipality within DocumentosFiscais,
 * owning the fiscal documents unloaded there. Saving or removing it cascades to those documents.
 * Equality follows the Municipio, as in MunicipioCarregamento. isDocumentosCompletosMunicipio
 * checks that the document list is present and that every access key has 44 digits.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Município de descarregamento (infMunDescarga) com os documentos fiscais descarregados nele.
 */
@Entity
@Table(schema = "manifesto")
public class MunicipioDescarregamento implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Owning side of DocumentosFiscais.municipioDescarregamento. It must be set for the row to
	 * insert and for the parent's list to find it on reload.
	 */
	@ManyToOne
	@JoinColumn(nullable = false)
	private DocumentosFiscais documentosFiscais;

	@ManyToOne(optional = false)
	private Municipio municipio;

	/**
	 * DocumentosFiscais sorts its list by this value when it loads.
	 */
	@Column
	private Long sequencia;

	/**
	 * Eager and cascading. orphanRemoval deletes a document once it is removed from this list, and
	 * each document's municipioDescarregamento field must point back here.
	 */
	@OneToMany(mappedBy = "municipioDescarregamento", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private List<DocumentoFiscalManifesto> documentoFiscalManifesto = Lists.newArrayList();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public DocumentosFiscais getDocumentosFiscais() {
		return documentosFiscais;
	}

	public void setDocumentosFiscais(DocumentosFiscais documentosFiscais) {
		this.documentosFiscais = documentosFiscais;
	}

	public Municipio getMunicipio() {
		return municipio;
	}

	public void setMunicipio(Municipio municipio) {
		this.municipio = municipio;
	}

	public Long getSequencia() {
		return sequencia;
	}

	public void setSequencia(Long sequencia) {
		this.sequencia = sequencia;
	}

	public List<DocumentoFiscalManifesto> getDocumentoFiscalManifesto() {
		return documentoFiscalManifesto;
	}

	public void setDocumentoFiscalManifesto(List<DocumentoFiscalManifesto> documentoFiscalManifesto) {
		this.documentoFiscalManifesto = documentoFiscalManifesto;
	}

	/**
	 * Iguais quando são do mesmo município, para o município não entrar duas vezes na lista.
	 */
	/**
	 * Verdadeiro quando o município tem ao menos um documento vinculado e todos têm a chave de acesso
	 * com 44 dígitos (o MDF-e exige documentos em cada município de descarregamento).
	 */
	public boolean isDocumentosCompletosMunicipio() {
		// A null or empty list means there are no documents, which counts as incomplete.
		if (documentoFiscalManifesto == null || documentoFiscalManifesto.isEmpty()) {
			return false;
		}
		for (DocumentoFiscalManifesto documento : documentoFiscalManifesto) {
			String chave = documento.getChaveAcesso();
			// String.matches needs the whole key to be exactly 44 ASCII digits. A 43-digit key, a
			// key with spaces or dots, or a null key fails, and the first failure returns false at
			// once.
			if (chave == null || !chave.matches("\\d{44}")) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		return (municipio == null) ? 0 : municipio.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		MunicipioDescarregamento other = (MunicipioDescarregamento) obj;
		return municipio == null ? other.municipio == null : municipio.equals(other.municipio);
	}

}
