/*
 * Maps an NCM row as a JPA entity: an up-to-8-character number, a description, an optional parent
 * row, an exception suffix, a rate, a validity start date and a version string. Number plus
 * exception is unique, so one number can appear once per exception. Equality and hashing rely only
 * on the generated id, and the display helpers build labels from the number, description and
 * exception.
 */
package br.com.velvonor.ecf.dominio.modelo.ncm;

import br.com.velvonor.ecf.aplicacao.cache.AggressiveCache;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;

@Entity
@Indexes({
	@Index(name = "idx_ncm", columnNames = {"numero", "descricao"}),
	@Index(name = "ncm_excecao_idxunique", columnNames = {"numero", "excecao"}, unique = true),
	@Index(name = "idx_ncm_numero", columnNames = {"numero"}) })
@AggressiveCache
public class NCM implements Serializable {

	private static final long serialVersionUID = -1104936445959071197L;

	@Id 
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(length = 8, nullable = false)
	private String numero;
	
	@Lob
	@Column(nullable = false)
	private String descricao;

	@ManyToOne
	private NCM pai;
	
	// Defaults to "" both in Java and in the column definition, which keeps the column non-null
	// and makes the unique index apply to rows without an exception.
	@Column(nullable = false, columnDefinition = "VARCHAR default ''")
	private String excecao = "";
	
	// Precision 7 with scale 4 leaves three integer digits, so the largest storable rate is
	// 999.9999.
	@Column(scale=4, precision=7)
	private BigDecimal aliquota;
	
	@Temporal(value = TemporalType.DATE)
	@NotNull(message="Informe a data de Vigência Incial")
	private Date dataVigencia;
	
	@Column
	private String versao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public NCM getPai() {
		return pai;
	}

	public void setPai(NCM pai) {
		this.pai = pai;
	}

	public String getExcecao() {
		return excecao;
	}

	public void setExcecao(String excecao) {
		this.excecao = excecao;
	}

	public BigDecimal getAliquota() {
		return aliquota;
	}

	public void setAliquota(BigDecimal aliquota) {
		this.aliquota = aliquota;
	}

	public Date getDataVigencia() {
		return dataVigencia;
	}

	public void setDataVigencia(Date dataVigencia) {
		this.dataVigencia = dataVigencia;
	}
	
	// Decides only from length: "8471" gives true, while a full eight-character number such as
	// "84713012" gives false. A null number throws NullPointerException.
	public boolean hasChildren() {
		if(numero.length() < 8) {
			return true;
		}
		
		return false;
	}

	// Uses only the id, so every unsaved instance with a null id hashes to 31 (31 * 1 + 0), and
	// the hash changes once the identity id is assigned.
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
		NCM other = (NCM) obj;
		// Two instances that both have a null id compare equal, so unsaved rows are
		// indistinguishable in sets and maps.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return new StringBuilder("NCM [id=").append(id).append(", numero=").append(numero).append(", descricao=").append(descricao).append("]").toString();
	}
	
	public String getCodigoDescricao() {
		// Produces "number - description"; a null description makes concat throw
		// NullPointerException.
		return getNumero().concat(" - ").concat(getDescricao());
	}
	
	public String getNumeroExcecao() {
		// With number "01012100" and exception "01" this yields "01012100 - 01"; a null or empty
		// exception yields just the number.
		return getNumero().concat((getExcecao() != null && !getExcecao().equals("")) ? " - ".concat(getExcecao()) : "");
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

}
