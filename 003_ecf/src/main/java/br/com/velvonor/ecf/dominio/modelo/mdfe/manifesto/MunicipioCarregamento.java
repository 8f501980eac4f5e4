/*
 * JPA entity in the manifesto schema for a loading municipality of a Manifesto, with a position
 * number. Unlike the id-based entities here, equality and hashing use the Municipio. Two rows for
 * the same municipality therefore compare equal even when their ids or sequences differ.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Município de carregamento do manifesto (infMunCarrega), na ordem de sequencia.
 */
@Entity
@Table(schema = "manifesto")
public class MunicipioCarregamento implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(nullable = false)
	private Manifesto manifesto;

	/**
	 * optional = false makes the provider require a Municipio, and equals and hashCode rely on it
	 * as well.
	 */
	@ManyToOne(optional = false)
	private Municipio municipio;

	/**
	 * Position value; nothing in this class assigns or checks it.
	 */
	@Column
	private Long sequencia;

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

	public Municipio getMunicipio() {
		return municipio;
	}

	public void setMunicipio(Municipio municipio) {
		this.municipio = municipio;
	}

	public Long getSequencia() {
		return sequencia;
	}

	public void setSequencia(Long sequencia) {
		this.sequencia = sequencia;
	}

	/**
	 * Iguais quando são do mesmo município, para o município não entrar duas vezes na lista.
	 */
	@Override
	public int hashCode() {
		return (municipio == null) ? 0 : municipio.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		MunicipioCarregamento other = (MunicipioCarregamento) obj;
		// Two instances that both lack a municipality are equal, which matches hashCode returning
		// 0 in that case.
		return municipio == null ? other.municipio == null : municipio.equals(other.municipio);
	}

}
