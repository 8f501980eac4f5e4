/*
 * Holds the nota's ICMSTot totals as thirteen BigDecimal values, one per total, each with a plain
 * getter and setter. Nothing is computed or checked here: valorTotalNota is not derived from the
 * other fields, and every setter stores what it gets, null included.
 */
package br.com.velvonor.importacao.web.model.nfe.common;

import java.math.BigDecimal;

/**
 * Totais da nota (total/ICMSTot).
 */
public class Totais {

	/**
	 * Every field starts null and stays so until its setter runs, so code reading a total must
	 * handle null for a total never filled instead of assuming zero.
	 */
	private BigDecimal valorTotalBcIcms;
	private BigDecimal valorTotalIcms;
	private BigDecimal valorTotalBcIcmsST;
	private BigDecimal valorTotalIcmsST;
	private BigDecimal valorTotalProdutos;
	private BigDecimal valorTotalFrete;
	private BigDecimal valorTotalSeguro;
	private BigDecimal valorTotalDescontos;
	private BigDecimal valorTotalIpi;
	private BigDecimal valorTotalPis;
	private BigDecimal valorTotalCofins;
	private BigDecimal valorTotalOutrasDespesas;
	/**
	 * BigDecimal.equals also compares scale, so 10.0 and 10.00 differ under equals while compareTo
	 * returns 0 for them; totals that may arrive with different scales are compared through
	 * compareTo.
	 */
	private BigDecimal valorTotalNota;

	public BigDecimal getValorTotalBcIcms() {
		return valorTotalBcIcms;
	}

	public void setValorTotalBcIcms(BigDecimal valorTotalBcIcms) {
		this.valorTotalBcIcms = valorTotalBcIcms;
	}

	public BigDecimal getValorTotalIcms() {
		return valorTotalIcms;
	}

	public void setValorTotalIcms(BigDecimal valorTotalIcms) {
		this.valorTotalIcms = valorTotalIcms;
	}

	public BigDecimal getValorTotalBcIcmsST() {
		return valorTotalBcIcmsST;
	}

	public void setValorTotalBcIcmsST(BigDecimal valorTotalBcIcmsST) {
		this.valorTotalBcIcmsST = valorTotalBcIcmsST;
	}

	public BigDecimal getValorTotalIcmsST() {
		return valorTotalIcmsST;
	}

	public void setValorTotalIcmsST(BigDecimal valorTotalIcmsST) {
		this.valorTotalIcmsST = valorTotalIcmsST;
	}

	public BigDecimal getValorTotalProdutos() {
		return valorTotalProdutos;
	}

	public void setValorTotalProdutos(BigDecimal valorTotalProdutos) {
		this.valorTotalProdutos = valorTotalProdutos;
	}

	public BigDecimal getValorTotalFrete() {
		return valorTotalFrete;
	}

	public void setValorTotalFrete(BigDecimal valorTotalFrete) {
		this.valorTotalFrete = valorTotalFrete;
	}

	public BigDecimal getValorTotalSeguro() {
		return valorTotalSeguro;
	}

	public void setValorTotalSeguro(BigDecimal valorTotalSeguro) {
		this.valorTotalSeguro = valorTotalSeguro;
	}

	public BigDecimal getValorTotalDescontos() {
		return valorTotalDescontos;
	}

	public void setValorTotalDescontos(BigDecimal valorTotalDescontos) {
		this.valorTotalDescontos = valorTotalDescontos;
	}

	public BigDecimal getValorTotalIpi() {
		return valorTotalIpi;
	}

	public void setValorTotalIpi(BigDecimal valorTotalIpi) {
		this.valorTotalIpi = valorTotalIpi;
	}

	public BigDecimal getValorTotalPis() {
		return valorTotalPis;
	}

	public void setValorTotalPis(BigDecimal valorTotalPis) {
		this.valorTotalPis = valorTotalPis;
	}

	public BigDecimal getValorTotalCofins() {
		return valorTotalCofins;
	}

	public void setValorTotalCofins(BigDecimal valorTotalCofins) {
		this.valorTotalCofins = valorTotalCofins;
	}

	public BigDecimal getValorTotalOutrasDespesas() {
		return valorTotalOutrasDespesas;
	}

	public void setValorTotalOutrasDespesas(BigDecimal valorTotalOutrasDespesas) {
		this.valorTotalOutrasDespesas = valorTotalOutrasDespesas;
	}

	public BigDecimal getValorTotalNota() {
		return valorTotalNota;
	}

	public void setValorTotalNota(BigDecimal valorTotalNota) {
		this.valorTotalNota = valorTotalNota;
	}
}
