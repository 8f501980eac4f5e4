/*
 * JPA entity in the notafiscal schema that records one payment against a DuplicataNota: the
 * payment date, the amount received, the discount, the interest and the change given, plus an
 * active flag and an embedded Log. The link to DuplicataNota is many-to-one, so several of these
 * rows can point at the same duplicata. Money fields start at zero rather than null, so a new
 * instance can take part in BigDecimal arithmetic straight away. Equality and hashing rest on the
 * database id.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata;

import br.com.velvonor.ecf.dominio.compartilhado.Log;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Baixa (pagamento total ou parcial) de uma duplicata da NF-e; um estorno a marca como inativa.
 */
@Entity
@Table(schema = "notafiscal")
public class DuplicataPagaNota implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database fills the id on insert (identity column), so it stays null until the entity is
	 * persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private DuplicataNota duplicata;

	/**
	 * Stored as a SQL DATE, so any time of day in the Date is not kept.
	 */
	@Temporal(TemporalType.DATE)
	private Date dataPagamento;

	/**
	 * Precision 13 with scale 2 allows eleven digits before the decimal point and two after, so
	 * the largest value is 99999999999.99; the same limits apply to the three amount fields below.
	 */
	@Column(precision = 13, scale = 2)
	private BigDecimal valorRecebido = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorDesconto = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorJuros = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal troco = BigDecimal.ZERO;

	/**
	 * Defaults to true both on a new object and in the column definition, so rows inserted without
	 * this column also start active.
	 */
	@Column(columnDefinition = "boolean default true")
	private boolean ativo = true;

	/**
	 * Created up front so getLog() returns an object on a new entity; an embedded object's columns
	 * live in this entity's own table.
	 */
	@Embedded
	private Log log = new Log();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public DuplicataNota getDuplicata() {
		return duplicata;
	}

	public void setDuplicata(DuplicataNota duplicata) {
		this.duplicata = duplicata;
	}

	public Date getDataPagamento() {
		return dataPagamento;
	}

	public void setDataPagamento(Date dataPagamento) {
		this.dataPagamento = dataPagamento;
	}

	public BigDecimal getValorRecebido() {
		return valorRecebido;
	}

	public void setValorRecebido(BigDecimal valorRecebido) {
		this.valorRecebido = valorRecebido;
	}

	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public BigDecimal getValorJuros() {
		return valorJuros;
	}

	public void setValorJuros(BigDecimal valorJuros) {
		this.valorJuros = valorJuros;
	}

	public BigDecimal getTroco() {
		return troco;
	}

	public void setTroco(BigDecimal troco) {
		this.troco = troco;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	/**
	 * The hash depends only on id: it is 31 while id is null and 31 + id.hashCode() afterwards, so
	 * id 5 gives 36.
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
		// Uses an exact class comparison, so an instance of a subclass is never equal to one of
		// this class, even with the same id.
		if (getClass() != obj.getClass())
			return false;
		DuplicataPagaNota other = (DuplicataPagaNota) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
