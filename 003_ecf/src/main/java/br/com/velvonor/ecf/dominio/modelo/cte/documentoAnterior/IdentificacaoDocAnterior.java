/*
 * Persists one identification group under an EmissorDocumentoAnterior, holding two child lists:
 * paper documents (DocumentoAnteriorPapel) and electronic ones (DocumentoAnteriorEletronico). It
 * is the owning side of the link to its emissor and the inverse side of both child lists, which
 * point back through their identificacaoDocAnterior field. Children are saved, deleted and loaded
 * together with this group, and identity is the generated id.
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
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Identificação dos documentos anteriores de um emissor (idDocAnt): em papel ou eletrônicos.
 */
@Entity
@Table(schema = "cte")
public class IdentificacaoDocAnterior implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Owning side: this foreign key decides which emissor the row belongs to, and adding the
	 * object to the emissor's list alone does not set it.
	 */
	@ManyToOne
	private EmissorDocumentoAnterior emissorDocumentoAnterior;

	/**
	 * Both lists cascade all operations and remove orphans, so dropping an element from either
	 * list deletes that document on flush. Both load eagerly, so fetching an emissor pulls in
	 * every document below it.
	 */
	@OneToMany(mappedBy = "identificacaoDocAnterior", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	private List<DocumentoAnteriorPapel> docAntePapel = Lists.newArrayList();

	@OneToMany(mappedBy = "identificacaoDocAnterior", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	private List<DocumentoAnteriorEletronico> docAnteEle = Lists.newArrayList();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public EmissorDocumentoAnterior getEmissorDocumentoAnterior() {
		return emissorDocumentoAnterior;
	}

	public void setEmissorDocumentoAnterior(EmissorDocumentoAnterior emissorDocumentoAnterior) {
		this.emissorDocumentoAnterior = emissorDocumentoAnterior;
	}

	public List<DocumentoAnteriorPapel> getDocAntePapel() {
		return docAntePapel;
	}

	public void setDocAntePapel(List<DocumentoAnteriorPapel> docAntePapel) {
		this.docAntePapel = docAntePapel;
	}

	public List<DocumentoAnteriorEletronico> getDocAnteEle() {
		return docAnteEle;
	}

	public void setDocAnteEle(List<DocumentoAnteriorEletronico> docAnteEle) {
		this.docAnteEle = docAnteEle;
	}

	/**
	 * Unsaved groups all hash to 31; once the id is set, id 8 gives 31 + 8 = 39.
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
		IdentificacaoDocAnterior other = (IdentificacaoDocAnterior) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
