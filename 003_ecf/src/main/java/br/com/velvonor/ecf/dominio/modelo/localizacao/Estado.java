/*
 * Persists a state with its name, sigla, IBGE code and country, and exposes it to the
 * fiscal-document and NFS-e modules through IEstado and IEstadoDocumentoFiscal. The sigla checks
 * compare against fixed two-letter codes. Equality follows the database id.
 */
package br.com.velvonor.ecf.dominio.modelo.localizacao;

import br.com.velvonor.emissordoc.aplicacao.interfaces.IEstadoDocumentoFiscal;
import br.com.velvonor.emissornfse.shared.IEstado;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Estado implements Serializable, IEstado, IEstadoDocumentoFiscal {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long codigoIbge;

	/**
	 * This is a stored flag set only through setEspiritoSanto; unlike the sigla checks below, it
	 * is not derived from sigla.
	 */
	private boolean espiritoSanto;

	private String nome;

	@ManyToOne
	private Pais pais;

	private String sigla;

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

	public boolean isEspiritoSanto() {
		return espiritoSanto;
	}

	public void setEspiritoSanto(boolean espiritoSanto) {
		this.espiritoSanto = espiritoSanto;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Pais getPais() {
		return pais;
	}

	public void setPais(Pais pais) {
		this.pais = pais;
	}

	public String getSigla() {
		return sigla;
	}

	public void setSigla(String sigla) {
		this.sigla = sigla;
	}

	public Estado() {
	}

	/**
	 * This constructor leaves codigoIbge null and espiritoSanto false.
	 */
	public Estado(Long id, String nome, String sigla, Pais pais) {
		this.id = id;
		this.nome = nome;
		this.sigla = sigla;
		this.pais = pais;
	}

	/**
	 * Example: nome "Paraná" with sigla "PR" gives "Paraná - PR"; a null part prints as "null".
	 */
	public String getNomeSiglaEstado() {
		return nome + " - " + sigla;
	}

	/**
	 * Putting the constant first in equals makes a null sigla yield false instead of throwing.
	 * Each check is case-sensitive, so "am" does not count as Amazonas.
	 */
	public boolean isAmazonas() {
		return "AM".equals(sigla);
	}

	public boolean isMatoGrosso() {
		return "MT".equals(sigla);
	}

	public boolean isMatoGrossoSul() {
		return "MS".equals(sigla);
	}

	public boolean isMinasGerais() {
		return "MG".equals(sigla);
	}

	public boolean isParana() {
		return "PR".equals(sigla);
	}

	public boolean isRioDeJaneiro() {
		return "RJ".equals(sigla);
	}

	public boolean isRioGrandeSul() {
		return "RS".equals(sigla);
	}

	public boolean isSantaCatarina() {
		return "SC".equals(sigla);
	}

	public boolean isSaoPaulo() {
		return "SP".equals(sigla);
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		// All unsaved instances hash to 0, and the hash changes once an id is set. An unsaved
		// Estado placed in a hash-based set will therefore not be found there after saving.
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
		// Two distinct instances that both have a null id are never equal, and a match also needs
		// the exact same runtime class.
		return id != null && id.equals(((Estado) obj).id);
	}
}
