/*
 * Holds the date and amount credited to one payee, set once by the constructor with no setters;
 * neither value is checked, so either may be null.
 */
package br.com.velvonor.pagamentos.common;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Data e valor do crédito ao favorecido.
 */
public class Credito {

	private Date dataPagamento;
	private BigDecimal valorPagamento;

	public Credito(Date dataPagamento, BigDecimal valorPagamento) {
		this.dataPagamento = dataPagamento;
		this.valorPagamento = valorPagamento;
	}

	public Date getDataPagamento() {
		return dataPagamento;
	}

	public BigDecimal getValorPagamento() {
		return valorPagamento;
	}

}
