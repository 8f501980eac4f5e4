/*
 * Stores one line of a quote (Orcamento) as a JPA entity: the product or service sold, its
 * quantity, cash and term unit prices, discounts and stored totals, plus lot, medicine and
 * per-item tax fields. It implements IItemNFe, so fiscal-document code can read CSTs, rates, bases
 * and tax values from a quote item the same way it reads an invoice item. Tax values are not
 * calculated here; outside code writes them through the setters and reads them back through the
 * getters. The only computed results are the line totals, the unit-of-measure string, the CST and
 * code-to-enum lookups, and the interstate ICMS sharing check, which reads through the parent
 * Orcamento. Several interface members return a fixed value or discard their argument, so data
 * passed to them is not kept.
 */
package br.com.velvonor.ecf.dominio.modelo.orcamento;

import br.com.velvonor.ecf.aplicacao.annotations.CodigoEan;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemNFe;
import br.com.velvonor.ecf.aplicacao.interfaces.INFe;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstIcmsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstIpiEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstPisCofinsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.ModalidadeBaseCalculoIcmsSTEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.MotivoDesoneracaoIcmsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.ProducaoEscalaRelevanteEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IDeclaracaoExportacaoNotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IDeclaracaoImportacaoNotaFiscal;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

/**
 * Only the schema is set, so the table name follows the JPA default for the entity. Cloneable is
 * backed by clone(), which copies the fields and clears the id.
 */
@Entity
@Table(schema = "notafiscal")
public class ItemOrcamento implements Serializable, Cloneable, IItemNFe {

	private static final long serialVersionUID = 5270922638220088671L;

	/**
	 * IDENTITY generation means the database assigns the key on insert, so the id is null until
	 * the item is persisted. clone() relies on this to make its copy insert as a new row.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	/**
	 * A non-null product makes the item count as a product in isProduto. getUnidadeMedida and
	 * isItemNotaComIcmsPartilha dereference it without a null check, so callers must not use them
	 * on service lines.
	 */
	@ManyToOne
	private Produto produto;

	@ManyToOne // Identifica que um Kit foi vendido
	private Produto kitProduto;

	/**
	 * Defaults to one. Column scale 4 stores 2.5 as 2.5000. The value feeds every total method and
	 * also hashCode and equals, so changing it while the item sits in a hash-based collection
	 * changes its hash.
	 */
	@Column(precision = 10, scale = 4)
	private BigDecimal quantidade = BigDecimal.ONE;

	/**
	 * Parent quote. getDocumentoFiscal and getNotaFiscal both return it, and
	 * isItemNotaComIcmsPartilha needs it to be non-null.
	 */
	@ManyToOne
	private Orcamento orcamento;

	/**
	 * Cash unit price, kept with ten decimal places. It has no default, so getValorTotal and
	 * getValorTotalItemCalculado need it set before they are called.
	 */
	@Column(precision = 21, scale = 10)
	private BigDecimal valorItem;

	/**
	 * Term unit price with the same scale. getValorTotalItemAPrazoCalculado multiplies it without
	 * a null check.
	 */
	@Column(precision = 21, scale = 10)
	private BigDecimal valorItemAPrazo;

	/**
	 * Discount for the whole line, not per unit. The calculated total subtracts it once after
	 * multiplying price by quantity.
	 */
	@Column(precision = 14, scale = 2)
	private BigDecimal desconto = BigDecimal.ZERO;

	/**
	 * Has no Java initializer. The column default only applies to rows inserted without the
	 * column, so a new object holds null here until it is set. The term total treats null as zero,
	 * but getValorDescontoPrazo returns the null as is.
	 */
	@Column(precision = 14, scale = 2, columnDefinition = "NUMERIC(14,2) default 0.00")
	private BigDecimal descontoPrazo;

	/**
	 * Written through setValorTotal from the interface. No method in this class recomputes it from
	 * price, quantity and discount.
	 */
	@Column(precision = 14, scale = 2)
	private BigDecimal valorTotalLiquido;
	
	@Column(precision = 14, scale = 2)
	private BigDecimal valorTotalAPrazoLiquido;

	@ManyToOne
	private PromocaoProduto promocaoProduto;

	/**
	 * isServico does not read this field; an item is a service whenever produto is null, even if
	 * this is also null.
	 */
	@ManyToOne
	private Servico servico;
	
	@Column
	private Integer posicaoItem;
	
	@Column
	private String descricaoProduto;

	@Lob
	@Length(max=5000, message="A descrição do serviço não pode ser maior que 5000 caracteres")
	private String descricaoServico;
	
	@Column(length=20)
	@Length(max=20, message="O numero do lote não pode ultrapassar 20 caracteres")
	private String numeroLote;
	/**
	 * Lot quantity keeps three decimals, one fewer than quantidade.
	 */
	@Column(precision=13, scale=3)
	private BigDecimal quantidadeLote;
	@Column(length=20)
	@Length(max=20, message="O codigo de agregacao não pode ultrapassar 20 caracteres")
	private String codigoAgregacao;	
	
	/**
	 * TemporalType.DATE stores only the calendar day, so any time of day on the Date is dropped
	 * when saved. The same is true of the expiry date below.
	 */
	@Temporal(TemporalType.DATE)
	private Date dataFabricacaoProdutoMedicamento;	
	
	@Temporal(TemporalType.DATE)
	private Date dataValidadeProdutoMedicamento;	
	
	/**
	 * Limited to 13 characters by the column only; there is no validation annotation on it.
	 */
	@Column(length=13)
	private String codigoProdutoAnvisa;
	
