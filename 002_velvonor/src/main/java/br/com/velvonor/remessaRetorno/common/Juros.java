/*
 * Holds late-payment interest settings: a code, the date the interest applies from, and an amount,
 * with no validation or computation.
 */
package br.com.velvonor.remessaRetorno.common;

import br.com.velvonor.remessaRetorno.common.enums.CodigoJurosMoraEnum;

import java.math.BigDecimal;
import java.util.Date;

public class Juros {
	
	/**
	 * The field and accessor names use the spelling codioJurosMulta, while the type is
	 * CodigoJurosMoraEnum.
	 */
	private CodigoJurosMoraEnum codioJurosMulta;
	private Date dataJurosMora;
	private BigDecimal valorJuros;
	
	public Juros(){}

	public Juros(CodigoJurosMoraEnum codioJurosMulta, Date dataJurosMora,
			BigDecimal valorJuros) {
		this.codioJurosMulta = codioJurosMulta;
		this.dataJurosMora = dataJurosMora;
		this.valorJuros = valorJuros;
	}

	public CodigoJurosMoraEnum getCodioJurosMulta() {
		return codioJurosMulta;
	}

	public void setCodioJurosMulta(CodigoJurosMoraEnum codioJurosMulta) {
		this.codioJurosMulta = codioJurosMulta;
	}

	public Date getDataJurosMora() {
		return dataJurosMora;
	}

	public void setDataJurosMora(Date dataJurosMora) {
		this.dataJurosMora = dataJurosMora;
	}

	public BigDecimal getValorJuros() {
		return valorJuros;
	}

	public void setValorJuros(BigDecimal valorJuros) {
		this.valorJuros = valorJuros;
	}
}
