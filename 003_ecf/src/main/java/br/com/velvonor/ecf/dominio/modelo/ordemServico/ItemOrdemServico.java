/*
 * Persists one line of an OrdemServico. A line is treated as a service when servico is set and as
 * a product otherwise, and it can carry kit, promotion, lot and medicine-tracking data beside
 * quantity and money values. It implements IItemVenda so code written for sale items can read it.
 * Several of that interface's members (total, service tax, prazo discount) store nothing here:
 * their getters return null and their setters discard the value. Identity rests on the database id
 * alone.
 */
package br.com.velvonor.ecf.dominio.modelo.ordemServico;

import br.com.velvonor.ecf.aplicacao.annotations.ItemOrdemServicoQuantidade;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemVenda;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@ItemOrdemServicoQuantidade
public class ItemOrdemServico implements Serializable, Cloneable, IItemVenda {

	private static final long serialVersionUID = 1L;

	/**
	 * With IDENTITY the database assigns the id on insert, so the field stays null until the row
	 * is written; equals and hashCode depend on this.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private Produto produto;

	@ManyToOne
	private Produto kitProduto;

	/**
	 * A non-null servico is what makes isServico true; produto is not consulted for that test.
	 */
	@ManyToOne
	private Servico servico;

	/**
	 * Precision 10 with scale 4 leaves 6 integer digits, so 999999.9999 is the largest quantity
	 * the column holds.
	 */
	@Column(precision = 10, scale = 4)
	private BigDecimal quantidade;

	@ManyToOne
	private OrdemServico ordemServico;

	/**
	 * Unlike the fields below, valorItem starts null in Java, so getValorUnitario returns null
	 * until it is set. When the schema is generated, the columnDefinition text becomes the column
	 * type.
	 */
	@Column(precision = 12, scale = 2, columnDefinition = "NUMERIC(14,2) default 0.00")
	private BigDecimal valorItem;

	/**
	 * Starting at ZERO in Java matches the 0.00 database default, so a new unsaved item can be
	 * summed without null checks.
	 */
	@Column(precision = 14, scale = 2, columnDefinition = "NUMERIC(14,2) default 0.00")
	private BigDecimal desconto = BigDecimal.ZERO;

	@Column(precision = 14, scale = 2, columnDefinition = "NUMERIC(14,2) default 0.00")
	private BigDecimal acrescimo = BigDecimal.ZERO;

	@Column(precision = 14, scale = 2, columnDefinition = "NUMERIC(14,2) default 0.00")
	private BigDecimal acrescimoTotal = BigDecimal.ZERO;

	@Column(precision = 14, scale = 2, columnDefinition = "NUMERIC(14,2) default 0.00")
	private BigDecimal valorTotalLiquido = BigDecimal.ZERO;

	@ManyToOne
	private Funcionario responsavel;

	/**
	 * The description is required and may not be empty, and it is stored as a large object capped
	 * at 5000 characters by validation.
	 */
	@Lob
	@NotEmpty(message = "Informe a descrição do item")
	@NotNull(message = "Informe a descrição do item")
	@Length(max = 5000, message = "Tamanho máximo da descrição é de 5000 caracteres")
	private String descricaoItem;

	/**
	 * With cascade ALL, saving, merging or deleting this item does the same to its VendasOrigem.
	 * ItemOrdemServicoRepository finds items through this link.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	private VendasOrigem faturaItem;

	@ManyToOne
	private PromocaoProduto promocaoProduto;

	@Column(length = 20)
	@Length(max = 20, message = "O numero do lote não pode ultrapassar 20 caracteres")
	private String numeroLote;

	/**
	 * quantidadeLote uses scale 3, unlike quantidade, which uses scale 4.
	 */
	@Column(precision = 13, scale = 3)
	private BigDecimal quantidadeLote;

	@Column(length = 20)
	@Length(max = 20, message = "O codigo de agregacao não pode ultrapassar 20 caracteres")
	private String codigoAgregacao;

