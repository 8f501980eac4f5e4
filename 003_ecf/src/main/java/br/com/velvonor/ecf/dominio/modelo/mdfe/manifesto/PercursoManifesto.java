/*
 * Persists one state crossed on a manifesto's route. Each row is linked to its Manifesto by a
 * required foreign key and carries a sequence number and a start timestamp. equals and hashCode
 * depend only on the crossed Estado, so the id, sequence, manifesto and date never affect
 * comparisons or hashing.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

@Entity
@Table(schema = "manifesto")
public class PercursoManifesto implements Serializable, Cloneable {

	private static final long serialVersionUID = -2923669925482278783L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * A nullable column with no validation, and nothing in this class assigns it, so callers
	 * decide the order of route steps.
	 */
	@Column
	private Long sequencia;

	@ManyToOne
	@JoinColumn(nullable = false)
	private Manifesto manifesto;

	@OneToOne
	@JoinColumn(nullable = false)
	@NotNull(message = "Informe o estado percorrido")
	private Estado estadoPercorrido;

	/**
	 * Stored as a timestamp, so both the date and the time of day are kept.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataInicialViagem;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Manifesto getManifesto() {
		return manifesto;
	}

	public void setManifesto(Manifesto manifesto) {
		this.manifesto = manifesto;
	}

	public Date getDataInicialViagem() {
		return dataInicialViagem;
	}

	public void setDataInicialViagem(Date dataInicialViagem) {
		this.dataInicialViagem = dataInicialViagem;
	}

	public Estado getEstadoPercorrido() {
		return estadoPercorrido;
	}

	public void setEstadoPercorrido(Estado estadoPercorrido) {
		this.estadoPercorrido = estadoPercorrido;
	}

	public Long getSequencia() {
		return sequencia;
	}

	public void setSequencia(Long sequencia) {
		this.sequencia = sequencia;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Two steps of the same manifesto that name equal Estado objects are equal here, so a Set
		// would keep only one of them. A null state hashes to 31, and the result otherwise depends
		// on Estado's own equals and hashCode.
		result = prime * result + ((estadoPercorrido == null) ? 0 : estadoPercorrido.hashCode());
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
		PercursoManifesto other = (PercursoManifesto) obj;
		if (estadoPercorrido == null) {
			if (other.estadoPercorrido != null)
				return false;
		} else if (!estadoPercorrido.equals(other.estadoPercorrido))
			return false;
		return true;
	}
}
