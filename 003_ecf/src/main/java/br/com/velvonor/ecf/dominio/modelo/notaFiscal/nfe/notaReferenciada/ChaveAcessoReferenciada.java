/*
 * JPA entity in the notafiscal schema that stores one referenced NF-e access key as text, linked
 * many-to-one to the NotaFiscal holding the reference and exposed through
 * IChaveAcessoReferenciada. clone produces an unsaved copy, and equality and hashing follow the
 * generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IChaveAcessoReferenciada;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Chave de acesso de NF-e referenciada (grupo NFref/refNFe).
 */
@Entity
@Table(schema = "notafiscal")
public class ChaveAcessoReferenciada implements Serializable, Cloneable, IChaveAcessoReferenciada {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The column holds at most 44 characters, but the setter checks neither length nor content.
	 */
	@Column(length = 44)
	private String chaveAcesso;

	@ManyToOne
	private NotaFiscal notaFiscal;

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

	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	/**
	 * Cópia com id nulo, ainda ligada à mesma nota (o chamador troca a nota).
	 */
	@Override
	public ChaveAcessoReferenciada clone() throws CloneNotSupportedException {
		// Object.clone copies each field shallowly. Clearing the id afterwards makes the copy an
		// unsaved entity, so equals treats it as distinct from the original, and persisting it
		// inserts a new row.
		ChaveAcessoReferenciada clone = (ChaveAcessoReferenciada) super.clone();
		clone.setId(null);
		return clone;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// While id is null the result is the constant 31, so every unsaved key has the same hash.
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
		ChaveAcessoReferenciada other = (ChaveAcessoReferenciada) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
