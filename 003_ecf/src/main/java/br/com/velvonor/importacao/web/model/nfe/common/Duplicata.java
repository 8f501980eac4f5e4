/*
 * One installment of the note's billing, filled by NFeImporter.converterXml from each dup: the
 * nDup number as text, the due date (null when absent or unparsable) and the amount (zero when
 * absent).
 */
package br.com.velvonor.importacao.web.model.nfe.common;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Parcela da cobrança da nota (cobr/dup).
 */
public class Duplicata {

	private String numero;
	private Date dataVencimento;
	private BigDecimal valor;

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
}
