/*
 * Persists the road modal of a CT-e: an 8-character RNTRC and the list of OrdemColetaCte that
 * point to it. The list is only the inverse side of OrdemColetaCte.modalRodo, and no operation
 * cascades, so each order is saved, linked and deleted on its own. Equality and hashing use the
 * generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.modal;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Modal rodoviário do CT-e: o RNTRC do emitente e as ordens de coleta (grupo rodo).
 */
@Entity
@Table(schema = "cte")
public class ModalRodoviario implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(length = 8)
	private String rntrc;

	/**
	 * Without cascade or orphan removal, adding or removing an order here changes nothing in the
	 * database; call setModalRodo on the order and save it instead. The list loads eagerly with
	 * the modal.
	 */
	@OneToMany(mappedBy = "modalRodo", fetch = FetchType.EAGER)
	private List<OrdemColetaCte> ordensColetas = Lists.newArrayList();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRntrc() {
		return rntrc;
	}

	public void setRntrc(String rntrc) {
		this.rntrc = rntrc;
	}

	public List<OrdemColetaCte> getOrdensColetas() {
		return ordensColetas;
	}

	public void setOrdensColetas(List<OrdemColetaCte> ordensColetas) {
		this.ordensColetas = ordensColetas;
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
		ModalRodoviario other = (ModalRodoviario) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
