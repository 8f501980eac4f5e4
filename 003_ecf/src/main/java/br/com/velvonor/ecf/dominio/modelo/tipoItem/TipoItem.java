/*
 * JPA entity for an item type code with a description, carrying the AggressiveCache annotation.
 * Equality and hashing go by database id.
 */
package br.com.velvonor.ecf.dominio.modelo.tipoItem;

import br.com.velvonor.ecf.aplicacao.cache.AggressiveCache;
import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
@AggressiveCache
public class TipoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String codigo;

	private String descricao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Joins code and description with " - "; a null part appears as "null".
	 */
	public String getCodDesc() {
		return codigo + " - " + descricao;
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		// An unsaved instance hashes to 0 and changes its hash once an id is assigned, so it
		// should be put in hash-based collections only after it is saved.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Unsaved instances equal only themselves, since a null id returns false.
		return id != null && id.equals(((TipoItem) obj).id);
	}
}
