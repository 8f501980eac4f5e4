/*
 * Holds one line of a client's sales history: the document's id and number, its type as free text,
 * its emission time and its gross, discount and net values. No association to a client or document
 * is mapped here, so the links are plain numbers and nothing enforces that they point to existing
 * rows.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class HistoricoVendaCliente implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * TIMESTAMP keeps the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataEmissao;

	private Long idDocumento;

	private Long numeroDocumento;

	private String tipo;

	private BigDecimal valorDesconto;

	/**
	 * Stored as given; the class never computes it from valorVenda and valorDesconto, so a caller
	 * must keep the three consistent, e.g. 100.00 minus 10.00 gives 90.00.
	 */
	private BigDecimal valorLiquidoVenda;

	private BigDecimal valorVenda;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public Long getIdDocumento() {
		return idDocumento;
	}

	public void setIdDocumento(Long idDocumento) {
		this.idDocumento = idDocumento;
	}

	public Long getNumeroDocumento() {
		return numeroDocumento;
	}

	public void setNumeroDocumento(Long numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public BigDecimal getValorLiquidoVenda() {
		return valorLiquidoVenda;
	}

	public void setValorLiquidoVenda(BigDecimal valorLiquidoVenda) {
		this.valorLiquidoVenda = valorLiquidoVenda;
	}

	public BigDecimal getValorVenda() {
		return valorVenda;
	}

	public void setValorVenda(BigDecimal valorVenda) {
		this.valorVenda = valorVenda;
	}
}
