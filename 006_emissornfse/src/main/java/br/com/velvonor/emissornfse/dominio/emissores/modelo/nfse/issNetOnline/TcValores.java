/*
 * Carries the monetary figures of the service for marshalling, in the sixteen-element order that
 * propOrder fixes. The setters only store what they receive, so no value here is derived from
 * another. The caller must supply BaseCalculo, ValorIss, ValorLiquidoNfse and the rest already
 * worked out and consistent. Every BigDecimal starts null and is omitted while null.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Valores do serviço prestado, retenções e descontos.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcValores", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", propOrder = { "valorServicos", "valorDeducoes", "valorPis", "valorCofins", "valorInss", "valorIr", "valorCsll", "issRetido", "valorIss", "valorIssRetido", "outrasRetencoes", "baseCalculo", "aliquota", "valorLiquidoNfse", "descontoIncondicionado", "descontoCondicionado" })
public class TcValores {

	// JAXB writes a BigDecimal in plain notation and keeps its scale, so 150.5 and 150.50 produce
	// different text. Any rounding has to happen before the setter is called.
	@XmlElement(name = "ValorServicos", required = true)
	protected BigDecimal valorServicos;
	@XmlElement(name = "ValorDeducoes")
	protected BigDecimal valorDeducoes;
	@XmlElement(name = "ValorPis")
	protected BigDecimal valorPis;
	@XmlElement(name = "ValorCofins")
	protected BigDecimal valorCofins;
	@XmlElement(name = "ValorInss")
	protected BigDecimal valorInss;
	@XmlElement(name = "ValorIr")
	protected BigDecimal valorIr;
	@XmlElement(name = "ValorCsll")
	protected BigDecimal valorCsll;
	// IssRetido is a primitive byte, unlike every other field here, so it is always written and is
	// 0 until setIssRetido is called.
	@XmlElement(name = "IssRetido")
	protected byte issRetido;
	@XmlElement(name = "ValorIss")
	protected BigDecimal valorIss;
	@XmlElement(name = "ValorIssRetido")
	protected BigDecimal valorIssRetido;
	@XmlElement(name = "OutrasRetencoes")
	protected BigDecimal outrasRetencoes;
	@XmlElement(name = "BaseCalculo")
	protected BigDecimal baseCalculo;
	// Aliquota is stored exactly as passed; nothing in this class scales it or multiplies it into
	// ValorIss.
	@XmlElement(name = "Aliquota")
	protected BigDecimal aliquota;
	@XmlElement(name = "ValorLiquidoNfse")
	protected BigDecimal valorLiquidoNfse;
	@XmlElement(name = "DescontoIncondicionado")
	protected BigDecimal descontoIncondicionado;
	@XmlElement(name = "DescontoCondicionado")
	protected BigDecimal descontoCondicionado;

	// Each setter replaces the stored reference with its argument, null included, and a null
	// removes that element from the output.
	public void setValorServicos(BigDecimal value) {
		this.valorServicos = value;
	}

	public void setValorDeducoes(BigDecimal value) {
		this.valorDeducoes = value;
	}

	public void setValorPis(BigDecimal value) {
		this.valorPis = value;
	}

	public void setValorCofins(BigDecimal value) {
		this.valorCofins = value;
	}

	public void setValorInss(BigDecimal value) {
		this.valorInss = value;
	}

	public void setValorIr(BigDecimal value) {
		this.valorIr = value;
	}

	public void setValorCsll(BigDecimal value) {
		this.valorCsll = value;
	}

	public void setIssRetido(byte value) {
		this.issRetido = value;
	}

	public void setValorIss(BigDecimal value) {
		this.valorIss = value;
	}

	public void setValorIssRetido(BigDecimal value) {
		this.valorIssRetido = value;
	}

	public void setOutrasRetencoes(BigDecimal value) {
		this.outrasRetencoes = value;
	}

	public void setBaseCalculo(BigDecimal value) {
		this.baseCalculo = value;
	}

	public void setAliquota(BigDecimal value) {
		this.aliquota = value;
	}

	public void setValorLiquidoNfse(BigDecimal value) {
		this.valorLiquidoNfse = value;
	}

	public void setDescontoIncondicionado(BigDecimal value) {
		this.descontoIncondicionado = value;
	}

	public void setDescontoCondicionado(BigDecimal value) {
		this.descontoCondicionado = value;
	}
}
