/*
 * JPA entity for one free-form taxpayer observation on an NF-e, a field name and text pair, linked
 * to its NotaFiscal. copy() duplicates the pair for reuse on another note. Equality uses only the
 * generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe;

import br.com.velvonor.emissordoc.aplicacao.interfaces.IObservacaoDocumentoFiscal;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Observação de uso livre do contribuinte (grupo obsCont: xCampo/xTexto) da NF-e.
 */
@Entity
@Table(schema = "notafiscal")
public class ObsContribuinteNfe implements Serializable, IObservacaoDocumentoFiscal {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Field name up to 20 characters and text up to 60; longer values fail at the columns.
	 */
	@Column(length = 20)
	private String campo;

	@Column(length = 60)
	private String texto;

	/**
	 * Owning side; the row holds the note's foreign key.
	 */
	@ManyToOne
	private NotaFiscal notaFiscal;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCampo() {
		return campo;
	}

	public void setCampo(String campo) {
		this.campo = campo;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	/**
	 * Copia campo e texto, sem id nem nota.
	 */
	public ObsContribuinteNfe copy() {
		// The copy has a null id and a null note. It is saved as a new row, but only after the
		// caller attaches it to a note.
		ObsContribuinteNfe copy = new ObsContribuinteNfe();
		copy.setCampo(campo);
		copy.setTexto(texto);
		return copy;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Returns 0 before saving, so freshly copied observations all share one hash bucket and
		// compare equal only to themselves.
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
		ObsContribuinteNfe other = (ObsContribuinteNfe) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
