/*
 * JPA entity in the manifesto schema for a transport unit attached to one
 * DocumentoFiscalManifesto. It owns two child lists: its seals and the cargo units it carries.
 * Both lists load eagerly and are saved or deleted along with the unit. getShowLacres renders the
 * seals for display, and equality uses the generated id only.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.TipoUnidadeTransporteEnum;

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
import javax.validation.constraints.NotNull;

/**
 * Unidade de transporte (infUnidTransp) de um documento do manifesto, com seus lacres e unidades de carga.
 */
@Entity
@Table(schema = "manifesto")
public class UnidadeTransporte implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Stored by constant name. When bean validation runs, it rejects a null type with the message
	 * shown.
	 */
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe o tipo da unidade de transporte")
	private TipoUnidadeTransporteEnum tipoUnidadeTransporte;

	/**
	 * The identifier column holds at most 20 characters.
	 */
	@Column(length = 20)
	private String identificacaoUnidadeTransporte;

	/**
	 * Same range as in UnidadeCarga: three integer digits and two decimals, so 999.99 is the
	 * largest value.
	 */
	@Column(precision = 5, scale = 2)
	private BigDecimal quantidadeRateada;

	/**
	 * Owning side of the link to the document. The non-null join column means the document must be
	 * set before insert.
	 */
	@ManyToOne
	@JoinColumn(nullable = false)
	private DocumentoFiscalManifesto documentoFiscalManifesto;

	/**
	 * Seals owned by this unit. orphanRemoval deletes a seal once it leaves the list, and each
	 * seal's unidadeTransporte field must point here.
	 */
	@OneToMany(mappedBy = "unidadeTransporte", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private List<LacresUnidadeTransporte> lacresUnidadeTransporte = Lists.newArrayList();

	/**
	 * Cargo units carried by this unit, under the same cascade and orphan rules. Each
	 * UnidadeCarga's non-null unidadeTransporte must reference this unit.
	 */
	@OneToMany(mappedBy = "unidadeTransporte", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private List<UnidadeCarga> unidadeCarga = Lists.newArrayList();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public TipoUnidadeTransporteEnum getTipoUnidadeTransporte() {
		return tipoUnidadeTransporte;
	}

	public void setTipoUnidadeTransporte(TipoUnidadeTransporteEnum tipoUnidadeTransporte) {
		this.tipoUnidadeTransporte = tipoUnidadeTransporte;
	}

	public String getIdentificacaoUnidadeTransporte() {
		return identificacaoUnidadeTransporte;
	}

	public void setIdentificacaoUnidadeTransporte(String identificacaoUnidadeTransporte) {
		this.identificacaoUnidadeTransporte = identificacaoUnidadeTransporte;
	}

	public BigDecimal getQuantidadeRateada() {
		return quantidadeRateada;
	}

	public void setQuantidadeRateada(BigDecimal quantidadeRateada) {
		this.quantidadeRateada = quantidadeRateada;
	}

	public DocumentoFiscalManifesto getDocumentoFiscalManifesto() {
		return documentoFiscalManifesto;
	}

	public void setDocumentoFiscalManifesto(DocumentoFiscalManifesto documentoFiscalManifesto) {
		this.documentoFiscalManifesto = documentoFiscalManifesto;
	}

	public List<LacresUnidadeTransporte> getLacresUnidadeTransporte() {
		return lacresUnidadeTransporte;
	}

	public void setLacresUnidadeTransporte(List<LacresUnidadeTransporte> lacresUnidadeTransporte) {
		this.lacresUnidadeTransporte = lacresUnidadeTransporte;
	}

	public List<UnidadeCarga> getUnidadeCarga() {
		return unidadeCarga;
	}

	public void setUnidadeCarga(List<UnidadeCarga> unidadeCarga) {
		this.unidadeCarga = unidadeCarga;
	}

	/**
	 * Os números dos lacres separados por vírgula.
	 */
	public String getShowLacres() {
		StringBuilder sb = new StringBuilder();
		// Iterates the field directly, so it needs a non-null list; an empty list yields an empty
		// string.
		for (LacresUnidadeTransporte lacre : lacresUnidadeTransporte) {
			// A separator goes before every number except the first: seals 101 and 102 give "101,
			// 102", and a single seal gives just "101".
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(lacre.getNumeroLacre());
		}
		return sb.toString();
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 31 for an unsaved unit, and based on the id once the database assigns one.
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
		UnidadeTransporte other = (UnidadeTransporte) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
