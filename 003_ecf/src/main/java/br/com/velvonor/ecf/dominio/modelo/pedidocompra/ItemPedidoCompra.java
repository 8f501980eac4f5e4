/*
 * Holds one line of a purchase order: the product reference with its code and description as text,
 * quantity, unit price, discount, unit of measure, position and total. getValorTotalCalculado
 * recomputes the total from quantity, price and discount and writes it into valorTotal.
 * colorSemProduto marks lines with no product for an SWT view.
 */
package br.com.velvonor.ecf.dominio.modelo.pedidocompra;

import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

@Entity
public class ItemPedidoCompra implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String codigoProduto;

	/**
	 * desconto, quantidade and valorUnitario start at zero, so a new item totals 0 without null
	 * checks. Setters can still store null, which the calculation treats as zero or as no
	 * discount.
	 */
	private BigDecimal desconto = BigDecimal.ZERO;

	private String descricaoProduto;

	@ManyToOne
	private PedidoCompra pedidoCompra;

	private Integer posicaoItem;

	@ManyToOne
	private Produto produto;

	private BigDecimal quantidade = BigDecimal.ZERO;

	/**
	 * The message is reported when Bean Validation checks the entity. The setter itself accepts
	 * null.
	 */
	@ManyToOne
	@NotNull(message = "Informe a unidade de medida")
	private UnidadeMedida unidadeMedidaComercial;

	/**
	 * This field changes only through its setter or getValorTotalCalculado. getValorTotal can
	 * therefore lag behind edits to quantity, price or discount until the calculation runs again.
	 */
	private BigDecimal valorTotal;

	private BigDecimal valorUnitario = BigDecimal.ZERO;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCodigoProduto() {
		return codigoProduto;
	}

	public void setCodigoProduto(String codigoProduto) {
		this.codigoProduto = codigoProduto;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	public String getDescricaoProduto() {
		return descricaoProduto;
	}

	public void setDescricaoProduto(String descricaoProduto) {
		this.descricaoProduto = descricaoProduto;
	}

	public PedidoCompra getPedidoCompra() {
		return pedidoCompra;
	}

	public void setPedidoCompra(PedidoCompra pedidoCompra) {
		this.pedidoCompra = pedidoCompra;
	}

	public Integer getPosicaoItem() {
		return posicaoItem;
	}

	public void setPosicaoItem(Integer posicaoItem) {
		this.posicaoItem = posicaoItem;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public UnidadeMedida getUnidadeMedidaComercial() {
		return unidadeMedidaComercial;
	}

	public void setUnidadeMedidaComercial(UnidadeMedida unidadeMedidaComercial) {
		this.unidadeMedidaComercial = unidadeMedidaComercial;
	}

	public BigDecimal getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}

	public BigDecimal getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(BigDecimal valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	/**
	 * Red while the item is not linked to a product, else the default colour.
	 */
	public Color colorSemProduto() {
		// Display.getCurrent() returns null off the SWT UI thread, so calling this there for an
		// item with no product throws NullPointerException.
		return produto == null ? Display.getCurrent().getSystemColor(SWT.COLOR_RED) : null;
	}

	/**
	 * Quantity times unit value, less the discount; stores it as the item's valorTotal.
	 */
	public BigDecimal getValorTotalCalculado() {
		// For example, quantity 3 times price 12.50 gives 37.50, and a discount of 5 leaves 32.50.
		// The discount is an amount, not a percentage, so 1 × 10 − 15 gives −5.
		BigDecimal total = (quantidade == null ? BigDecimal.ZERO : quantidade).multiply(valorUnitario == null ? BigDecimal.ZERO : valorUnitario);
		valorTotal = desconto == null ? total : total.subtract(desconto);
		return valorTotal;
	}
}
