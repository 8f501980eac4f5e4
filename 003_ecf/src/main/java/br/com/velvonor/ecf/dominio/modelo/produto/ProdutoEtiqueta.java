/*
 * Unpersisted label data for one product. The constructor copies codes, description and prices
 * from the product into its own fields, then derives the instalment value from the term price.
 * After construction, these copies do not follow later changes to the product. Changing
 * numParcelas or valorPrazo leaves valorParcelas unchanged until calcularValores is called again.
 * The print quantity is kept as text and can be reset from the product by
 * atualizarQuantidadeComEstoque.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProdutoEtiqueta implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codigoInterno;

	private String codigoPersonalizado;

	private String descricao;

	private String eanComercial;

	/**
	 * Set to 1 by the product constructor. The no-argument constructor leaves it null, which
	 * calcularValores treats as no split.
	 */
	private Integer numParcelas;

	private Produto produto;

	/**
	 * Kept as a String, not a number; atualizarQuantidadeComEstoque writes whole-number text such
	 * as 3 or 1.
	 */
	private String quantidade;

	private BigDecimal quantidadeMinima;

	private BigDecimal valorCompra;

	private BigDecimal valorMinimo;

	private BigDecimal valorParcelas;

	private BigDecimal valorPrazo;

	private BigDecimal valorSugerido;

	private BigDecimal valorUnitarioComercial;

	private BigDecimal valorUnitarioTributado;

	public String getCodigoInterno() {
		return codigoInterno;
	}

	public void setCodigoInterno(String codigoInterno) {
		this.codigoInterno = codigoInterno;
	}

	public String getCodigoPersonalizado() {
		return codigoPersonalizado;
	}

	public void setCodigoPersonalizado(String codigoPersonalizado) {
		this.codigoPersonalizado = codigoPersonalizado;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getEanComercial() {
		return eanComercial;
	}

	public void setEanComercial(String eanComercial) {
		this.eanComercial = eanComercial;
	}

	public Integer getNumParcelas() {
		return numParcelas;
	}

	public void setNumParcelas(Integer numParcelas) {
		this.numParcelas = numParcelas;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public String getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(String quantidade) {
		this.quantidade = quantidade;
	}

	public BigDecimal getQuantidadeMinima() {
		return quantidadeMinima;
	}

	public void setQuantidadeMinima(BigDecimal quantidadeMinima) {
		this.quantidadeMinima = quantidadeMinima;
	}

	public BigDecimal getValorCompra() {
		return valorCompra;
	}

	public void setValorCompra(BigDecimal valorCompra) {
		this.valorCompra = valorCompra;
	}

	public BigDecimal getValorMinimo() {
		return valorMinimo;
	}

	public void setValorMinimo(BigDecimal valorMinimo) {
		this.valorMinimo = valorMinimo;
	}

	public BigDecimal getValorParcelas() {
		return valorParcelas;
	}

	public void setValorParcelas(BigDecimal valorParcelas) {
		this.valorParcelas = valorParcelas;
	}

	public BigDecimal getValorPrazo() {
		return valorPrazo;
	}

	public void setValorPrazo(BigDecimal valorPrazo) {
		this.valorPrazo = valorPrazo;
	}

	public BigDecimal getValorSugerido() {
		return valorSugerido;
	}

	public void setValorSugerido(BigDecimal valorSugerido) {
		this.valorSugerido = valorSugerido;
	}

	public BigDecimal getValorUnitarioComercial() {
		return valorUnitarioComercial;
	}

	public void setValorUnitarioComercial(BigDecimal valorUnitarioComercial) {
		this.valorUnitarioComercial = valorUnitarioComercial;
	}

	public BigDecimal getValorUnitarioTributado() {
		return valorUnitarioTributado;
	}

	public void setValorUnitarioTributado(BigDecimal valorUnitarioTributado) {
		this.valorUnitarioTributado = valorUnitarioTributado;
	}

	public ProdutoEtiqueta() {
	}

	/**
	 * A label line for the product, printed quantidade times, with the product's codes and prices.
	 */
	public ProdutoEtiqueta(Produto produto, String quantidade) {
		this.produto = produto;
		this.quantidade = quantidade;
		this.numParcelas = 1;
		// With a null product, every copied field stays null, and calcularValores then leaves
		// valorParcelas null as well.
		if (produto != null) {
			this.codigoInterno = produto.getCodigoInterno();
			this.descricao = produto.getDescricao();
			this.eanComercial = produto.getEanComercial();
			this.quantidadeMinima = produto.getQuantidadeMinima();
			this.valorCompra = produto.getValorCompra();
			this.valorMinimo = produto.getValorMinimo();
			this.valorSugerido = produto.getValorSugerido();
			// the term price, or the cash price for a product sold at one price only
			this.valorPrazo = produto.getValorAPrazo() != null ? produto.getValorAPrazo() : produto.getValorUnitarioComercial();
			this.valorUnitarioComercial = produto.getValorUnitarioComercial();
			this.valorUnitarioTributado = produto.getValorUnitarioTributado();
		}
		// Runs last because it needs valorPrazo and numParcelas already in place. With the default
		// single instalment, valorParcelas is valorPrazo rounded to two decimals; for example,
		// 99.999 becomes 100.00.
		calcularValores();
	}

	/**
	 * The value of each instalment of the term price.
	 */
	public void calcularValores() {
		// A null price, a null count or a count of zero or less skips the division, which also
		// avoids dividing by zero. In that case valorParcelas simply takes valorPrazo, which may
		// itself be null.
		if (valorPrazo == null || numParcelas == null || numParcelas <= 0) {
			valorParcelas = valorPrazo;
		} else {
			// Scale 2 with HALF_UP: 100.00 over 3 instalments gives 33.33, and 100.00 over 6 gives
			// 16.67, since 16.666… rounds up.
			valorParcelas = valorPrazo.divide(new BigDecimal(numParcelas), 2, RoundingMode.HALF_UP);
		}
	}

	/**
	 * Prints as many labels as the product has in stock (at least one).
	 */
	public void atualizarQuantidadeComEstoque() {
		// Uses the integer part of quantidadeMinima: 2.7 yields 2. A value of 0.5 truncates to 0
		// and so falls to the fallback branch, as do null and negative values.
		if (produto != null && produto.getQuantidadeMinima() != null && produto.getQuantidadeMinima().intValue() > 0) {
			quantidade = String.valueOf(produto.getQuantidadeMinima().intValue());
		} else {
			// The fallback keeps at least one label, whether there is no product or its quantity
			// is null, zero or negative.
			quantidade = "1";
		}
	}
}
