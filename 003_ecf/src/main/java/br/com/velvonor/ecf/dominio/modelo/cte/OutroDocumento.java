/*
 * Persists one other document carried by a CT-e, with its kind, free description, number, issue
 * and expected delivery dates, and value. The kind can sit in either of two fields, the enum
 * tipoDocumentoOrigem or the two-character code tipoDocumento, and nothing here keeps them in
 * step. Each record belongs to a Cte and a company. Equality and hashing depend only on the
 * generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoDocumentoOriginarioCteEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Outro documento (declaração, dutoviário, outros) transportado pelo CT-e. tipoDocumento guarda o código dos registros antigos,
 * anteriores a tipoDocumentoOrigem.
 */
@Entity
@Table(schema = "cte")
public class OutroDocumento implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Stored as the constant's name, so renaming an enum constant leaves existing rows with a name
	 * that no longer maps to it.
	 */
	@Enumerated(EnumType.STRING)
	private TipoDocumentoOriginarioCteEnum tipoDocumentoOrigem;

	/**
	 * Holds at most two characters; the class sets or clears neither this field nor
	 * tipoDocumentoOrigem when the other changes.
	 */
	@Column(length = 2)
	private String tipoDocumento;

	@Column(length = 100)
	private String descricaoOutros;

	/**
	 * A Long rather than text, so any leading zeros in a document number are not kept.
	 */
	@Column
	private Long numero;

	/**
	 * TemporalType.DATE keeps only the calendar day; any time of day on the Date is dropped when
	 * saved.
	 */
	@Temporal(TemporalType.DATE)
	private Date dataEmissao;

	@Temporal(TemporalType.DATE)
	private Date dataPrevistaEntrega;

	/**
	 * Precision 13 and scale 2 leave 11 digits before the decimal point, so the largest storable
	 * value is 99999999999.99.
	 */
	@Column(precision = 13, scale = 2)
	private BigDecimal valor;

	/**
	 * This side holds the foreign key to the owning Cte.
	 */
	@ManyToOne
	private Cte cte;

	/**
	 * Set from EmpresaHelper.getEmpresaLogada() when the object is constructed.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public TipoDocumentoOriginarioCteEnum getTipoDocumentoOrigem() {
		return tipoDocumentoOrigem;
	}

	public void setTipoDocumentoOrigem(TipoDocumentoOriginarioCteEnum tipoDocumentoOrigem) {
		this.tipoDocumentoOrigem = tipoDocumentoOrigem;
	}

	public String getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public String getDescricaoOutros() {
		return descricaoOutros;
	}

	public void setDescricaoOutros(String descricaoOutros) {
		this.descricaoOutros = descricaoOutros;
	}

	public Long getNumero() {
		return numero;
	}

	public void setNumero(Long numero) {
		this.numero = numero;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public Date getDataPrevistaEntrega() {
		return dataPrevistaEntrega;
	}

	public void setDataPrevistaEntrega(Date dataPrevistaEntrega) {
		this.dataPrevistaEntrega = dataPrevistaEntrega;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public Cte getCte() {
		return cte;
	}

	public void setCte(Cte cte) {
		this.cte = cte;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	/**
	 * Hash from id only: unsaved gives 31, id 12 gives 43, so the hash changes at first save.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class before comparing ids.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OutroDocumento other = (OutroDocumento) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