	/**
	 * TemporalType.DATE keeps only the calendar date, so any time of day on the Date is dropped
	 * when it is stored.
	 */
	@Temporal(TemporalType.DATE)
	private Date dataFabricacaoProdutoMedicamento;

	@Temporal(TemporalType.DATE)
	private Date dataValidadeProdutoMedicamento;

	@Column(length = 13)
	private String codigoProdutoAnvisa; // registro anvisa

	@Column(precision = 13, scale = 2)
	private BigDecimal precoMaximoConsumidor; // PMC

	@Column(length = 255)
	@Length(max = 255, message = "O motivo deve conter no máximo 255 caracteres")
	private String motivoInsencaoAnvisa;

	/**
	 * The Java initializer and the column default agree on false, so rows written without this
	 * field read back as not printing the value.
	 */
	@Column(columnDefinition = "boolean default false")
	private boolean imprimirValor = false;

	@Column
	private Integer posicaoItem;

	public Integer getPosicaoItem() {
		return posicaoItem;
	}

	public void setPosicaoItem(Integer posicaoItem) {
		this.posicaoItem = posicaoItem;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	@Override
	public BigDecimal getQuantidade() {
		return quantidade;
	}

	@Override
	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public BigDecimal getValorItem() {
		return valorItem;
	}

	public void setValorItem(BigDecimal valorItem) {
		this.valorItem = valorItem;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	public OrdemServico getOrdemServico() {
		return ordemServico;
	}

	public void setOrdemServico(OrdemServico ordemServico) {
		this.ordemServico = ordemServico;
	}

	@Override
	public Servico getServico() {
		return servico;
	}

	public void setServico(Servico servico) {
		this.servico = servico;
	}

	/**
	 * The result is true exactly when servico is non-null.
	 */
	public boolean isServico() {
		if (servico != null)
			return true;
		return false;
	}

	/**
	 * This is only the negation of isServico, so a line with neither produto nor servico set still
	 * counts as a product.
	 */
	public boolean isProduto() {
		return !isServico();
	}

	public Funcionario getResponsavel() {
		return responsavel;
	}

	public void setResponsavel(Funcionario responsavel) {
		this.responsavel = responsavel;
	}

	public BigDecimal getValorTotalLiquido() {
		return valorTotalLiquido;
	}

	public void setValorTotalLiquido(BigDecimal valorTotalLiquido) {
		this.valorTotalLiquido = valorTotalLiquido;
	}

	public String getDescricaoItem() {
		return descricaoItem;
	}

	public void setDescricaoItem(String descricaoItem) {
		this.descricaoItem = descricaoItem;
	}

	public VendasOrigem getFaturaItem() {
		return faturaItem;
	}

	public void setFaturaItem(VendasOrigem faturaItem) {
		this.faturaItem = faturaItem;
	}

	public void setKitProduto(Produto kitProduto) {
		this.kitProduto = kitProduto;
	}

	@Override
	public Produto getKitProduto() {
		return kitProduto;
	}

	/**
	 * Both conditions are needed: a non-null kitProduto whose own isKitProduto flag is false gives
	 * false here.
	 */
	public boolean isKitProduto() {
		if (kitProduto != null && kitProduto.isKitProduto())
			return true;
		else
			return false;
	}

	/**
	 * Only id feeds the hash. A null id gives 31, and id 5 gives 31 * 1 + 5 = 36. Because the id
	 * is filled on insert, the hash of an item changes when it is saved, so a hash-based
	 * collection built before saving will not find it afterwards.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * The class must match exactly, so a proxy subclass is never equal to a plain instance. Two
	 * unsaved items (both ids null) are equal only if they are the same object.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass()) 
			return false;
		ItemOrdemServico other = (ItemOrdemServico) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		// Distinct instances are equal only when both carry the same non-null id.
		return id != null;
	}

	@Override
	public PromocaoProduto getPromocaoProduto() {
		return promocaoProduto;
	}

	@Override
	public void setPromocaoProduto(PromocaoProduto promocao) {
		this.promocaoProduto = promocao;
	}

	/**
	 * Maps the interface's unit price onto valorItem, and the discount accessors below onto
	 * desconto, so both views share one stored value.
	 */
	@Override
	public BigDecimal getValorUnitario() {
		return getValorItem();
	}

	@Override
	public BigDecimal getValorDesconto() {
		return getDesconto();
	}

	@Override
	public void setValorDesconto(BigDecimal valor) {
		setDesconto(valor);
	}

	/**
	 * No prazo discount is stored: the getter always returns null and the setter ignores its
	 * argument.
	 */
	@Override
	public BigDecimal getValorDescontoPrazo() {
		return null;
	}
	
	@Override
	public void setValorDescontoPrazo(BigDecimal valor) {
	}

	public BigDecimal getAcrescimo() {
		return acrescimo;
	}

	public void setAcrescimo(BigDecimal acrescimo) {
		this.acrescimo = acrescimo;
	}

	public BigDecimal getAcrescimoTotal() {
		return acrescimoTotal;
	}

	public void setAcrescimoTotal(BigDecimal acrescimoTotal) {
		this.acrescimoTotal = acrescimoTotal;
	}

	public boolean isImprimirValor() {
		return imprimirValor;
	}

	public void setImprimirValor(boolean imprimirValor) {
		this.imprimirValor = imprimirValor;
	}

	/**
	 * Null fields show as the text null, for example "null, Troca, 1.0000, null" for a new item.
	 */
	@Override
	public String toString() {
		return this.id + ", " + this.descricaoItem + ", " + this.quantidade + ", " + this.valorItem;
	}

	/**
	 * Service tax is not stored on this entity: the setters do nothing and the getters return
	 * null, so IItemVenda callers must treat null as absent.
	 */
	@Override
	public void setValorTaxaServico(BigDecimal valorTaxa) {
	}

	@Override
	public BigDecimal getValorTaxaServico() {
		return null;
	}

	/**
	 * getValorTotal is always null here. The stored net total lives in valorTotalLiquido and is
	 * reached only through its own accessors.
	 */
	@Override
	public void setValorTotal(BigDecimal valorTotal) {
	}

	@Override
	public BigDecimal getValorTotal() {
		return null;
	}

	@Override
	public BigDecimal getValorTaxaServicoPrazo() {
		return null;
	}
	@Override
	public void setValorTaxaServicoPrazo(BigDecimal valorTaxa) {
	}

	/**
	 * Object.clone makes a shallow copy. The copy keeps the same id, and so equals the original,
	 * and it shares the Produto, Servico and VendasOrigem objects with it.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getNumeroLote() {
		return numeroLote;
	}

	public void setNumeroLote(String numeroLote) {
		this.numeroLote = numeroLote;
	}

	public BigDecimal getQuantidadeLote() {
		return quantidadeLote;
	}

	public void setQuantidadeLote(BigDecimal quantidadeLote) {
		this.quantidadeLote = quantidadeLote;
	}

	public String getCodigoAgregacao() {
		return codigoAgregacao;
	}

	public void setCodigoAgregacao(String codigoAgregacao) {
		this.codigoAgregacao = codigoAgregacao;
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

	public String getCodigoProdutoAnvisa() {
		return codigoProdutoAnvisa;
	}

	public void setCodigoProdutoAnvisa(String codigoProdutoAnvisa) {
		this.codigoProdutoAnvisa = codigoProdutoAnvisa;
	}

	public BigDecimal getPrecoMaximoConsumidor() {
		return precoMaximoConsumidor;
	}

	public void setPrecoMaximoConsumidor(BigDecimal precoMaximoConsumidor) {
		this.precoMaximoConsumidor = precoMaximoConsumidor;
	}

	public String getMotivoInsencaoAnvisa() {
		return motivoInsencaoAnvisa;
	}

	public void setMotivoInsencaoAnvisa(String motivoInsencaoAnvisa) {
		this.motivoInsencaoAnvisa = motivoInsencaoAnvisa;
	}
	
}
