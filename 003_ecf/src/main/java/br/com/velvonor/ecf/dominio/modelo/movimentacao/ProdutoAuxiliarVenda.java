package br.com.velvonor.ecf.dominio.modelo.movimentacao;

import br.com.velvonor.ecf.aplicacao.annotations.ProdutoAuxiliarDesconto;
import br.com.velvonor.ecf.aplicacao.annotations.ProdutoAuxiliarDescricao;
import br.com.velvonor.ecf.aplicacao.annotations.ProdutoAuxiliarQuantidade;
import br.com.velvonor.ecf.aplicacao.annotations.ProdutoAuxiliarValorUnitario;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemVenda;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.IAdicionalItem;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.JoinFetch;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Classe responsável por gerenciar os dados do produto da Auxiliar da Venda.
 *
 */

@Entity
@Table(schema ="ecf")
@ProdutoAuxiliarDesconto
@ProdutoAuxiliarQuantidade
@ProdutoAuxiliarValorUnitario
@ProdutoAuxiliarDescricao
public class ProdutoAuxiliarVenda implements Serializable, IItemVenda, Cloneable {

	/**
	 * Changing this value breaks deserialization of instances serialized before the change.
	 */
	private static final long serialVersionUID = -1641468632437009821L;

	/**
	 * Construtor padrão.
	 */
	public ProdutoAuxiliarVenda() {
		
	}
	
	/**
	 * Propriedade que armazena o id do Produto Auxiliar Venda.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The product is always loaded with the item, because totals and formatting dereference it.
	 */
	@ManyToOne(fetch=FetchType.EAGER)
	@JoinFetch
	private Produto produto;
	

	/**
	 * Propriedade que armazena o kit de produto que originou este produto da auxiliar da venda.
	 */
	@ManyToOne
	private Produto kitProduto;
	
	/**
	 * Propriedade que armazena a quantidade;
	 */
	@Column(scale = 4, precision = 14)
	private BigDecimal quantidade;
	
	/**
	 * Propriedade que armazena a auxiliar da venda.
	 */
	@ManyToOne
	private AuxiliarVenda auxiliarVenda;
	
	/**
	 * Propriedade que armazena o valor;
	 */
	@Column(precision = 21, scale = 10)
	@NotNull(message="Deve preencher o valor unitário")
	private BigDecimal valor;
	
	/**
	 * Atributo que armazena o valor do item à prazo.
	 */
	@Column(precision=14, scale=2, columnDefinition="Numeric(14,2) default 0.00")
	private BigDecimal valorPrazo = BigDecimal.ZERO;
	
	/**
	 * Atributo que armazena o Código de Benefício Fiscal (CPF), Nº do Regime
	 * Especial da UF (NF-e) ou CEI (ECF). O campo não é utilizado quando não
	 * houver benefício fiscal. Quando houver benefício a informação depende da UF.
	 * Tamanho mínimo de 8 (oito) e máximo de 10 (dez). Preencher conforme opção acima.
	 */
	@Column
	@Length(min=8, max=10, message="O código de benefício fiscal deve possuir 8 ou 10 caracteres")
	private String codigoBeneficioFiscal;
	
	/**
	 * Propriedade que armazena a data de saída do produto.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataHoraSaida = new Date();

	/**
	 * Propriedade que armazena o valor do desconto.
	 */
	@Column(scale = 2, precision = 14)
	private BigDecimal desconto = BigDecimal.ZERO;
	
	/**
	 * Atributo que armazena o valor em desconto do item à prazo.
	 */
	@Column(precision=14, scale=2, columnDefinition="NUMERIC(14,2) default 0.00")
	private BigDecimal descontoPrazo = BigDecimal.ZERO;

	/**
	 * Propriedade que armazena o valor em reais da taxa de serviço.
	 */
	@Column(scale = 2, precision = 14)
	private BigDecimal valorTaxaServico = BigDecimal.ZERO;
	
	@Column(scale = 2, precision = 14)
	private BigDecimal valorTaxaServicoPrazo = BigDecimal.ZERO;
	
	@Column(scale = 2, precision = 14)
	private BigDecimal valorTaxaEntrega = BigDecimal.ZERO;
	
	@Column(scale = 2, precision = 14)
	private BigDecimal juros = BigDecimal.ZERO;
	
	@Column(scale = 2, precision = 14)
	private BigDecimal acrescimo = BigDecimal.ZERO;
	
	@Column(scale =2, precision = 14)
	private BigDecimal descontoVenda = BigDecimal.ZERO;
	
	@Column
	@NotEmpty(message="Preencha a descrição do produto")
	private String descricaoProduto;
	
