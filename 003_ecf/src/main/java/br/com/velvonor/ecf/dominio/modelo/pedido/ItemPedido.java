/*
 * Persists one line of a Pedido with its product or kit, quantity, cash and deferred unit prices
 * and discounts, interest, surcharge, and lot and medicine tracking data. calcularTotalItem picks
 * the cash or deferred price and discount pair, multiplies the price by the quantity, subtracts
 * the discount, recomputes acrescimo from juros and adds it, then rounds to two places. Through
 * IItemVenda the item exposes its price and discount under generic names, while the
 * service-related calls return null or do nothing. Two items are equal only when both have
 * non-null, equal ids and equal pedidos, so an unsaved item equals only itself.
 */
package br.com.velvonor.ecf.dominio.modelo.pedido;

import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemVenda;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.validator.constraints.Length;

@Entity
public class ItemPedido implements Serializable, Cloneable, IItemVenda {

  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @ManyToOne
  private Produto produto;

  @ManyToOne
  private Produto kitProduto;

  /**
   * Precision 10 with scale 4 allows up to six integer digits and four decimal places, so
   * fractional quantities are kept.
   */
  @Column(precision = 10, scale = 4)
  private BigDecimal quantidade;

  /**
   * Left out of JSON output. calcularTotalItem() with no argument reads isVendaAPrazo from this
   * order, so it must be set before that call.
   */
  @ManyToOne
  @JsonIgnore
  private Pedido pedido;

  @Column()
  private String descricaoProduto;

  /**
   * Cash unit price, returned by getValorUnitario. It is the only monetary column here declared
   * not null.
   */
  @Column(nullable = false, precision = 21, scale = 10)
  private BigDecimal valorItem;

  /**
   * Deferred unit price. It defaults to zero both in Java and in the column, so getValorPrazo
   * falls back to the product's price only when the value was explicitly set to null.
   */
  @Column(precision = 14, scale = 2, columnDefinition = "Numeric(14,2) default 0.00")
  private BigDecimal valorPrazo = BigDecimal.ZERO;

  @Column()
  private Integer posicaoItem;

  /**
   * Cash discount for the whole line. calcularTotalItem subtracts it once from quantity times
   * price, not once per unit.
   */
  @Column(precision = 14, scale = 2, columnDefinition = "NUMERIC(14,2) default 0.00")
  private BigDecimal desconto = BigDecimal.ZERO;

  /**
   * Discount that calcularTotalItem uses instead of desconto when the sale is deferred.
   */
  @Column(precision = 14, scale = 2, columnDefinition = "NUMERIC(14,2) default 0.00")
  private BigDecimal descontoPrazo = BigDecimal.ZERO;

  @ManyToOne
  private PromocaoProduto promocaoProduto;

  @ManyToOne
  private Marca marca;

  @OneToOne
  private ControleValidadeProduto controleValidade;

  /**
   * Only a positive value feeds getAcrescimosCalculado; zero and negative values add nothing.
   */
  @Column(scale = 2, precision = 14, columnDefinition = "Numeric(14,2) default 0.00")
  private BigDecimal juros = BigDecimal.ZERO;

  /**
   * Every persistence operation on the item cascades to this VendasOrigem, and the field is left
   * out of JSON. ItemPedidoRepository finds an item through it.
   */
  @OneToOne(cascade = CascadeType.ALL)
  @JsonIgnore
  private VendasOrigem faturaItem;

  /**
   * calcularTotalItem overwrites this on every call, so a value set through the setter does not
   * survive that call.
   */
  @Column(scale = 2, precision = 14)
  private BigDecimal acrescimo = BigDecimal.ZERO;

  /**
   * Stored exactly as set; calcularTotalItem returns a total but never writes it here.
   */
  @Column(precision = 14, scale = 4)
  private BigDecimal valorTotal = BigDecimal.ZERO;

  @Column()
  private Long idProVendas;

  @ManyToOne
  private CFOP natureza;

  /**
   * The 20-character limit is enforced by the column and also by bean validation with the message
   * shown.
   */
  @Column(length = 20)
  @Length(max = 20, message = "O numero do lote não pode ultrapassar 20 caracteres")
  private String numeroLote;

  @Column(precision = 13, scale = 3)
  private BigDecimal quantidadeLote;

  @Column(length = 20)
  @Length(max = 20, message = "O codigo de agregacao não pode ultrapassar 20 caracteres")
  private String codigoAgregacao;

