/*
 * Stores up to three discount tiers, each made of a code, a limit date and an amount. The three
 * constructors fill one, two or all three tiers in order. Any tier not passed stays null, as do
 * all nine fields under the no-argument constructor. Getters and setters give direct access to
 * each field without validation.
 */
package br.com.velvonor.remessaRetorno.common;

import br.com.velvonor.remessaRetorno.common.enums.CodigoDescontoEnum;

import java.math.BigDecimal;
import java.util.Date;

public class Desconto {

	/**
	 * First tier; its field and accessors keep the name codioDesconto, while the constructor
	 * parameter is codigoDesconto.
	 */
	private CodigoDescontoEnum codioDesconto;
	private Date dataLimiteDesconto;
	/**
	 * Only the first tier's amount is named as a plain value; the second and third are named as
	 * percentages. All three are BigDecimal, and nothing here scales or checks them.
	 */
	private BigDecimal valorDesconto;

	private CodigoDescontoEnum codigoDesconto2;
	private Date dataLimiteDesconto2;
	private BigDecimal valorPercentualDesconto2;

	private CodigoDescontoEnum codigoDesconto3;
	private Date dataLimiteDesconto3;
	private BigDecimal valorPercentualDesconto3;

	public Desconto() {
	}

	public Desconto(CodigoDescontoEnum codigoDesconto,
			Date dataLimiteDesconto, BigDecimal valorDesconto) {
		this.codioDesconto = codigoDesconto;
		this.dataLimiteDesconto = dataLimiteDesconto;
		this.valorDesconto = valorDesconto;
	}
	
	/**
	 * Fills tiers one and two, and tier three stays null: new Desconto(c1, d1, v1, c2, d2, p2)
	 * leaves getCodigoDesconto3() returning null.
	 */
	public Desconto(CodigoDescontoEnum codigoDesconto,
			Date dataLimiteDesconto, BigDecimal valorDesconto, 
			CodigoDescontoEnum codigoDesconto2,
			Date dataLimiteDesconto2, BigDecimal valorPercentualDesconto2) {
		this.codioDesconto = codigoDesconto;
		this.dataLimiteDesconto = dataLimiteDesconto;
		this.valorDesconto = valorDesconto;
		this.codigoDesconto2 = codigoDesconto2;
		this.dataLimiteDesconto2 = dataLimiteDesconto2;
		this.valorPercentualDesconto2 = valorPercentualDesconto2;
	}

	/**
	 * Tier order follows argument order, so passing the groups in a different order assigns them
	 * to different tiers.
	 */
	public Desconto(CodigoDescontoEnum codigoDesconto,
			Date dataLimiteDesconto, BigDecimal valorDesconto,
			CodigoDescontoEnum codigoDesconto2,
			Date dataLimiteDesconto2, BigDecimal valorPercentualDesconto2, 
			CodigoDescontoEnum codigoDesconto3,
			Date dataLimiteDesconto3, BigDecimal valorPercentualDesconto3) {
		this.codioDesconto = codigoDesconto;
		this.dataLimiteDesconto = dataLimiteDesconto;
		this.valorDesconto = valorDesconto;
		this.codigoDesconto2 = codigoDesconto2;
		this.dataLimiteDesconto2 = dataLimiteDesconto2;
		this.valorPercentualDesconto2 = valorPercentualDesconto2;
		this.codigoDesconto3 = codigoDesconto3;
		this.dataLimiteDesconto3 = dataLimiteDesconto3;
		this.valorPercentualDesconto3 = valorPercentualDesconto3;
	}

	/**
	 * Returns the first tier's code, the one every constructor with arguments sets from its
	 * codigoDesconto parameter.
	 */
	public CodigoDescontoEnum getCodioDesconto() {
		return codioDesconto;
	}

	public void setCodioDesconto(CodigoDescontoEnum codioDesconto) {
		this.codioDesconto = codioDesconto;
	}

	public Date getDataLimiteDesconto() {
		return dataLimiteDesconto;
	}

	public void setDataLimiteDesconto(Date dataLimiteDesconto) {
		this.dataLimiteDesconto = dataLimiteDesconto;
	}

	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public CodigoDescontoEnum getCodigoDesconto2() {
		return codigoDesconto2;
	}

	public void setCodigoDesconto2(CodigoDescontoEnum codigoDesconto2) {
		this.codigoDesconto2 = codigoDesconto2;
	}

	public Date getDataLimiteDesconto2() {
		return dataLimiteDesconto2;
	}

	public void setDataLimiteDesconto2(Date dataLimiteDesconto2) {
		this.dataLimiteDesconto2 = dataLimiteDesconto2;
	}

	public BigDecimal getValorPercentualDesconto2() {
		return valorPercentualDesconto2;
	}

	public void setValorPercentualDesconto2(
			BigDecimal valorPercentualDesconto2) {
		this.valorPercentualDesconto2 = valorPercentualDesconto2;
	}

	public CodigoDescontoEnum getCodigoDesconto3() {
		return codigoDesconto3;
	}

	public void setCodigoDesconto3(CodigoDescontoEnum codigoDesconto3) {
		this.codigoDesconto3 = codigoDesconto3;
	}

	public Date getDataLimiteDesconto3() {
		return dataLimiteDesconto3;
	}

	public void setDataLimiteDesconto3(Date dataLimiteDesconto3) {
		this.dataLimiteDesconto3 = dataLimiteDesconto3;
	}

	public BigDecimal getValorPercentualDesconto3() {
		return valorPercentualDesconto3;
	}

	public void setValorPercentualDesconto3(
			BigDecimal valorPercentualDesconto3) {
		this.valorPercentualDesconto3 = valorPercentualDesconto3;
	}
}