	/**
	 * Retorna a descrição do produto
	 * @return
	 */
	public String getDescricaoProduto() {
		return descricaoProduto;
	}

	/**
	 * Atualiza a descrição do produto(auxiliarVenda) com a descrição do produto
	 * @param descricaoProduto
	 */
	public void setDescricaoProduto(String descricaoProduto) {
		this.descricaoProduto = descricaoProduto;
	}

	/**
	 * The stored total is set from outside; calcularTotalItem does not write it.
	 */
	@Column(precision = 14, scale = 4)
	private BigDecimal valorTotal = BigDecimal.ZERO;
	
	
	/**
	 * Propriedade para identificar a posição que o item deve ser impresso na impressão Não Fiscal.
	 */
	@Column
	private Integer posicaoItem;
	
	
	/**
	 * Propriedade Transient.
	 */
	@Transient
	private boolean bloqueado = false;

	/**
	 * Atributo transiente que armazena se é promoção de liquidação. 
	 */
	@Transient
	private boolean isPromocaoLiquidacao;
	

	/**
	 * Atributo transiente para guardar a lista de adicionais do item.
	 */
	@Transient
	private List<AdicionalProduto> adicionais = Lists.newArrayList();
	
	/**
	 * Atributo transiente para guardar a lista de adicionais do item.
	 */
	@Transient
	private List<IAdicionalItem> adicionaisItens = Lists.newArrayList();
	
	/**
	 * This is the promotion applied to the item, persisted as a reference to PromocaoProduto.
	 */
	@ManyToOne
	private PromocaoProduto promocaoProduto;
	
	/**
	 * Atributo transient que armazena a quantidade no condicional.
	 */
	@Transient
	private BigDecimal quantidadeCondicional = BigDecimal.ZERO;
	
	/**
	 * Atributo transient.
	 */
	@Transient
	private IItemVenda itemVenda;
	
	/**
	 * Faz uma cópia do produto auxiliar.
	 * @return o produto auxiliar copiado.
	 */
	@Override
	public ProdutoAuxiliarVenda clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the copy shares produto, the promotion and the
		// adicionais lists with this item. id and auxiliarVenda are cleared so the copy persists
		// as a new row and can be attached to another sale.
		final ProdutoAuxiliarVenda clone = (ProdutoAuxiliarVenda) super.clone();
		clone.setId(null);
		clone.setAuxiliarVenda(null);
		return clone;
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

	public BigDecimal getDescontoPrazo() {
		return descontoPrazo;
	}

	public void setDescontoPrazo(BigDecimal descontoPrazo) {
		this.descontoPrazo = descontoPrazo;
	}

	public String getCodigoBeneficioFiscal() {
		return codigoBeneficioFiscal;
	}

	public void setCodigoBeneficioFiscal(String codigoBeneficioFiscal) {
		this.codigoBeneficioFiscal = codigoBeneficioFiscal;
	}

	@Override
	public BigDecimal getQuantidade() {
		return quantidade;
	}
	
	@Override
	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public AuxiliarVenda getAuxiliarVenda() {
		return auxiliarVenda;
	}