  @Temporal(TemporalType.DATE)
  private Date dataFabricacaoProdutoMedicamento;

  @Temporal(TemporalType.DATE)
  private Date dataValidadeProdutoMedicamento;

  @Column(length = 13)
  private String codigoProdutoAnvisa;

  @Column(precision = 13, scale = 2)
  private BigDecimal precoMaximoConsumidor;

  @Column(length = 255)
  @Length(max = 255, message = "O motivo deve conter no máximo 255 caracteres")
  private String motivoInsencaoAnvisa;

  /**
   * Date-only column, kept apart from dataValidadeProdutoMedicamento and from controleValidade.
   */
  @Temporal(TemporalType.DATE)
  private Date dataValidade;

  @Column(length = 12)
  private String loteItem;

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

  public String getDescricaoProduto() {
    return descricaoProduto;
  }

  public void setDescricaoProduto(String descricaoProduto) {
    this.descricaoProduto = descricaoProduto;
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

  public Pedido getPedido() {
    return pedido;
  }

  public void setPedido(Pedido pedido) {
    this.pedido = pedido;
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

  /**
   * True whenever produto is null, even though getServico always returns null.
   */
  public boolean isServico() {
    return !isProduto();
  }

  public Integer getPosicaoItem() {
    return posicaoItem;
  }

  public void setPosicaoItem(Integer posicaoItem) {
    this.posicaoItem = posicaoItem;
  }

  /**
   * Looks only at produto; an item with just a kitProduto counts as a service.
   */
  public boolean isProduto() {
    if (produto != null) {
      return true;
    }
    return false;
  }

  public BigDecimal getAcrescimo() {
    return acrescimo;
  }

  public void setAcrescimo(BigDecimal acrescimo) {
    this.acrescimo = acrescimo;
  }

  @Override
  public BigDecimal getValorTotal() {
    return valorTotal;
  }

  @Override
  public void setValorTotal(BigDecimal valorTotal) {
    this.valorTotal = valorTotal;
  }

  public CFOP getNatureza() {
    return natureza;
  }

  public void setNatureza(CFOP natureza) {
    this.natureza = natureza;
  }

  /**
   * Hashes id and pedido. Because the database assigns the id on insert, the hash of an item
   * changes once it is saved.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    result = prime * result + ((pedido == null) ? 0 : pedido.hashCode());

    return result;
  }

  @Override
  public boolean equals(Object obj) {
    // Identity comes first, so an unsaved item still equals itself.
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    ItemPedido other = (ItemPedido) obj;
    if (id == null) {
      if (other.id != null) {
        return false;
      }
    } else if (!id.equals(other.id)) {
      return false;
    }
    if (pedido == null) {
      if (other.pedido != null) {
        return false;
      }
    } else if (!pedido.equals(other.pedido)) {
      return false;
    }
    // Reaching here means the ids and the pedidos match. Requiring both ids to be non-null makes
    // two unsaved items of the same order unequal.
    if (other.getId() != null && this.getId() != null) {
      return true;
    }
    return false;
  }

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

  @Override
  public PromocaoProduto getPromocaoProduto() {
    return promocaoProduto;
  }

  @Override
  public void setPromocaoProduto(PromocaoProduto promocao) {
    promocaoProduto = promocao;
  }

  /**
   * Returns a stored zero as is. If both valorPrazo and produto are null, the fallback throws
   * NullPointerException.
   */
  public BigDecimal getValorPrazo() {
    return valorPrazo != null ? valorPrazo : produto.getValorUnitarioComercial();
  }

  public void setValorPrazo(BigDecimal valorPrazo) {
    this.valorPrazo = valorPrazo;
  }

  /**
   * Always null, which makes isServico the only service signal and leaves callers to handle null.
   */
  @Override
  public Servico getServico() {
    return null;
  }

  /**
   * Copia do item sem ID (NAO POSSUI ID)
   */
  @Override
  public ItemPedido clone() throws CloneNotSupportedException {
    // super.clone copies field references, so the copy shares produto, pedido, faturaItem and the
    // other associations with the source.
    ItemPedido clone = (ItemPedido) super.clone();
    // With a null id, persisting the copy inserts a new row and the database generates its
    // identity.
    clone.setId(null);
    return clone;
  }

  public VendasOrigem getFaturaItem() {
    return faturaItem;
  }

  public void setFaturaItem(VendasOrigem faturaItem) {
    this.faturaItem = faturaItem;
  }

  public Marca getMarca() {
    return marca;
  }

  public void setMarca(Marca marca) {
    this.marca = marca;
  }

  public BigDecimal getJuros() {
    return juros;
  }

  public void setJuros(BigDecimal juros) {
    this.juros = juros;
  }

  @Override
  public Produto getKitProduto() {
    return kitProduto;
  }

  public void setKitProduto(Produto kitProduto) {
    this.kitProduto = kitProduto;
  }

  public Long getIdProVendas() {
    return idProVendas;
  }

  public void setIdProVendas(Long idProVendas) {
    this.idProVendas = idProVendas;
  }

  /**
   * Only juros contributes. For juros of 4.5 the result is 4.50, and for null or -3 it is 0.00.
   */
  public BigDecimal getAcrescimosCalculado() {
    BigDecimal acrescimo = BigDecimal.ZERO;
    BigDecimal juros = NumberHelper.zeroIfNull(getJuros());
    // Somo os acrescimos

    if (juros.compareTo(BigDecimal.ZERO) > 0) {
      acrescimo = acrescimo.add(juros);
    }

    return MoneyHelper.arredondarDuasCasas(acrescimo);
  }

  public BigDecimal calcularTotalItem() {
    // Throws NullPointerException when the item has no pedido.
    return calcularTotalItem(getPedido().isVendaAPrazo());
  }

  /**
   * Example: quantity 2, valorItem 10.00, desconto 3.00, juros 1.50 on a cash sale gives 2 × 10.00
   * = 20.00, minus 3.00 is 17.00, plus 1.50 is 18.50. Null quantities, prices and discounts count
   * as zero.
   */
  public BigDecimal calcularTotalItem(boolean isVendaPrazo) {

    BigDecimal quantidade = NumberHelper.zeroIfNull(getQuantidade());
    BigDecimal valorUnitario =
        NumberHelper.zeroIfNull(isVendaPrazo ? getValorPrazo() : getValorUnitario());
    BigDecimal desconto =
        NumberHelper.zeroIfNull(isVendaPrazo ? getValorDescontoPrazo() : getDesconto());

    // valorUnitario is reused to hold the line total from here on.
    valorUnitario = MoneyHelper.multiplicar(quantidade, valorUnitario);

    // Any nonzero discount is applied, so a negative one raises the total.
    if (desconto.compareTo(BigDecimal.ZERO) != 0) {
      valorUnitario = valorUnitario.subtract(desconto);
    }

    // Side effect: the calculation writes acrescimo on the entity, so a call changes the item's
    // state.
    setAcrescimo(getAcrescimosCalculado());

    // getAcrescimosCalculado never returns a negative value, so this test only skips zero.
    if (getAcrescimo().compareTo(BigDecimal.ZERO) > 0) {
      valorUnitario = valorUnitario.add(getAcrescimo());
    }

    return MoneyHelper.arredondarDuasCasas(valorUnitario);
  }

  /**
   * The value is discarded because items keep no service fee.
   */
  @Override
  public void setValorTaxaServico(BigDecimal valorTaxa) {

  }

  /**
   * Returns null rather than zero, so callers that add service fees must handle null.
   */
  @Override
  public BigDecimal getValorTaxaServico() {
    return null;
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

  @Override
  public BigDecimal getValorDescontoPrazo() {
    return descontoPrazo;
  }

  @Override
  public void setValorDescontoPrazo(BigDecimal descontoPrazo) {
    this.descontoPrazo = descontoPrazo;
  }

  /**
   * Returns null, like the cash service fee.
   */
  @Override
  public BigDecimal getValorTaxaServicoPrazo() {
    return null;
  }

  @Override
  public void setValorTaxaServicoPrazo(BigDecimal valorTaxa) {

  }

  public Date getDataValidade() {
    return dataValidade;
  }

  public void setDataValidade(Date dataValidade) {
    this.dataValidade = dataValidade;
  }

  public String getLoteItem() {
    return loteItem;
  }

  public void setLoteItem(String loteItem) {
    this.loteItem = loteItem;
  }

  public ControleValidadeProduto getControleValidade() {
    return controleValidade;
  }

  public void setControleValidade(ControleValidadeProduto controleValidade) {
    this.controleValidade = controleValidade;
  }

}
