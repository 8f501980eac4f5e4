/*
 * Maps one installment of a gourmet account payment: its number, due date and value, and
 * implements IParcelaPagamento. No reference to the account or payment is held here.
 */
package br.com.velvonor.ecf.dominio.modelo.contaGourmet;

import br.com.velvonor.ecf.dominio.modelo.movimentacao.IParcelaPagamento;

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
public class ParcelaPagamentoContaGourmet implements Serializable, IParcelaPagamento {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * TIMESTAMP stores the due time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataVencimento;

	/**
	 * A wrapper type, so an installment can be saved without a number; nothing here checks order
	 * or gaps.
	 */
	private Integer numeroParcela;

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

	public Integer getNumeroParcela() {
		return numeroParcela;
	}

	public void setNumeroParcela(Integer numeroParcela) {
		this.numeroParcela = numeroParcela;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
}
