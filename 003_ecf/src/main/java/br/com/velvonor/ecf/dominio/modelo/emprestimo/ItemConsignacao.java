/*
 * Persists one line of a Consignacao: the Produto or Servico involved, optional kit and promotion
 * links, quantity, price, discount and service-fee figures, and batch, date and Anvisa fields. It
 * implements IItemVenda, so it can be handed to code that works with sale items, and Cloneable,
 * whose clone gives a field-by-field copy. All values are set from outside; the class computes
 * nothing, so totals such as valorTotal stay whatever the caller last stored.
 */
package br.com.velvonor.ecf.dominio.modelo.emprestimo;

import br.com.velvonor.ecf.aplicacao.interfaces.IItemVenda;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.Table;
import javax.persistence.TemporalType;

@Entity
@Table(schema = "ecf")
public class ItemConsignacao implements Serializable, IItemVenda, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * IDENTITY generation means the database assigns id on insert; before the row is written it is
	 * null, and a clone copies whatever id the source has.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String codigoAgregacao;

	private String codigoProdutoAnvisa;

	/**
	 * Owning side of the link to the parent Consignacao: the value of this field is what the
	 * foreign key column stores.
	 */
	@ManyToOne
	private Consignacao consignacao;

	/**
	 * TIMESTAMP keeps both the date and the time of day; both date fields on this entity share
	 * this mapping.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataFabricacaoProdutoMedicamento;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataValidadeProdutoMedicamento;

	private BigDecimal desconto;

	private String descricaoProduto;

	/**
	 * kitProduto and produto are two separate many-to-one columns to Produto, so an item can point
	 * at a product and, independently, at a kit product.
	 */
	@ManyToOne
	private Produto kitProduto;

	private String motivoInsencaoAnvisa;

	private String numeroLote;

	private BigDecimal precoMaximoConsumidor;

	@ManyToOne
	private Produto produto;

	@ManyToOne
	private PromocaoProduto promocaoProduto;

	/**
	 * Quantities and money values are BigDecimal with no default, so each is null until set, and
	 * arithmetic on an unset one throws NullPointerException.
	 */
	private BigDecimal quantidade;

	private BigDecimal quantidadeLote;

	@ManyToOne
	private Servico servico;

	/**
	 * valorDesconto and valorDescontoPrazo, like the two service-fee fields, are stored side by
	 * side with no code linking them; each pair stays consistent only through whoever sets it.
	 */
	private BigDecimal valorDesconto;

	private BigDecimal valorDescontoPrazo;

	private BigDecimal valorItem;

	private BigDecimal valorTaxaServico;

	private BigDecimal valorTaxaServicoPrazo;

	/**
	 * valorTotal is stored, not computed from quantidade and valorUnitario, so changing either of
	 * those leaves valorTotal unchanged until the caller sets it again.
	 */
	private BigDecimal valorTotal;

	private BigDecimal valorUnitario;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCodigoAgregacao() {
		return codigoAgregacao;
	}

	public void setCodigoAgregacao(String codigoAgregacao) {
		this.codigoAgregacao = codigoAgregacao;
	}

	public String getCodigoProdutoAnvisa() {
		return codigoProdutoAnvisa;
	}

	public void setCodigoProdutoAnvisa(String codigoProdutoAnvisa) {
		this.codigoProdutoAnvisa = codigoProdutoAnvisa;
	}

	public Consignacao getConsignacao() {
		return consignacao;
	}

	public void setConsignacao(Consignacao consignacao) {
		this.consignacao = consignacao;
	}

	public Date getDataFabricacaoProdutoMedicamento() {
		return dataFabricacaoProdutoMedicamento;
	}

	public void setDataFabricacaoProdutoMedicamento(Date dataFabricacaoProdutoMedicamento) {
		this.dataFabricacaoProdutoMedicamento = dataFabricacaoProdutoMedicamento;
	}

	public Date getDataValidadeProdutoMedicamento() {
		return dataValidadeProdutoMedicamento;
	}

	public void setDataValidadeProdutoMedicamento(Date dataValidadeProdutoMedicamento) {
		this.dataValidadeProdutoMedicamento = dataValidadeProdutoMedicamento;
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

	public Produto getKitProduto() {
		return kitProduto;
	}

	public void setKitProduto(Produto kitProduto) {
		this.kitProduto = kitProduto;
	}

	public String getMotivoInsencaoAnvisa() {
		return motivoInsencaoAnvisa;
	}

	public void setMotivoInsencaoAnvisa(String motivoInsencaoAnvisa) {
		this.motivoInsencaoAnvisa = motivoInsencaoAnvisa;
	}

	public String getNumeroLote() {
		return numeroLote;
	}

	public void setNumeroLote(String numeroLote) {
		this.numeroLote = numeroLote;
	}

	public BigDecimal getPrecoMaximoConsumidor() {
		return precoMaximoConsumidor;
	}

	public void setPrecoMaximoConsumidor(BigDecimal precoMaximoConsumidor) {
		this.precoMaximoConsumidor = precoMaximoConsumidor;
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

	public BigDecimal getQuantidadeLote() {
		return quantidadeLote;
	}

	public void setQuantidadeLote(BigDecimal quantidadeLote) {
		this.quantidadeLote = quantidadeLote;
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

	/**
	 * Object.clone gives a shallow copy. BigDecimal and String values are immutable, but the Date
	 * objects and the Produto, Servico, PromocaoProduto and Consignacao references are the same
	 * instances as in the source, and the id is copied too. Because the class implements
	 * Cloneable, Object.clone does not throw the declared CloneNotSupportedException here.
	 */
	@Override
	public ItemConsignacao clone() throws CloneNotSupportedException {
		return (ItemConsignacao) super.clone();
	}
}
