/*
 * Stored list of service names in the cte schema, with no link to a company or a Cte, so every
 * name is shared by all companies. ItemServicoListRepository checks and lists these names, and
 * equality rests on the generated id alone.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Nome de componente de prestação já usado, oferecido na próxima digitação.
 */
@Entity
@Table(schema = "cte")
public class ItemServicoList implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Same 15-character limit as ItemServico.nomeServico.
	 */
	@Column(length = 15)
	private String nomeServico;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNomeServico() {
		return nomeServico;
	}

	public void setNomeServico(String nomeServico) {
		this.nomeServico = nomeServico;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id gives 31; id 2 gives 33.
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
		// Two rows with the same name but different ids are not equal, and nothing here prevents
		// duplicate names.
		ItemServicoList other = (ItemServicoList) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