	/**
	 * Returned by both getPrecoMaximoConsumidor and getPrecoMaximoConsumidorAnvisa.
	 */
	@Column(precision=13, scale=2)
	private BigDecimal precoMaximoConsumidor;
	
	@Column(length=255)
	@Length(max=255, message="O motivo deve conter no máximo 255 caracteres")
	private String motivoInsencaoAnvisa;
	
	@ManyToOne
	@JoinColumn
	private CFOP cfop;

	@ManyToOne
	@JoinColumn
	private TipoItem tipoItem;

	/**
	 * getCodigoCstIcms dereferences this without a null check, so it must be set before that
	 * lookup.
	 */
	@ManyToOne
	@JoinColumn
	private CST cstIcms;

	/**
	 * One CST covers both PIS and COFINS. getCodigoCstPis and getCodigoCstCofins therefore always
	 * return the same enum constant.
	 */
	@ManyToOne
	@JoinColumn
	private CST cstPisCofins;

	@ManyToOne
	@JoinColumn
	private CST cstIpi;

	/**
	 * Percent units checked to lie between 0 and 100. Scale 4 holds values such as 33.3333.
	 */
	@Column(precision = 7, scale = 4)
	@Range(min=0, max=100, message="O percentual de red. da base de calc. deve estar entre 0% e 100%")
	private BigDecimal percentualRedBCIcms = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal baseCalcIcms = BigDecimal.ZERO;

	@Column(precision = 7, scale = 4)
	@Range(min=0, max=100, message="Aliquota ICMS deve estar entre 0% e 100%")
	private BigDecimal aliquotaIcms = BigDecimal.ZERO;

	@Column(precision = 7, scale = 4)
	@Range(min=0, max=100, message="Aliquota PIS deve estar entre 0% e 100%")
	private BigDecimal aliquotaPis = BigDecimal.ZERO;

	@Column(precision = 7, scale = 4)
	@Range(min=0, max=100, message="Aliquota COFINS deve estar entre 0% e 100%")
	private BigDecimal aliquotaCofins = BigDecimal.ZERO;

	@Column(precision = 7, scale = 4)
	private BigDecimal aliquotaIpi = BigDecimal.ZERO;

	/**
	 * Reached under two names: getAliquotaFcp/setAliquotaFcp for the interface and
	 * getPercentualFcp/setPercentualFcp. Both pairs read and write this one field.
	 */
	@Column(precision = 10, scale = 2)
	private BigDecimal percentualFcp = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorIcms = BigDecimal.ZERO;

	@Column(scale = 4, precision = 7)
	private BigDecimal reducaoBCIcmsST = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorIpi = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorPis = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorCofins = BigDecimal.ZERO;

	/**
	 * Unlike most tax fields it has no zero default, so it stays null until set. valorMva,
	 * valorIcmsOperacao, valorIcmsDiferido and percentualDiferimento behave the same way.
	 */
	@Column(scale = 4, precision = 7)
	private BigDecimal aliquotaMva;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorMva;

	@Column(scale = 4, precision = 7)
	private BigDecimal aliquotaIcmsSTDestino = BigDecimal.ZERO;

	@Column(scale = 4, precision = 7)
	private BigDecimal aliquotaIcmsST = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorBCST = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorIcmsOperacao;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorIcmsDiferido;

	@Column(precision = 10, scale = 2)
	private BigDecimal percentualDiferimento;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorFcp = BigDecimal.ZERO;

	/**
	 * Boolean wrapper defaulting to false. setIpiUnitario can still store null, which
	 * getIpiUnitario then returns.
	 */
	@Column
	private Boolean ipiUnitario = false;

	@Column(precision = 7, scale = 4)
	@Range(min=0, max=100, message="Aliquota IPI Devolvido deve estar entre 0% e 100%")
	private BigDecimal aliquotaIpiDevolvido = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorIpiDevolvido = BigDecimal.ZERO;

	@Column
	@Length(min=8, max=10, message="O código de benefício fiscal deve possuir 8 ou 10 caracteres")
	private String codigoBeneficioFiscal;

	/**
	 * Transient, so it is never stored and resets to false on each load or new instance. It only
	 * records state within the current unit of work.
	 */
	@Transient
	private boolean reducaoBaseIcmsJaAplicado = false;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorIcmsST = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorIcmsSTDest = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorBCIcmsUfDest = BigDecimal.ZERO;
	
	/**
	 * One-character code that getModalidadeBaseCalculo converts to
	 * ModalidadeBaseCalculoIcmsSTEnum.
	 */
	@Column(length = 1)
	private String modalidadeBCST;

	/**
	 * Transient like reducaoBaseIcmsJaAplicado: it is lost on reload and always starts as false.
	 */
	@Transient
	private boolean isEditarBaseCalculoIcms = false;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorDesoneracaoIcms = BigDecimal.ZERO;

	/**
	 * Starts as the two-character code "00". getMotivoDesoneracaoIcms converts whatever code is
	 * stored here.
	 */
	@Column(length = 2)
	private String motivoDesoneracao = "00";

	@Column(precision = 7, scale = 4)
	private BigDecimal aliquotaInternaUfDest = BigDecimal.ZERO;
	
	@Column(precision = 7, scale = 4)
	private BigDecimal aliquotaIcmsInter = BigDecimal.ZERO;

	@Column(precision = 7, scale = 4)
	private BigDecimal percFCPUfDest = BigDecimal.ZERO;
	
