/*
 * Persists a municipality with its IBGE code and owning Estado, and offers three label formats
 * that fall back to the bare name when no state is set. Equality follows the database id, as in
 * Estado.
 */
package br.com.velvonor.ecf.dominio.modelo.localizacao;

import br.com.velvonor.ecf.aplicacao.cache.AggressiveCache;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IMunicipioDocumentoFiscal;
import br.com.velvonor.emissornfse.shared.IMunicipio;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
@AggressiveCache
public class Municipio implements Serializable, IMunicipio, IMunicipioDocumentoFiscal {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long codigoIbge;

	@ManyToOne
	private Estado estado;

	private String nome;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCodigoIbge() {
		return codigoIbge;
	}

	public void setCodigoIbge(Long codigoIbge) {
		this.codigoIbge = codigoIbge;
	}

	public Estado getEstado() {
		return estado;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * With nome "Curitiba" and an estado named "Paraná" with sigla "PR", the three formats give
	 * "Curitiba - Paraná", "Curitiba - PR" and "PR - Curitiba".
	 */
	public String getMunicipioEstado() {
		return estado == null ? nome : nome + " - " + estado.getNome();
	}

	@Override
	public String getMunicipioSiglaEstado() {
		return estado == null ? nome : nome + " - " + estado.getSigla();
	}

	public String getSiglaEstadoMunicipio() {
		return estado == null ? nome : estado.getSigla() + " - " + nome;
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		// As in Estado, unsaved instances share hash 0, and the hash changes once an id is
		// assigned.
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
		return id != null && id.equals(((Municipio) obj).id);
	}
}
