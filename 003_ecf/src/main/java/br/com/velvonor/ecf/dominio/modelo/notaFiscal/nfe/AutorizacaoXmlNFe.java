/*
 * JPA entity for one party allowed to fetch an NF-e's XML. It stores either a CNPJ or a CPF,
 * linked to its NotaFiscal. getCpfCnpj picks whichever document is filled. Equality uses only the
 * generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * CNPJ ou CPF autorizado a obter o XML da NF-e (grupo autXML).
 */
@Entity
@Table(schema = "notafiscal")
public class AutorizacaoXmlNFe implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Lengths fit the unformatted documents: 14 characters for a CNPJ and 11 for a CPF.
	 */
	@Column(length = 14)
	private String cnpj;

	@Column(length = 11)
	private String cpf;

	/**
	 * Owning side; this row holds the foreign key to the note.
	 */
	@ManyToOne
	private NotaFiscal notaFiscal;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	/**
	 * O CNPJ quando informado, senão o CPF.
	 */
	public String getCpfCnpj() {
		// For example, cnpj "" with cpf "12345678901" returns the CPF. If both are null, it
		// returns null.
		return cnpj != null && !cnpj.isEmpty() ? cnpj : cpf;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash is 0 until the id is generated, so keep unsaved entries out of hashed collections.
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
		AutorizacaoXmlNFe other = (AutorizacaoXmlNFe) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