	/**
	 * Starts at 100, not zero, unlike the other percentage fields.
	 */
	@Column(precision = 7, scale = 4)
	private BigDecimal percIcmsInterPart = new BigDecimal("100");
	
	@Column(precision = 13, scale = 2)
	private BigDecimal valorIcmsUfDest = BigDecimal.ZERO;
	
	@Column(precision = 13, scale = 2)
	private BigDecimal valorIcmsUfRemet = BigDecimal.ZERO;
	
	@Column(precision = 13, scale = 2)
	private BigDecimal valorFcpDest = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal valorIcmsSTRet = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal valorBCIcmsSTRet = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal baseCalculoIcmsSTDest = BigDecimal.ZERO;
	
	/**
	 * Primitive boolean, so it can never be null in Java. The column default covers rows written
	 * without it.
	 */
	@Column(columnDefinition = "boolean default false")
	private boolean tributacaoDiferenciada = false;
	
	@Column(length = 30)
	@CodigoEan(message="Código EAN tributado informado é inválido: deve conter 8, 12, 13 ou 14 caracteres")
	private String eanTributado;
	
	@Column
	private String unidadeTributado;
	
	@Column(precision = 10, scale = 4)
	private BigDecimal quantidadeTributada;
	
	@Column(precision = 21, scale = 10)
	private BigDecimal valorUnitarioTributado;

	/**
	 * No default, so both FCP ST values are null until set.
	 */
	@Column(precision = 13, scale = 2)
	private BigDecimal valorFcpST;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorFcpSTRet;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorOutros = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorTotalOutros = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorFrete = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal valorSeguro = BigDecimal.ZERO;
	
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

	public Integer getPosicaoItem() {
		return posicaoItem;
	}

	public void setPosicaoItem(Integer posicaoItem) {
		this.posicaoItem = posicaoItem;
	}
	
	@Override
	public BigDecimal getQuantidade() {
		return quantidade;
	}

	@Override
	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public Orcamento getOrcamento() {
		return orcamento;
	}

	public void setOrcamento(Orcamento orcamento) {
		this.orcamento = orcamento;
	}

	public BigDecimal getValorItem() {
		return valorItem;
	}

	public void setValorItem(BigDecimal valorItem) {
		this.valorItem = valorItem;
	}
	
	public BigDecimal getValorItemAPrazo() {
		return valorItemAPrazo;
	}

