/*
 * Persistent line of a return or exchange: one product or service with quantity, unit, item and
 * total values, a discount and a service fee. Three of the value fields have a separate Prazo
 * twin. The devolucao flag marks the line as a returned product or as one taken in exchange, and
 * the parent splits its list by that flag. Values are stored as set, with no total derived from
 * quantity and unit price. clone makes shallow copies.
 */
package br.com.velvonor.ecf.dominio.modelo.devolucaoProduto;

import br.com.velvonor.ecf.aplicacao.interfaces.IItemVenda;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ItemDevolucaoTroca implements Serializable, IItemVenda, Cloneable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The only numeric field with a default, zero. The others start null.
	 */
	private BigDecimal desconto = BigDecimal.ZERO;

	private String descricaoProduto;

	/**
	 * true places the item in the parent's getItensDevolucao and false in getItensTroca. It
	 * defaults to false, so a new item counts as exchanged until set.
	 */
	private boolean devolucao;

	/**
	 * Owning side of the parent's produtosDevolucao, so it must be set for the item to be linked
	 * to its return when saved.
	 */
	@ManyToOne
	private DevolucaoTrocaProduto devolucaoTrocaProduto;

	/**
	 * A many-to-one to Produto apart from produto, with its own column, so the two can point to
	 * different products.
	 */
	@ManyToOne
	private Produto kitProduto;

	@ManyToOne
	private Produto produto;

	@ManyToOne
	private PromocaoProduto promocaoProduto;

	private BigDecimal quantidade;

	@ManyToOne
	private Servico servico;

	private BigDecimal valorDesconto;

	/**
	 * Each Prazo field is its own column with no link to its twin here, so callers must update
	 * both.
	 */
	private BigDecimal valorDescontoPrazo;

	private BigDecimal valorItem;

	private BigDecimal valorItemPrazo;

	private BigDecimal valorTaxaServico;

	private BigDecimal valorTaxaServicoPrazo;

	private BigDecimal valorTotal;

	private BigDecimal valorUnitario;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public boolean isDevolucao() {
		return devolucao;
	}

	public void setDevolucao(boolean devolucao) {
		this.devolucao = devolucao;
	}

	public DevolucaoTrocaProduto getDevolucaoTrocaProduto() {
		return devolucaoTrocaProduto;
	}

	public void setDevolucaoTrocaProduto(DevolucaoTrocaProduto devolucaoTrocaProduto) {
		this.devolucaoTrocaProduto = devolucaoTrocaProduto;
	}

	public Produto getKitProduto() {
		return kitProduto;
	}

	public void setKitProduto(Produto kitProduto) {
		this.kitProduto = kitProduto;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public PromocaoProduto getPromocaoProduto() {
		return promocaoProduto;
	}

	public void setPromocaoProduto(PromocaoProduto promocaoProduto) {
		this.promocaoProduto = promocaoProduto;
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public Servico getServico() {
		return servico;
	}

	public void setServico(Servico servico) {
		this.servico = servico;
	}

	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public BigDecimal getValorDescontoPrazo() {
		return valorDescontoPrazo;
	}

	public void setValorDescontoPrazo(BigDecimal valorDescontoPrazo) {
		this.valorDescontoPrazo = valorDescontoPrazo;
	}

	public BigDecimal getValorItem() {
		return valorItem;
	}

	public void setValorItem(BigDecimal valorItem) {
		this.valorItem = valorItem;
	}

	public BigDecimal getValorItemPrazo() {
		return valorItemPrazo;
	}

	public void setValorItemPrazo(BigDecimal valorItemPrazo) {
		this.valorItemPrazo = valorItemPrazo;
	}

	public BigDecimal getValorTaxaServico() {
		return valorTaxaServico;
	}

	public void setValorTaxaServico(BigDecimal valorTaxaServico) {
		this.valorTaxaServico = valorTaxaServico;
	}

	public BigDecimal getValorTaxaServicoPrazo() {
		return valorTaxaServicoPrazo;
	}

	public void setValorTaxaServicoPrazo(BigDecimal valorTaxaServicoPrazo) {
		this.valorTaxaServicoPrazo = valorTaxaServicoPrazo;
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

	@Override
	public ItemDevolucaoTroca clone() throws CloneNotSupportedException {
		// Object.clone copies the fields as they are: the copy keeps the same id, parent, product
		// and promotion references, so it maps to the same row until its id is cleared. The
		// BigDecimal values are immutable, so sharing them never lets one copy change the other.
		// Because the class implements Cloneable, super.clone does not throw
		// CloneNotSupportedException here.
		return (ItemDevolucaoTroca) super.clone();
	}
}