	public void setAuxiliarVenda(AuxiliarVenda auxiliarVenda) {
		this.auxiliarVenda = auxiliarVenda;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public Date getDataHoraSaida() {
		return dataHoraSaida;
	}

	public void setDataHoraSaida(Date dataHoraSaida) {
		this.dataHoraSaida = dataHoraSaida;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	@Override
	public BigDecimal getValorTaxaServico() {
		return valorTaxaServico;
	}
	
	@Override
	public void setValorTaxaServico(BigDecimal valorTaxaServico) {
		this.valorTaxaServico = valorTaxaServico;
	}

	public BigDecimal getJuros() {
		return juros;
	}

	public void setJuros(BigDecimal juros) {
		this.juros = juros;
	}

	public BigDecimal getAcrescimo() {
		return acrescimo;
	}

	public void setAcrescimo(BigDecimal acrescimo) {
		this.acrescimo = acrescimo;
	}
	
	public BigDecimal getDescontoVenda() {
		return descontoVenda;
	}

	public void setDescontoVenda(BigDecimal descontoVenda) {
		this.descontoVenda = descontoVenda;
	}

	@Override
	public BigDecimal getValorTotal() {
		return valorTotal;
	}

	@Override
	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}

	public BigDecimal getValorTaxaEntrega() {
		return valorTaxaEntrega;
	}

	public void setValorTaxaEntrega(BigDecimal valorTaxaEntrega) {
		this.valorTaxaEntrega = valorTaxaEntrega;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append("ProdutoAuxiliarVenda [produto=")
				.append(produto).append(", quantidade=").append(quantidade)
				.append("]").toString();
	}

	/**
	 * produto must be set. The price is formatted in the JVM's default currency.
	 */
	public String getDadosItem() {
		return new StringBuilder()
				.append(produto.getCodigoDescricao())
				.append(" | ")
				.append(DecimalFormat.getCurrencyInstance().format(valor))
				.toString();
	}
	
	/**
	 * Retorna o valor total ja calculado com as propriedades de quantidade, valor, desconto
	 */
	public BigDecimal getValorTotalCalculado(){
		return calcularTotalItem(false);
	}
	
	/**
	 * Retorna o valor total ja calculado com as propriedades de quantidade, valor, desconto.
	 * Caso a venda seja a prazo, utiliza o valor a prazo pra calcular.
	 */
	public BigDecimal calcularTotalItem(boolean isVendaAPrazo){
		// Null quantity, unit price or discount counts as zero, so an incomplete item totals 0.00
		// instead of throwing.
		final BigDecimal quantidade = NumberHelper.zeroIfNull(getQuantidade());
		BigDecimal valorUnitario = NumberHelper.zeroIfNull(isVendaAPrazo ? getValorPrazo() : getValor());
		final BigDecimal desconto = NumberHelper.zeroIfNull(getDesconto());
		// After this line, valorUnitario holds the line subtotal (quantity times unit price), not
		// a unit price.
		valorUnitario = MoneyHelper.multiplicar(quantidade, valorUnitario);
		
		// Se o desconto não seja  zero
		if (desconto.compareTo(BigDecimal.ZERO) != 0) {
			valorUnitario = valorUnitario.subtract(desconto);
		}
		
		// Recalcula os acréscimos a partir dos juros e da taxa de serviço
		setAcrescimo(getAcrescimosCalculado());

		// Se ouver acréscimos
		if (getAcrescimo().compareTo(BigDecimal.ZERO) > 0) {
			valorUnitario = valorUnitario.add(getAcrescimo());
		}
		
		// auxiliarVenda must be set here, or this line throws NullPointerException. The delivery
		// fee is added only when the sale has no delivery and the fee is positive. For example,
		// quantity 2 at 10.00 with discount 1.50, juros 0.50, service fee 1.00 and delivery fee
		// 3.00 gives 20.00 - 1.50 + 1.50 + 3.00 = 23.00.
		if (getAuxiliarVenda().getDelivery() == null && getValorTaxaEntrega().compareTo(BigDecimal.ZERO) > 0) {
			valorUnitario = valorUnitario.add(getValorTaxaEntrega());
		}
		
		// With a delivery, the item's add-on values go into the total instead of the delivery fee.
		if(getAuxiliarVenda().getDelivery() != null){
			valorUnitario = valorUnitario.add(getValorAdicionalItem(this));
		}
		
		// This check is separate from the delivery one, so the add-ons are summed again for each
		// of the two conditions that holds.
		if(getAuxiliarVenda().getContaGourmet() != null){
			valorUnitario = valorUnitario.add(getValorAdicionalItem(this));
		}
		
		// Rounding happens once, on the final sum, so the intermediate additions keep full
		// precision.
		return MoneyHelper.arredondarDuasCasas(valorUnitario);
	}
	
	
	/**
	 * Sums the values of the IAdicionalItem list. An empty list gives zero; a null list throws.
	 */
	private BigDecimal getValorAdicionalItem(ProdutoAuxiliarVenda produtoAuxiliarVenda) {
		BigDecimal total = BigDecimal.ZERO;
		for (IAdicionalItem adicional : produtoAuxiliarVenda.getAdicionaisItens()) {
			total = total.add(adicional.getValor());
		}
		
		return total;
	}

	/**
	 * Only positive juros and service fee are counted. Zero, negative or null values contribute
	 * nothing; for example, juros 0.50 with fee -1.00 gives 0.50, and juros 0.50 with fee 1.00
	 * gives 1.50.
	 */
	public BigDecimal getAcrescimosCalculado() {
		BigDecimal acrescimo = BigDecimal.ZERO;
		final BigDecimal taxaServico = NumberHelper
				.zeroIfNull(getValorTaxaServico());
		final BigDecimal juros = NumberHelper.zeroIfNull(getJuros());
		
		if (juros.compareTo(BigDecimal.ZERO) > 0) {
			acrescimo = acrescimo.add(juros);
		}
		if (taxaServico.compareTo(BigDecimal.ZERO) > 0) {
			acrescimo = acrescimo.add(taxaServico);
		}

		return MoneyHelper.arredondarDuasCasas(acrescimo);
	}
	
	public Integer getPosicaoItem() {
		return posicaoItem;
	}

	public void setPosicaoItem(Integer posicaoItem) {
		this.posicaoItem = posicaoItem;
	}

	public boolean isBloqueado() {
		return bloqueado;
	}

	public void setBloqueado(boolean bloqueado) {
		this.bloqueado = bloqueado;
	}
	
	public boolean isPromocaoLiquidacao() {
		return isPromocaoLiquidacao;
	}

	public void setPromocaoLiquidacao(boolean isPromocaoLiquidacao) {
		this.isPromocaoLiquidacao = isPromocaoLiquidacao;
	}

	
	public List<AdicionalProduto> getAdicionais() {
		return adicionais;
	}
	
	public void setAdicionais(List<AdicionalProduto> adicionais) {
		this.adicionais = adicionais;
	}
	
	public List<IAdicionalItem> getAdicionaisItens() {
		return adicionaisItens;
	}

	public void setAdicionaisItens(List<IAdicionalItem> adicionaisItens) {
		this.adicionaisItens = adicionaisItens;
	}
	
	public boolean isPossuiAdicionaisLancados(){
		// True when either list has entries. Both lists start empty, and setting either one to
		// null makes this throw.
		if(this.adicionais.isEmpty() && this.adicionaisItens.isEmpty()){
			return false;
		}
		
		return true;
	}
	
	/**
	 * @return the quantidadeCondicional
	 */
	public BigDecimal getQuantidadeCondicional() {
		return quantidadeCondicional;
	}

	/**
	 * @param quantidadeCondicional the quantidadeCondicional to set
	 */
	public void setQuantidadeCondicional(BigDecimal quantidadeCondicional) {
		this.quantidadeCondicional = quantidadeCondicional;
	}
	
	public BigDecimal getValorPrazo() {
		// The field starts as ZERO, so the product's commercial unit price is used only after
		// valorPrazo is set to null. In that case produto must be set.
		return valorPrazo != null ? valorPrazo : produto.getValorUnitarioComercial();
	}

	public void setValorPrazo(BigDecimal valorPrazo) {
		this.valorPrazo = valorPrazo;
	}

	@Override
	public int hashCode() {
		// The hash depends only on id. It changes when the entity is persisted and gets its id, so
		// keep the item out of hash-based collections across that step.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ProdutoAuxiliarVenda other = (ProdutoAuxiliarVenda) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return id != null;
	}

	@Override
	public BigDecimal getValorUnitario() {
		return getValor();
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
		this.promocaoProduto = promocao;
	}

	@Override
	public Servico getServico() {
		// This item always refers to a product and never to a service.
		return null;
	}

	@Override
	public Produto getKitProduto() {
		return kitProduto;
	}

	public void setKitProduto(Produto kitProduto) {
		this.kitProduto = kitProduto;
	}
	
	/**
	 * Verifica se o produto auxiliar é um kit de produto ou não
	 * @return
	 */
	public boolean isKitProduto(){
		// True only when the originating kit is set and that product is itself flagged as a kit.
		if (getKitProduto() != null && getKitProduto().isKitProduto()) {
			return true;
		}
		
		return false;
	}

	/**
	 * @return the itemVenda
	 */
	public IItemVenda getItemVenda() {
		return itemVenda;
	}

	/**
	 * @param itemVenda the itemVenda to set
	 */
	public void setItemVenda(IItemVenda itemVenda) {
		this.itemVenda = itemVenda;
	}
	
	public BigDecimal getQuantidadeFormatada(){
		// A whole-number quantity is shown with the configured number of decimals, e.g. 3.0000
		// becomes 3.00 when the preference is 2. A fractional quantity such as 2.5 is returned as
		// stored. Because the value is whole, the scale change cannot drop digits. A null quantity
		// throws.
		if (quantidade.setScale(0, RoundingMode.HALF_UP).compareTo(quantidade) == 0) {
			return quantidade.setScale(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
		}
		
		return quantidade;
	}
	
	public String getValorUnitarioFormatado() {
		// With a logged-in company's preferences, the configured number of unit-price decimals is
		// used. Otherwise the value falls back to the default-locale currency format.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null){
			final DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
			return formatter.format(valor);
		}
		
		return DecimalFormat.getCurrencyInstance().format(valor);
	}

	@Override
	public BigDecimal getValorDescontoPrazo() {
		return descontoPrazo;
	}

	@Override
	public void setValorDescontoPrazo(BigDecimal valorDescontoPrazo) {
		this.descontoPrazo = valorDescontoPrazo;
	}

	@Override
	public BigDecimal getValorTaxaServicoPrazo() {
		return valorTaxaServicoPrazo;
	}

	@Override
	public void setValorTaxaServicoPrazo(BigDecimal valorTaxa) {
		this.valorTaxaServicoPrazo = valorTaxa;
	}
	
	
}
