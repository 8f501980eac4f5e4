/*
 * JPA entity in the manifesto schema for a cargo unit carried inside a UnidadeTransporte, with its
 * type, identifier, apportioned quantity and seals. Saving or removing it cascades to its seals.
 * Equality uses the generated id only, unlike the municipality entities, which compare by
 * Municipio.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.TipoUnidadeCargaEnum;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Unidade de carga (infUnidCarga) de uma unidade de transporte, com seus lacres.
 */
@Entity
@Table(schema = "manifesto")
public class UnidadeCarga implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Stored as the constant's name, so renaming an enum constant breaks rows that already hold
	 * the old name.
	 */
	@Enumerated(EnumType.STRING)
	private TipoUnidadeCargaEnum tipoUnidadeCarga;

	/**
	 * The identifier column holds at most 20 characters.
	 */
	@Column(length = 20)
	private String identificacaoCarga;

	/**
	 * Precision 5 with scale 2 allows at most three integer digits: 999.99 fits, while 1000.00
	 * exceeds the column.
	 */
	@Column(precision = 5, scale = 2)
	private BigDecimal quantidadeRateada;

	/**
	 * Owning side of UnidadeTransporte.unidadeCarga. The join column is non-null, so the parent
	 * must be set before insert.
	 */
	@ManyToOne
	@JoinColumn(nullable = false)
	private UnidadeTransporte unidadeTransporte;

	/**
	 * Loaded eagerly with the unit. orphanRemoval deletes a seal once it is dropped from this
	 * list, and each seal's unidadeCarga field must reference this unit.
	 */
	@OneToMany(mappedBy = "unidadeCarga", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private List<LacresUnidadeCarga> lacreUnidadeCarga = Lists.newArrayList();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public TipoUnidadeCargaEnum getTipoUnidadeCarga() {
		return tipoUnidadeCarga;
	}

	public void setTipoUnidadeCarga(TipoUnidadeCargaEnum tipoUnidadeCarga) {
		this.tipoUnidadeCarga = tipoUnidadeCarga;
	}

	public String getIdentificacaoCarga() {
		return identificacaoCarga;
	}

	public void setIdentificacaoCarga(String identificacaoCarga) {
		this.identificacaoCarga = identificacaoCarga;
	}

	public BigDecimal getQuantidadeRateada() {
		return quantidadeRateada;
	}

	public void setQuantidadeRateada(BigDecimal quantidadeRateada) {
		this.quantidadeRateada = quantidadeRateada;
	}

	public UnidadeTransporte getUnidadeTransporte() {
		return unidadeTransporte;
	}

	public void setUnidadeTransporte(UnidadeTransporte unidadeTransporte) {
		this.unidadeTransporte = unidadeTransporte;
	}

	public List<LacresUnidadeCarga> getLacreUnidadeCarga() {
		return lacreUnidadeCarga;
	}

	public void setLacreUnidadeCarga(List<LacresUnidadeCarga> lacreUnidadeCarga) {
		this.lacreUnidadeCarga = lacreUnidadeCarga;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 31 while unsaved, and based on the id after insert.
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
		UnidadeCarga other = (UnidadeCarga) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