	public void setValorItemAPrazo(BigDecimal valorItemAPrazo) {
		this.valorItemAPrazo = valorItemAPrazo;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	public BigDecimal getValorTotalLiquido() {
		return valorTotalLiquido;
	}

	public void setValorTotalLiquido(BigDecimal valorTotalLiquido) {
		this.valorTotalLiquido = valorTotalLiquido;
	}
	
	public BigDecimal getValorTotalAPrazoLiquido() {
		return valorTotalAPrazoLiquido;
	}

	public void setValorTotalAPrazoLiquido(BigDecimal valorTotalAPrazoLiquido) {
		this.valorTotalAPrazoLiquido = valorTotalAPrazoLiquido;
	}

	@Override
	public Servico getServico() {
		return servico;
	}

	public void setServico(Servico servico) {
		this.servico = servico;
	}

	/**
	 * Defined purely as not a product, so a line with neither a product nor a service also reports
	 * true.
	 */
	public boolean isServico() {
		return !isProduto();
	}

	/**
	 * The result depends only on produto; the servico field is not consulted.
	 */
	public boolean isProduto() {
		if (this.produto != null) {
			return true;
		}
		return false;
	}
	
	public String getDescricaoProduto() {
		return descricaoProduto;
	}

	public void setDescricaoProduto(String descricaoProduto) {
		this.descricaoProduto = descricaoProduto;
	}
	
	public String getDescricaoServico() {
		return descricaoServico;
	}

	public void setDescricaoServico(String descricaoServico) {
		this.descricaoServico = descricaoServico;
	}

	@Override
	public Produto getKitProduto() {
		return kitProduto;
	}

	public void setKitProduto(Produto kitProduto) {
		this.kitProduto = kitProduto;
	}

	/**
	 * Starts at 1 and folds in orcamento, produto and quantidade with multiplier 31, using 0 for
	 * null. With all three null the result is 31*(31*(31*1+0)+0)+0 = 29791. Because all three
	 * fields are mutable, changing any of them changes the hash.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + ((orcamento == null) ? 0 : orcamento.hashCode());
		result = 31 * result + ((produto == null) ? 0 : produto.hashCode());
		result = 31 * result + ((quantidade == null) ? 0 : quantidade.hashCode());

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
		ItemOrcamento other = (ItemOrcamento) obj;
		if (orcamento == null) {
			if (other.orcamento != null) {
				return false;
			}
		} else if (!orcamento.equals(other.orcamento)) {
			return false;
		}
		if (produto == null) {
			if (other.produto != null) {
				return false;
			}
		} else if (!produto.equals(other.produto)) {
			return false;
		}
		if (quantidade == null) {
			if (other.quantidade != null) {
				return false;
			}
		} else if (!quantidade.equals(other.quantidade)) {
			return false;
		}

		return false;
	}

	/**
	 * Maps the interface's unit price to the cash price valorItem; the term price is never
	 * returned here.
	 */
	@Override
	public BigDecimal getValorUnitario() {
		return getValorItem();
	}

	/**
	 * The interface discount is the cash line discount; the term discount has its own getter and
	 * setter.
	 */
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

	/**
	 * Price times quantity minus the line discount, with no rounding. For example 12.50 × 3.0000 =
	 * 37.500000, and subtracting 2.00 gives 35.500000. The scale of the result is the sum of the
	 * operand scales.
	 */
	public BigDecimal getValorTotalItemCalculado() {		
		return valorItem.multiply(quantidade).subtract(desconto);
	}
	
	/**
	 * Same formula on the term price, with a null descontoPrazo counted as zero. For example 13.00
	 * × 3 with no term discount gives 39.00.
	 */
	public BigDecimal getValorTotalItemAPrazoCalculado() {		
		return valorItemAPrazo.multiply(quantidade).subtract(descontoPrazo != null ? descontoPrazo : BigDecimal.ZERO);
	}
	
	/**
	 * Object.clone makes a shallow copy, so the clone shares the Produto, Orcamento, CST and other
	 * associated entities and BigDecimal values. Only the id is reset, so persisting the copy
	 * inserts a new row instead of updating the original.
	 */
	@Override
	public ItemOrcamento clone() throws CloneNotSupportedException {
		ItemOrcamento clone = (ItemOrcamento) super.clone();
		clone.setId(null);
		return clone;
	}

	/**
	 * The service fee is not kept on a quote item: this setter discards its argument and the
	 * getter below always returns zero.
	 */
	@Override
	public void setValorTaxaServico(BigDecimal valorTaxa) {}

	@Override
	public BigDecimal getValorTaxaServico() {
		return BigDecimal.ZERO;
	}

	/**
	 * Writes valorTotalLiquido. getValorTotal does not read that field; it recomputes quantity
	 * times unit price, so the value set here is not what getValorTotal returns.
	 */
	@Override
	public void setValorTotal(BigDecimal valorTotal) {
		this.setValorTotalLiquido(valorTotal);
	}

	/**
	 * Always returns an empty string, not null.
	 */
	public String getInfAdicional() {
		return "";
	}

	@Override
	public CFOP getCfop() {
		return cfop;
	}

	@Override
	public void setCfop(CFOP cfop) {
		this.cfop = cfop;
	}

	@Override
	public TipoItem getTipoItem() {
		return tipoItem;
	}

	@Override
	public CST getCstIcms() {
		return cstIcms;
	}

	@Override
	public CST getCstPisCofins() {
		return cstPisCofins;
	}

	@Override
	public CST getCstIpi() {
		return cstIpi;
	}

	@Override
	public BigDecimal getPercentualRedBCIcms() {
		return percentualRedBCIcms;
	}

	@Override
	public BigDecimal getBaseCalcIcms() {
		return baseCalcIcms;
	}

	@Override
	public BigDecimal getAliquotaIcms() {
		return aliquotaIcms;
	}

	@Override
	public BigDecimal getAliquotaPis() {
		return aliquotaPis;
	}

	@Override
	public BigDecimal getAliquotaCofins() {
		return aliquotaCofins;
	}

	@Override
	public BigDecimal getAliquotaIpi() {
		return aliquotaIpi;
	}

	@Override
	public BigDecimal getAliquotaFcp() {
		return percentualFcp;
	}

	public BigDecimal getValorIcms() {
		return valorIcms;
	}

	@Override
	public BigDecimal getReducaoBCIcmsST() {
		return reducaoBCIcmsST;
	}

	public BigDecimal getValorPis() {
		return valorPis;
	}

	public BigDecimal getValorCofins() {
		return valorCofins;
	}

	@Override
	public BigDecimal getValorIpi() {
		return valorIpi;
	}

	/**
	 * The Orcamento is returned as the interface type, so the parent must implement
	 * IDocumentoFiscal for this to compile. getNotaFiscal relies on the same for INFe.
	 */
	@Override
	public IDocumentoFiscal getDocumentoFiscal() {
		return getOrcamento();
	}

	/**
	 * Returns null, and setValorTotalTributacao keeps nothing, so no value set through the
	 * interface can be read back here.
	 */
	public BigDecimal getValorTotalTributacao() {
		return null;
	}

	@Override
	public BigDecimal getAliquotaMva() {
		return aliquotaMva;
	}

	@Override
	public BigDecimal getValorMva() {
		return valorMva;
	}

	@Override
	public BigDecimal getAliquotaIcmsSTDestino() {
		return aliquotaIcmsSTDestino;
	}

	@Override
	public BigDecimal getAliquotaIcmsST() {
		return aliquotaIcmsST;
	}

	@Override
	public BigDecimal getValorBCST() {
		return valorBCST;
	}

	@Override
	public BigDecimal getValorIcmsOperacao() {
		return valorIcmsOperacao;
	}

	@Override
	public BigDecimal getValorIcmsDiferido() {
		return valorIcmsDiferido;
	}

	@Override
	public BigDecimal getPercentualDiferimento() {
		return percentualDiferimento;
	}

	@Override
	public BigDecimal getValorFcp() {
		return valorFcp;
	}

	@Override
	public Boolean getIpiUnitario() {
		return ipiUnitario;
	}

	/**
	 * Uses the product's commercial unit text in upper case. If that is null it falls back to the
	 * sigla of its commercial unit of measure, and otherwise returns "". For example "un" gives
	 * "UN", and a null text with sigla "kg" gives "KG". The product must be non-null.
	 */
	@Override
	public String getUnidadeMedida() {
		return getProduto().getUnidadeComercial() != null ? getProduto().getUnidadeComercial().toUpperCase() : 
			getProduto().getUnidadeMedidaComercial() != null ? getProduto().getUnidadeMedidaComercial().getSigla().toUpperCase() 
					: "";
	}

	@Override
	public BigDecimal getAliquotaIpiDevolvido() {
		return aliquotaIpiDevolvido;
	}

	@Override
	public BigDecimal getValorIpiDevolvido() {
		return valorIpiDevolvido;
	}

	public String getCodigoBeneficioFiscal() {
		return codigoBeneficioFiscal;
	}

	/**
	 * Reads the transient flag, so a freshly loaded item always reports false.
	 */
	@Override
	public boolean isReducaoBaseIcmsJaAplicado() {
		return reducaoBaseIcmsJaAplicado;
	}

	@Override
	public void setAliquotaIcms(BigDecimal aliquotaIcms) {
		this.aliquotaIcms = aliquotaIcms;
	}

	@Override
	public void setAliquotaPis(BigDecimal aliquotaPis) {
		this.aliquotaPis = aliquotaPis;
	}

	@Override
	public void setAliquotaCofins(BigDecimal aliquotaCofins) {
		this.aliquotaCofins = aliquotaCofins;
	}

	@Override
	public void setAliquotaIpi(BigDecimal aliquotaIpi) {
		this.aliquotaIpi = aliquotaIpi;
	}

	/**
	 * Writes percentualFcp; there is no separate aliquota field for FCP.
	 */
	@Override
	public void setAliquotaFcp(BigDecimal aliquotaFcp) {
		percentualFcp= aliquotaFcp;
	}

	@Override
	public void setCstIcms(CST cstIcms) {
		this.cstIcms = cstIcms;
	}

	@Override
	public void setCstPisCofins(CST cstPisCofins) {
		this.cstPisCofins = cstPisCofins;
	}

	@Override
	public void setCstIpi(CST cstIpi) {
		this.cstIpi = cstIpi;
	}

	@Override
	public void setTipoItem(TipoItem tipoItem) {
		this.tipoItem = tipoItem;
	}

	@Override
	public void setValorTotalTributacao(BigDecimal valorTotalTributacao) {
	}

	@Override
	public void setPercentualRedBCIcms(BigDecimal percentualRedBCIcms) {
		this.percentualRedBCIcms = percentualRedBCIcms;
	}

	@Override
	public void setBaseCalcIcms(BigDecimal baseCalcIcms) {
		this.baseCalcIcms = baseCalcIcms;
	}

	@Override
	public void setValorIcms(BigDecimal valorIcms) {
		this.valorIcms = valorIcms;
	}

	@Override
	public void setValorPis(BigDecimal valorPis) {
		this.valorPis = valorPis;
	}

	@Override
	public void setValorCofins(BigDecimal valorCofins) {
		this.valorCofins = valorCofins;
	}

	@Override
	public void setValorIpi(BigDecimal valorIpi) {
		this.valorIpi = valorIpi;
	}

	@Override
	public void setValorIcmsOperacao(BigDecimal valorIcmsOperacao) {
		this.valorIcmsOperacao = valorIcmsOperacao;
	}

	@Override
	public void setPercentualDiferimento(BigDecimal percentualDiferimento) {
		this.percentualDiferimento = percentualDiferimento;
	}

	@Override
	public void setValorIcmsDiferido(BigDecimal valorIcmsDiferido) {
		this.valorIcmsDiferido = valorIcmsDiferido;
	}

	@Override
	public void setValorMva(BigDecimal valorMva) {
		this.valorMva = valorMva;
	}

	@Override
	public void setValorBCST(BigDecimal valorBcst) {
		this.valorBCST = valorBcst;
	}

	@Override
	public void setValorIcmsST(BigDecimal valorIcmsST) {
		this.valorIcmsST = valorIcmsST;
	}

	@Override
	public void setValorIcmsSTDest(BigDecimal valorIcmsSTDest) {
		this.valorIcmsSTDest = valorIcmsSTDest;
	}

	@Override
	public void setReducaoBCIcmsST(BigDecimal reducaoBCIcmsST) {
		this.reducaoBCIcmsST = reducaoBCIcmsST;
	}

	@Override
	public void setAliquotaIpiDevolvido(BigDecimal aliquotaIpiDevolvido) {
		this.aliquotaIpiDevolvido = aliquotaIpiDevolvido;
	}

	@Override
	public void setValorIpiDevolvido(BigDecimal valorIpiDevolvido) {
		this.valorIpiDevolvido = valorIpiDevolvido;
	}

	@Override
	public void setValorFcp(BigDecimal valorFCP) {
		valorFcp = valorFCP;
	}

	@Override
	public void setCodigoBeneficioFiscal(String codigoBeneficioFiscal) {
		this.codigoBeneficioFiscal = codigoBeneficioFiscal;
	}
	
	/**
	 * Gross line value with no discount. For 12.50 × 3 it returns 37.50, while
	 * getValorTotalItemCalculado gives 35.50 for a 2.00 discount. valorItem must be non-null.
	 */
	@Override
	public BigDecimal getValorTotal() {
		return quantidade.multiply(valorItem);
	}

	public BigDecimal getPercentualFcp() {
		return percentualFcp;
	}

	public void setPercentualFcp(BigDecimal percentualFcp) {
		this.percentualFcp = percentualFcp;
	}
	
	@Override
	public BigDecimal getValorBCIcmsUfDest() {
		return valorBCIcmsUfDest;
	}

	public void setValorBCIcmsUfDest(BigDecimal valorBCIcmsUfDest) {
		this.valorBCIcmsUfDest = valorBCIcmsUfDest;
	}

	public BigDecimal getValorIcmsST() {
		return valorIcmsST;
	}

	public BigDecimal getValorIcmsSTDest() {
		return valorIcmsSTDest;
	}

	@Override
	public void setAliquotaMva(BigDecimal aliquotaMva) {
		this.aliquotaMva = aliquotaMva;
	}

	public void setAliquotaIcmsSTDestino(BigDecimal aliquotaIcmsSTDestino) {
		this.aliquotaIcmsSTDestino = aliquotaIcmsSTDestino;
	}

	public void setAliquotaIcmsST(BigDecimal aliquotaIcmsST) {
		this.aliquotaIcmsST = aliquotaIcmsST;
	}

	public void setIpiUnitario(Boolean ipiUnitario) {
		this.ipiUnitario = ipiUnitario;
	}
	
	public void setReducaoBaseIcmsJaAplicado(boolean reducaoBaseIcmsJaAplicado) {
		this.reducaoBaseIcmsJaAplicado = reducaoBaseIcmsJaAplicado;
	}

	public String getModalidadeBCST() {
		return modalidadeBCST;
	}

	@Override
	public void setModalidadeBCST(String modalidadeBCST) {
		this.modalidadeBCST = modalidadeBCST;
	}

	public boolean isEditarBaseCalculoIcms() {
		return isEditarBaseCalculoIcms;
	}

	public void setEditarBaseCalculoIcms(boolean isEditarBaseCalculoIcms) {
		this.isEditarBaseCalculoIcms = isEditarBaseCalculoIcms;
	}
	
	public BigDecimal getValorDesoneracaoIcms() {
		return valorDesoneracaoIcms;
	}

	public void setValorDesoneracaoIcms(BigDecimal valorDesoneracaoIcms) {
		this.valorDesoneracaoIcms = valorDesoneracaoIcms;
	}

	public String getMotivoDesoneracao() {
		return motivoDesoneracao;
	}

	public void setMotivoDesoneracao(String motivoDesoneracao) {
		this.motivoDesoneracao = motivoDesoneracao;
	}

	/**
	 * Same object as getDocumentoFiscal, typed as INFe.
	 */
	@Override
	public INFe getNotaFiscal() {
		return getOrcamento();
	}

	@Override
	public void setAliquotaIcmsInter(BigDecimal aliquotaIcmsInter) {
		this.aliquotaIcmsInter = aliquotaIcmsInter;
	}

	@Override
	public BigDecimal getAliquotaInternaUfDest() {
		return aliquotaInternaUfDest;
	}

	@Override
	public BigDecimal getAliquotaIcmsInter() {
		return aliquotaIcmsInter;
	}
	
	@Override
	public BigDecimal getPercFCPUfDest() {
		return percFCPUfDest;
	}

	@Override
	public BigDecimal getPercIcmsInterPart() {
		return percIcmsInterPart;
	}

	@Override
	public void setPercIcmsInterPart(BigDecimal percIcmsInterPart) {
		this.percIcmsInterPart = percIcmsInterPart;
	}

	@Override
	public void setValorIcmsUfDest(BigDecimal valorIcmsUfDest) {
		this.valorIcmsUfDest = valorIcmsUfDest;
	}

	@Override
	public void setValorIcmsUfRemet(BigDecimal valorIcmsUfRemet) {
		this.valorIcmsUfRemet = valorIcmsUfRemet;
	}

	@Override
	public void setValorFcpDest(BigDecimal valorFcpDest) {
		this.valorFcpDest = valorFcpDest;
	}

	public BigDecimal getValorIcmsUfDest() {
		return valorIcmsUfDest;
	}

	public BigDecimal getValorIcmsUfRemet() {
		return valorIcmsUfRemet;
	}

	public BigDecimal getValorFcpDest() {
		return valorFcpDest;
	}

	public void setAliquotaInternaUfDest(BigDecimal aliquotaInternaUfDest) {
		this.aliquotaInternaUfDest = aliquotaInternaUfDest;
	}

	public void setPercFCPUfDest(BigDecimal percFCPUfDest) {
		this.percFCPUfDest = percFCPUfDest;
	}

	public BigDecimal getValorIcmsSTRet() {
		return valorIcmsSTRet;
	}

	public void setValorIcmsSTRet(BigDecimal valorIcmsSTRet) {
		this.valorIcmsSTRet = valorIcmsSTRet;
	}
	
	@Override
	public BigDecimal getValorBCIcmsSTRet() {
		return valorBCIcmsSTRet;
	}

	public void setValorBCIcmsSTRet(BigDecimal valorBCIcmsSTRet) {
		this.valorBCIcmsSTRet = valorBCIcmsSTRet;
	}

	public BigDecimal getBaseCalculoIcmsSTDest() {
		return baseCalculoIcmsSTDest;
	}

	public void setBaseCalculoIcmsSTDest(BigDecimal baseCalculoIcmsSTDest) {
		this.baseCalculoIcmsSTDest = baseCalculoIcmsSTDest;
	}
	
	public boolean isTributacaoDiferenciada() {
		return tributacaoDiferenciada;
	}

	public void setTributacaoDiferenciada(boolean tributacaoDiferenciada) {
		this.tributacaoDiferenciada = tributacaoDiferenciada;
	}

	public String getEanTributado() {
		return eanTributado;
	}

	public void setEanTributado(String eanTributado) {
		this.eanTributado = eanTributado;
	}

	public String getUnidadeTributado() {
		return unidadeTributado;
	}

	public void setUnidadeTributado(String unidadeTributado) {
		this.unidadeTributado = unidadeTributado;
	}

	public BigDecimal getQuantidadeTributada() {
		return quantidadeTributada;
	}

	public void setQuantidadeTributada(BigDecimal quantidadeTributada) {
		this.quantidadeTributada = quantidadeTributada;
	}

	public BigDecimal getValorUnitarioTributado() {
		return valorUnitarioTributado;
	}

	public void setValorUnitarioTributado(BigDecimal valorUnitarioTributado) {
		this.valorUnitarioTributado = valorUnitarioTributado;
	}

	@Override
	public BigDecimal getValorFcpST() {
		return valorFcpST;
	}

	@Override
	public void setValorFcpST(BigDecimal valorFcpST) {
		this.valorFcpST = valorFcpST;
	}

	@Override
	public BigDecimal getValorFcpSTRet() {
		return valorFcpSTRet;
	}

	@Override
	public void setValorFcpSTRet(BigDecimal valorFcpSTRet) {
		this.valorFcpSTRet = valorFcpSTRet;
	}

	public BigDecimal getValorTotalOutros() {
		return valorTotalOutros;
	}

	public void setValorTotalOutros(BigDecimal valorTotalOutros) {
		this.valorTotalOutros = valorTotalOutros;
	}

	public BigDecimal getValorOutros() {
		return valorOutros;
	}

	public void setValorOutros(BigDecimal valorOutros) {
		this.valorOutros = valorOutros;
	}

	public BigDecimal getValorFrete() {
		return valorFrete;
	}

	public void setValorFrete(BigDecimal valorFrete) {
		this.valorFrete = valorFrete;
	}

	public BigDecimal getValorSeguro() {
		return valorSeguro;
	}

	public void setValorSeguro(BigDecimal valorSeguro) {
		this.valorSeguro = valorSeguro;
	}

	/**
	 * Decides whether the line falls under interstate ICMS sharing by running the checks below in
	 * order. The first one that fails returns false.
	 */
	@Override
	public boolean isItemNotaComIcmsPartilha() {
		// getOrcamento() is called before any check, so the item must have a parent quote or this
		// throws.
		if (getOrcamento().getDestinatario() == null) {
			return false;
		}
		
		// A delivery address on the quote takes precedence over the recipient's own municipality.
		Municipio municipioDest = orcamento.getEnderecoCliente() != null ? orcamento.getEnderecoCliente().getMunicipio() : 
			orcamento.getDestinatario().getMunicipio();
		
		// No municipality, or a state whose sigla is "EX", ends the check with false. The
		// municipality's state and its sigla must be non-null for this comparison.
		if (municipioDest == null || municipioDest.getEstado().getSigla().equals("EX")) {
			return false;
		}
		
		// Petroleum-derived products count only when their fuel's ANP code is in this fixed list;
		// any other code returns false. The product must be non-null, and a derived product must
		// have a fuel.
		if (produto.isDerivadoPetroleo() && !Arrays
				.asList(
						"820101001",
						"820101010",
						"810102001",
						"810102004",
						"810102002",
						"810102003",
						"810101002",
						"810101001",
						"810101003",
						"220101003",
						"220101004",
						"220101002",
						"220101001",
						"220101005",
						"220101006",
						"560101001")
				.contains(produto.getCombustivel().getCodigoAnp())) {
			return false;
		}

		// Returns true only for a final consumer who is NAO_CONTRIBUINTE and whose state differs
		// from the issuer's, compared with Estado.equals. The recipient's ICMS contribution must
		// be non-null.
		if (orcamento.isConsumidorFinal()
				&& orcamento.getDestinatario().getContribuicaoIcms().equals(ContribuicaoICMSEnum.NAO_CONTRIBUINTE)
				&& !orcamento.getEmitente().getMunicipio().getEstado().equals(municipioDest.getEstado())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null; the quote item keeps no effective ICMS value. The FCP base and percentage
	 * getters that follow also return null.
	 */
	public BigDecimal getValorIcmsEfetivo() {
		return null;
	}
	
	/**
	 * Looks up the enum by the stored two-character code, which is "00" unless it was changed.
	 */
	public MotivoDesoneracaoIcmsEnum getMotivoDesoneracaoIcms() {
		return MotivoDesoneracaoIcmsEnum.getMotivoDesoneracaoByCodigo(this.getMotivoDesoneracao());
	}

	public BigDecimal getBaseCalculoFcp() {		
		return null;
	}

	public BigDecimal getBaseCalculoFcpST() {
		return null;
	}

	@Override
	public BigDecimal getPercentualFcpST() {
		return null;
	}

	public BigDecimal getValorBCFcpUfDest() {
		return null;
	}

	public BigDecimal getBaseCalculoFcpSTRet() {
		return null;
	}

	@Override
	public BigDecimal getPercentualFcpSTRet() {
		return null;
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

	public void setNumeroLote(String numeroLote) {
		this.numeroLote = numeroLote;
	}

	public void setQuantidadeLote(BigDecimal quantidadeLote) {
		this.quantidadeLote = quantidadeLote;
	}

	public void setCodigoAgregacao(String codigoAgregacao) {
		this.codigoAgregacao = codigoAgregacao;
	}
	
	/**
	 * cstIpi must be set, because its code is read without a null check before the enum lookup.
	 */
	public CstIpiEnum getCodigoCstIpi() {
		return CstIpiEnum.getCStIpiByCodigo(getCstIpi().getCodigo());
	}
		
	public String getCodigoEnquadramentoIpi() {
		return null;
	}
	
	/**
	 * Returns null rather than an empty list, so callers must check for null before iterating. The
	 * import declarations getter below does the same.
	 */
	public List<? extends IDeclaracaoExportacaoNotaFiscal> getDeclaracoesExportacao() {
		return null;
	}
	
	public List<? extends IDeclaracaoImportacaoNotaFiscal> getDeclaracoesImportacao() {
		return null;
	}

	public boolean isIndicadorEscalaRelevante() {
		return false;
	}

	public ProducaoEscalaRelevanteEnum getProducaoEscalaRelevante() {
		return ProducaoEscalaRelevanteEnum.SIM;
	}

	public String getCnpjFabricante() {
		return null;
	}
	
	public String getNumeroPedido() {
		return null;
	}
	
	public String getNumeroItemPedido() {
		return null;
	}

	/**
	 * Converts the ICMS CST entity's code to the enum; cstIcms must be non-null.
	 */
	public CstIcmsEnum getCodigoCstIcms() {
		return CstIcmsEnum.getCStIcmsByCodigo(getCstIcms().getCodigo());
	}
	
	/**
	 * Reads cstPisCofins, the same field as getCodigoCstCofins.
	 */
	public CstPisCofinsEnum getCodigoCstPis() {
		return CstPisCofinsEnum.getCstPisCofinsByCodigo(getCstPisCofins().getCodigo());
	}
	
	public CstPisCofinsEnum getCodigoCstCofins() {
		return CstPisCofinsEnum.getCstPisCofinsByCodigo(getCstPisCofins().getCodigo());
	}

	public BigDecimal getPercentualCreditoICMSSN() {
		return null;
	}

	public BigDecimal getValorCreditoICMSSN() {
		return null;
	}

	public BigDecimal getAliquotaIcmsEfetivo() {
		return null;
	}

	public BigDecimal getPercentualRedBCEfetivo() {
		return null;
	}

	public BigDecimal getValorBCEfetivo() {
		return null;
	}

	public BigDecimal getPrecoMaximoConsumidor() {
		return precoMaximoConsumidor;
	}

	public void setPrecoMaximoConsumidor(BigDecimal precoMaximoConsumidor) {
		this.precoMaximoConsumidor = precoMaximoConsumidor;
	}

	public void setCodigoProdutoAnvisa(String codigoProdutoAnvisa) {
		this.codigoProdutoAnvisa = codigoProdutoAnvisa;
	}

	public void setMotivoInsencaoAnvisa(String motivoInsencaoAnvisa) {
		this.motivoInsencaoAnvisa = motivoInsencaoAnvisa;
	}
	
	/**
	 * Converts the one-character modalidadeBCST code, which may be null if it was never set.
	 */
	public ModalidadeBaseCalculoIcmsSTEnum getModalidadeBaseCalculo() {
		return ModalidadeBaseCalculoIcmsSTEnum.getModalidadeBaseCalculoByCodigo(getModalidadeBCST());
	}

	/**
	 * This setter and the three after it discard their argument. The matching getters for FCP ST
	 * percentages and bases return null.
	 */
	@Override
	public void setPercentualFcpSt(BigDecimal aliquotaFcpSt) {
		
	}

	@Override
	public void setPercentualFcpStRet(BigDecimal aliquotaFcpStRet) {
		
	}

	@Override
	public void setBaseCalculoFcpST(BigDecimal baseCalculoFcpST) {
		
	}

	@Override
	public void setBaseCalculoFcpSTRet(BigDecimal baseCalculoFcpSTRet) {
		
	}
	public String getCodigoProdutoAnvisa() {
		return codigoProdutoAnvisa;
	}

	/**
	 * Returns the same field as getPrecoMaximoConsumidor.
	 */
	public BigDecimal getPrecoMaximoConsumidorAnvisa() {
		return precoMaximoConsumidor;
	}

	public String getMotivoInsencaoAnvisa() {
		return motivoInsencaoAnvisa;
	}

	public String getNumeroLote() {
		return numeroLote;
	}

	public BigDecimal getQuantidadeLote() {
		return quantidadeLote;
	}

	public String getCodigoAgregacao() {
		return codigoAgregacao;
	}

	/**
	 * Alternate name for getDataFabricacaoProdutoMedicamento, backed by the same field.
	 * getDataValidadeProdMedicamento below is likewise an alias.
	 */
	public Date getDataFabricacaoProdMedicamento() {
		return dataFabricacaoProdutoMedicamento;
	}

	public Date getDataValidadeProdMedicamento() {
		return dataValidadeProdutoMedicamento;
	}
	
	/**
	 * May return null for a new item, because descontoPrazo has no Java default.
	 */
	@Override
	public BigDecimal getValorDescontoPrazo() {
		return descontoPrazo;
	}

	@Override
	public void setValorDescontoPrazo(BigDecimal descontoPrazo) {
		this.descontoPrazo = descontoPrazo;
	}

	/**
	 * Returns null, whereas the cash getValorTaxaServico returns zero. The setter below discards
	 * its argument.
	 */
	@Override
	public BigDecimal getValorTaxaServicoPrazo() {
		return null;
	}

	@Override
	public void setValorTaxaServicoPrazo(BigDecimal valorTaxa) { }
}
