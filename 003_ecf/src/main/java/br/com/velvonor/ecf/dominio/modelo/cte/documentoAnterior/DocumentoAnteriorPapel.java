/*
 * Persists one earlier paper transport document with its type code, series, subseries, number and
 * issue date, linked to an IdentificacaoDocAnterior. A static helper supplies the descriptions for
 * the type codes, whose keys are the values tipoDocumento is expected to hold. Equality and
 * hashing use the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.documentoAnterior;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Documento de transporte anterior em papel (idDocAntPap).
 */
@Entity
@Table(schema = "cte")
public class DocumentoAnteriorPapel implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Holds a two-character code; the keys from getValores() are the allowed codes, though nothing
	 * here enforces that.
	 */
	@Column(length = 2)
	private String tipoDocumento;

	@Column(length = 3)
	private String serie;

	@Column(length = 2)
	private String subserie;

	/**
	 * Kept as text up to 30 characters, so leading zeros and non-digit characters are stored as
	 * typed.
	 */
	@Column(length = 30)
	private String numeroDocumento;

	/**
	 * DATE mapping keeps only the day and discards any time component.
	 */
	@Temporal(TemporalType.DATE)
	private Date dataEmissao;

	/**
	 * Owning side of the link to IdentificacaoDocAnterior.
	 */
	@ManyToOne
	private IdentificacaoDocAnterior identificacaoDocAnterior;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getSubserie() {
		return subserie;
	}

	public void setSubserie(String subserie) {
		this.subserie = subserie;
	}

	public String getNumeroDocumento() {
		return numeroDocumento;
	}

	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public IdentificacaoDocAnterior getIdentificacaoDocAnterior() {
		return identificacaoDocAnterior;
	}

	public void setIdentificacaoDocAnterior(IdentificacaoDocAnterior identificacaoDocAnterior) {
		this.identificacaoDocAnterior = identificacaoDocAnterior;
	}

	/**
	 * Descrição de cada código de tipo de documento em papel (tpDoc).
	 */
	public static Map<String, String> getValores() {
		// A new LinkedHashMap is built on every call, so callers may change the result without
		// affecting later calls, and iteration follows insertion order.
		Map<String, String> valores = new LinkedHashMap<String, String>();
		// Codes run from "01" to "12" in order and then "99", 13 entries in all.
		valores.put("01", "CTAC - Conhecimento de Transporte Avulso de Cargas");
		valores.put("02", "ACT - Autorização de Carregamento e Transporte");
		valores.put("03", "NF Modelo 7");
		valores.put("04", "NF Modelo 27");
		valores.put("05", "Conhecimento Aéreo Nacional");
		valores.put("06", "CTMC - Conhecimento de Transporte Multimodal de Cargas");
		valores.put("07", "ATRE");
		valores.put("08", "DTA - Despacho de Trânsito Aduaneiro");
		valores.put("09", "Conhecimento Aéreo Internacional");
		valores.put("10", "Conhecimento - Carta de Porte Internacional");
		valores.put("11", "Conhecimento Avulso");
		valores.put("12", "TIF - Transporte Internacional Ferroviário");
		valores.put("99", "Outros");
		// Lookups by code return the description, for example "03" gives "NF Modelo 7"; an unknown
		// code gives null.
		return valores;
	}

	/**
	 * Hash from id only: 31 unsaved, 31 + id once stored.
	 */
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
		DocumentoAnteriorPapel other = (DocumentoAnteriorPapel) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
