/*
 * Persists one earlier electronic transport document as its access key, linked to an
 * IdentificacaoDocAnterior. Equality and hashing rest on the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.documentoAnterior;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Documento de transporte anterior eletrônico (idDocAntEle): a chave do CT-e.
 */
@Entity
@Table(schema = "cte")
public class DocumentoAnteriorEletronico implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Holds up to 44 characters; no check here ensures the key has exactly that length or contains
	 * only digits.
	 */
	@Column(length = 44)
	private String chaveAcesso;

	/**
	 * This side holds the foreign key to IdentificacaoDocAnterior, so setting it is what links the
	 * row.
	 */
	@ManyToOne
	private IdentificacaoDocAnterior identificacaoDocAnterior;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public IdentificacaoDocAnterior getIdentificacaoDocAnterior() {
		return identificacaoDocAnterior;
	}

	public void setIdentificacaoDocAnterior(IdentificacaoDocAnterior identificacaoDocAnterior) {
		this.identificacaoDocAnterior = identificacaoDocAnterior;
	}

	/**
	 * Only id is hashed, so two unsaved records with the same key still differ.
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
		DocumentoAnteriorEletronico other = (DocumentoAnteriorEletronico) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
