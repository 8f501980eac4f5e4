/*
 * Stores an origin and destination pair of two-character state codes as a JPA entity in the cte
 * schema, looked up by pair through FiscalIcmsInterestadualRepository. Equality and hashing use
 * only the generated id, so two rows holding the same pair under different ids are not equal.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.modal;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Par de UF de origem e destino de uma prestação interestadual.
 */
@Entity
@Table(schema = "cte")
public class FiscalIcmsInterestadual implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Column length 2 holds one state code; destino has the same limit.
	 */
	@Column(length = 2)
	private String origem;

	@Column(length = 2)
	private String destino;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOrigem() {
		return origem;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
	}

	public String getDestino() {
		return destino;
	}

	public void setDestino(String destino) {
		this.destino = destino;
	}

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
		FiscalIcmsInterestadual other = (FiscalIcmsInterestadual) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
