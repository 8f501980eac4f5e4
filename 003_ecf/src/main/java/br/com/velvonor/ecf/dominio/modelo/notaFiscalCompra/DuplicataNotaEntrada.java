/*
 * JPA entity holding a due date, a number, an amount and a paid flag, owned by one
 * NotaFiscalEntrada through that entity's duplicatas list.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class DuplicataNotaEntrada implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataVencimento;

	/**
	 * Owning side of NotaFiscalEntrada.duplicatas, which is mappedBy this field, so this field and
	 * not the parent's list writes the foreign key; left null, the row is saved unlinked.
	 */
	@ManyToOne
	private NotaFiscalEntrada notaFiscalEntrada;

	private String numeroDuplicata;

	/**
	 * Primitive, so a new row starts as false and can never be null.
	 */
	private boolean pago;

	/**
	 * Null until set; nothing here checks its sign or scale.
	 */
	private BigDecimal valor;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public NotaFiscalEntrada getNotaFiscalEntrada() {
		return notaFiscalEntrada;
	}

	public void setNotaFiscalEntrada(NotaFiscalEntrada notaFiscalEntrada) {
		this.notaFiscalEntrada = notaFiscalEntrada;
	}

	public String getNumeroDuplicata() {
		return numeroDuplicata;
	}

	public void setNumeroDuplicata(String numeroDuplicata) {
		this.numeroDuplicata = numeroDuplicata;
	}

	public boolean isPago() {
		return pago;
	}

	public void setPago(boolean pago) {
		this.pago = pago;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
}
