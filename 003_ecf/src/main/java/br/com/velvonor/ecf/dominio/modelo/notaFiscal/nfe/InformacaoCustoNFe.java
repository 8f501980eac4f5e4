/*
 * Holds the cost and profit figures of one note together with the customer's number, name and the
 * related CustoNFe, as a plain mutable holder with no persistence mapping. Every value is stored
 * exactly as passed in, and nothing is computed or checked here. Any relation between the total,
 * cost, gross profit, net profit and percentage must be kept by whoever fills the holder. It can
 * be built empty and filled through setters, or built in one step through the full constructor.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe;

import java.math.BigDecimal;

public class InformacaoCustoNFe {
	
	private String numeroNota;
	private String cnpjClienteNota;
	private String nomeClienteNota;
	private CustoNFe custoNFe;
	private BigDecimal valorTotalNota;
	private BigDecimal lucroBrutoNota;
	private BigDecimal custoTotalNota;
	private BigDecimal percentualCusto;
	private BigDecimal lucroLiquido;
	/**
	 * Only setCustoItens assigns this field, since neither constructor touches it, so it stays
	 * null until that setter is called.
	 */
	private BigDecimal custoItens;
	
	public InformacaoCustoNFe() {
	}
	
	/**
	 * Stores cnpjCliente and nomeCliente in the cnpjClienteNota and nomeClienteNota fields. All
	 * nine values are kept by reference, with no null checks or rounding, and custoItens is left
	 * null.
	 */
	public InformacaoCustoNFe(String numeroNota, String cnpjCliente, String nomeCliente, CustoNFe custoNFe, BigDecimal valorTotalNota, BigDecimal lucroBrutoNota, BigDecimal custoTotalNota, BigDecimal percentualCusto, BigDecimal lucroLiquido) {
		this.numeroNota = numeroNota;
	    this.cnpjClienteNota = cnpjCliente;
	    this.nomeClienteNota = nomeCliente;
	    this.custoNFe = custoNFe;
	    this.valorTotalNota = valorTotalNota;
	    this.lucroBrutoNota = lucroBrutoNota;
	    this.custoTotalNota = custoTotalNota;
	    this.percentualCusto = percentualCusto;
	    this.lucroLiquido = lucroLiquido;
	}
	
	public String getNumeroNota() {
		return numeroNota;
	}
	public void setNumeroNota(String numeroNota) {
		this.numeroNota = numeroNota;
	}
	
	public String getCnpjClienteNota() {
		return cnpjClienteNota;
	}
	public void setCnpjClienteNota(String cnpjClienteNota) {
		this.cnpjClienteNota = cnpjClienteNota;
	}
	
	public String getNomeClienteNota() {
		return nomeClienteNota;
	}
	public void setNomeClienteNota(String nomeClienteNota) {
		this.nomeClienteNota = nomeClienteNota;
	}
	
	public CustoNFe getCustoNFe() {
		return custoNFe;
	}
	public void setCustoNFe(CustoNFe custoNFe) {
		this.custoNFe = custoNFe;
	}
	
	public BigDecimal getValorTotalNota() {
		return valorTotalNota;
	}
	public void setValorTotalNota(BigDecimal valorTotalNota) {
		this.valorTotalNota = valorTotalNota;
	}
	
	public BigDecimal getLucroBrutoNota() {
		return lucroBrutoNota;
	}
	public void setLucroBrutoNota(BigDecimal lucroBrutoNota) {
		this.lucroBrutoNota = lucroBrutoNota;
	}
	
	public BigDecimal getCustoTotalNota() {
		return custoTotalNota;
	}
	public void setCustoTotalNota(BigDecimal custoTotalNota) {
		this.custoTotalNota = custoTotalNota;
	}
	
	public BigDecimal getPercentualCusto() {
		return percentualCusto;
	}
	public void setPercentualCusto(BigDecimal percentualCusto) {
		this.percentualCusto = percentualCusto;
	}
	
	public BigDecimal getLucroLiquido() {
		return lucroLiquido;
	}
	public void setLucroLiquido(BigDecimal lucroLiquido) {
		this.lucroLiquido = lucroLiquido;
	}
	
	public BigDecimal getCustoItens() {
		return custoItens;
	}
	public void setCustoItens(BigDecimal custoItens) {
		this.custoItens = custoItens;
	}
}
