/*
 * JPA entity for one line item of a fiscal coupon (CupomFiscal), stored in the "ecf" schema. It
 * holds the product, CFOP, ICMS and PIS/COFINS CSTs, rates, quantities, prices and stored totals.
 * It also derives a net value and a recalculated total from those fields. It implements IItemCFe:
 * the members for taxes this item does not carry (IPI, FCP, ICMS ST, deferral and similar) return
 * null or discard their argument. The ICMS SN credit methods read the logged-in company's
 * parameters through EmpresaHelper, so their result depends on session state rather than on the
 * item alone.
 */
package br.com.velvonor.ecf.dominio.modelo.cfe;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemCFe;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.RegraCalculoEnum;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstIcmsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstPisCofinsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.ModalidadeBaseCalculoIcmsSTEnum;

import com.google.common.collect.Lists;
import com.ibm.icu.text.DecimalFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.NotEmpty;
import org.hibernate.validator.constraints.Range;
import org.belledor.persistence.PersistenceCloner;

@Entity
@Table(schema="ecf")
public class ItemCupomFiscal implements Serializable, Cloneable, IItemCFe {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -7705827816233622525L;

	/**
	 * Assigned by the database identity column, so it stays null until the first insert. It is
	 * part of equals and hashCode, so those results differ before and after that insert.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
    private Long id;
	
	/**
	 * Optional owning coupon; getDocumentoFiscal exposes it through the IDocFiscal interface.
	 */
	@ManyToOne(optional = true)
	private CupomFiscal cupomFiscal;
	
	/**
	 * Required column; getPosicaoItemTresCasa dereferences it without a null check.
	 */
	@Column(nullable = false)
	private Integer posicaoItem;
	
	/**
	 * Required product; getDadosItem and getUnidadeMedida dereference it directly and throw if it
	 * is null.
	 */
	@ManyToOne(optional = false)
	@JoinColumn(nullable = false) 
	@NotNull(message="Selecione um produto")
	private Produto produto; 
	
	@ManyToOne(optional = true) 
	private Produto kitProduto; 

	/**
	 * Raw description; getDescricaoProdutoParaAcbr derives a copy without parentheses and throws
	 * if this is null.
	 */
	@Column(nullable = false) 
	@NotEmpty(message = "Preencha a descrição do produto")
	private String descricaoProduto;

	@Column(length =  500)
	private String infAdicional;
	
	@ManyToOne(optional = false)
	@JoinColumn(nullable = false) 
	@NotNull(message = "Selecione um CFOP")
	private CFOP cfop;

	@ManyToOne()
	private TipoItem tipoItem;
	
	/**
	 * Scale 10 keeps up to ten decimal places of unit price, while the totals below are stored
	 * with scale 2.
	 */
	@Column(nullable = false, precision = 21, scale = 10)
	@NotNull(message="Deve preencher o valor unitário")
	private BigDecimal valorUnitario;

	/**
	 * Defaults to one so a new item counts as a single unit; scale 4 allows fractional quantities.
	 */
	@Column(precision = 15, scale = 4, nullable = false)
	@NotNull(message= "Preencha a quantidade")
	private BigDecimal quantidade = BigDecimal.ONE;
	
	/**
	 * Stored total; setters elsewhere in this class never recompute it, and getValorLiquido and
	 * getValorCreditoICMSSN start from this stored value.
	 */
	@Column(precision=15, scale=2)
	private BigDecimal valorTotal = BigDecimal.ZERO;
	
	/**
	 * Stored separately from getValorLiquido; no code here keeps the two in step.
	 */
	@Column(precision=15, scale=2)
	private BigDecimal valorTotalLiquido = BigDecimal.ZERO;
	
	/**
	 * Defaults to ARREDONDAMENTO; no method in this class reads it.
	 */
	@Enumerated(EnumType.STRING)
	private RegraCalculoEnum regraCalculo = RegraCalculoEnum.ARREDONDAMENTO;
	
	/**
	 * Treated as an addition: getValorLiquido always adds it, while getValorTotalCalculado adds it
	 * only when it is positive.
	 */
	@Column(precision=15, scale=2, nullable=false)
    private BigDecimal valorOutros = BigDecimal.ZERO;
    
    @Column(precision=15, scale=2, nullable=false)
    private BigDecimal valorDesconto = BigDecimal.ZERO;
    
    /**
     * Apportioned discount; getValorLiquido subtracts it, but getValorTotalCalculado ignores it.
     */
    @Column(precision=15, scale=2)
    private BigDecimal valorRateioDesconto = BigDecimal.ZERO;
    
    /**
     * Apportioned addition; getValorLiquido adds it, but getValorTotalCalculado ignores it.
     */
    @Column(precision=15, scale=2)
    private BigDecimal valorRateioAcrescimo = BigDecimal.ZERO;
    
    @Column(precision=15, scale=2)
    private BigDecimal valorTotalTributacao = BigDecimal.ZERO;
    
	/**
	 * getCodigoCstIcms maps this CST's code to CstIcmsEnum and throws if it is null.
	 */
	@ManyToOne(optional = false)
	@JoinColumn(nullable = false) 
	@NotNull(message="Selecione o CST de ICMS")
	private CST cstIcms;
	
	@Column(nullable=false, precision=15, scale=2)
	private BigDecimal valorIcms = BigDecimal.ZERO;

	/**
	 * One CST serves both PIS and COFINS, so getCodigoCstPis and getCodigoCstCofins always return
	 * the same enum value.
	 */
	@ManyToOne( optional=false)
	@JoinColumn(nullable = false)
	@NotNull(message = "Informe o CST PIS/COFINS")
	private CST cstPisCofins;

	/**
	 * Percentage between 0 and 100 with two decimals, e.g. 18.00 for 18 percent.
	 */
	@Column(nullable = false, precision = 5,scale = 2)
	@NotNull(message = "Informe a aliquota ICMS")
	@Range(min = 0, max = 100, message = "Aliquota ICMS deve estar entre 0% e 100%")
	private BigDecimal aliquotaIcms = BigDecimal.ZERO;

	@Column(nullable = false, precision = 10, scale = 2)
	private BigDecimal valorPis =  BigDecimal.ZERO;
	
	@Column(nullable = false, precision = 10, scale = 2)
	private BigDecimal valorCofins = BigDecimal.ZERO;

	/**
	 * Percentage with four decimals, e.g. 1.6500, also limited to the range 0 to 100.
	 */
	@Column(nullable = false, precision = 6,scale = 4)
	@NotNull(message = "Informe a aliquota PIS")
	@Range(min = 0, max = 100, message = "Aliquota PIS deve estar entre 0% e 100%")
	private BigDecimal aliquotaPis =  BigDecimal.ZERO;

	@Column(nullable = false, precision = 6,scale = 4)
	@NotNull(message = "Informe a aliquota COFINS")
	@Range(min = 0, max = 100, message = "Aliquota COFINS deve estar entre 0% e 100%")
	private BigDecimal aliquotaCofins = BigDecimal.ZERO;
	
	@ManyToOne
	private PromocaoProduto promocaoProduto;
	
	@Column(columnDefinition="boolean default false")
	private boolean estoqueGerado;
	
	/**
	 * Not persisted: an item loaded from the database starts with an empty list, so add-ons must
	 * be set again after each load.
	 */
	@Transient
	private List<AdicionalProduto> adicionais = Lists.newArrayList();

	/**
	 * Stored alongside frete and juros; none of the three enters getValorLiquido or
	 * getValorTotalCalculado.
	 */
	@Column(precision = 10, scale = 2)
	private BigDecimal valorTaxaServico = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal valorFrete = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal valorJuros = BigDecimal.ZERO;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getPosicaoItem() {
		return posicaoItem;
	}

	public void setPosicaoItem(Integer posicaoItem) {
		this.posicaoItem = posicaoItem;
	}

	public CupomFiscal getCupomFiscal() {
		return cupomFiscal;
	}
	
	public void setCupomFiscal(CupomFiscal cupomFiscal) {
		this.cupomFiscal = cupomFiscal;
	}
	
	@Override
	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public String getDescricaoProduto() {
		return descricaoProduto;
	}

	public void setDescricaoProduto(String descricaoProduto) {
		this.descricaoProduto = descricaoProduto;
	}

	public String getInfAdicional() {
		return infAdicional;
	}

	public void setInfAdicional(String infAdicional) {
		this.infAdicional = infAdicional;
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
	public void setTipoItem(TipoItem tipoItem) {
		this.tipoItem = tipoItem;
	}

	@Override
	public BigDecimal getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(BigDecimal valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	@Override
	public BigDecimal getQuantidade() {
		return quantidade;
	}

	@Override
	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	@Override
	public BigDecimal getValorTotal() {
		return valorTotal;
	}

	@Override
	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}

	public BigDecimal getValorTotalLiquido() {
		return valorTotalLiquido;
	}

	public void setValorTotalLiquido(BigDecimal valorTotalLiquido) {
		this.valorTotalLiquido = valorTotalLiquido;
	}

	public RegraCalculoEnum getRegraCalculo() {
		return regraCalculo;
	}

	public void setRegraCalculo(RegraCalculoEnum regraCalculo) {
		this.regraCalculo = regraCalculo;
	}

	public BigDecimal getValorOutros() {
		return valorOutros;
	}

	public void setValorOutros(BigDecimal valorOutros) {
		this.valorOutros = valorOutros;
	}

	@Override
	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	@Override
	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public BigDecimal getValorRateioDesconto() {
		return valorRateioDesconto;
	}

	public void setValorRateioDesconto(BigDecimal valorRateioDesconto) {
		this.valorRateioDesconto = valorRateioDesconto;
	}

	public BigDecimal getValorRateioAcrescimo() {
		return valorRateioAcrescimo;
	}

	public void setValorRateioAcrescimo(BigDecimal valorRateioAcrescimo) {
		this.valorRateioAcrescimo = valorRateioAcrescimo;
	}

	public BigDecimal getValorTotalTributacao() {
		return valorTotalTributacao;
	}

	@Override
	public void setValorTotalTributacao(BigDecimal valorTotalTributacao) {
		this.valorTotalTributacao = valorTotalTributacao;
	}

	@Override
	public CST getCstIcms() {
		return cstIcms;
	}

	@Override
	public void setCstIcms(CST cstIcms) {
		this.cstIcms = cstIcms;
	}

	public BigDecimal getValorIcms() {
		return valorIcms;
	}

	@Override
	public void setValorIcms(BigDecimal valorIcms) {
		this.valorIcms = valorIcms;
	}

	@Override
	public CST getCstPisCofins() {
		return cstPisCofins;
	}

	@Override
	public void setCstPisCofins(CST cstPisCofins) {
		this.cstPisCofins = cstPisCofins;
	}

	@Override
	public BigDecimal getAliquotaIcms() {
		return aliquotaIcms;
	}

	@Override
	public void setAliquotaIcms(BigDecimal aliquotaIcms) {
		this.aliquotaIcms = aliquotaIcms;
	}

	public BigDecimal getValorPis() {
		return valorPis;
	}

	@Override
	public void setValorPis(BigDecimal valorPis) {
		this.valorPis = valorPis;
	}

	public BigDecimal getValorCofins() {
		return valorCofins;
	}

	@Override
	public void setValorCofins(BigDecimal valorCofins) {
		this.valorCofins = valorCofins;
	}

	@Override
	public BigDecimal getAliquotaPis() {
		return aliquotaPis;
	}

	@Override
	public void setAliquotaPis(BigDecimal aliquotaPis) {
		this.aliquotaPis = aliquotaPis;
	}

	@Override
	public BigDecimal getAliquotaCofins() {
		return aliquotaCofins;
	}

	@Override
	public void setAliquotaCofins(BigDecimal aliquotaCofins) {
		this.aliquotaCofins = aliquotaCofins;
	}

	public boolean isEstoqueGerado() {
		return estoqueGerado;
	}
	public void setEstoqueGerado(boolean estoqueGerado) {
		this.estoqueGerado = estoqueGerado;
	}

	public List<AdicionalProduto> getAdicionais() {
		return adicionais;
	}
	public void setAdicionais(List<AdicionalProduto> adicionais) {
		this.adicionais = adicionais;
	}

	public boolean isPossuiAdicionaisLancados() {
		// Throws if setAdicionais was given null, since the list is dereferenced without a check.
		return !this.adicionais.isEmpty();
	}

	public BigDecimal getValorFrete() {
		return valorFrete;
	}

	public void setValorFrete(BigDecimal valorFrete) {
		this.valorFrete = valorFrete;
	}

	public BigDecimal getValorJuros() {
		return valorJuros;
	}

	public void setValorJuros(BigDecimal valorJuros) {
		this.valorJuros = valorJuros;
	}

	/* *************************************************************************************
    * 
    * HELPER METHODS
    * 
    ***************************************************************************************/
	
	@Override
	public BigDecimal getValorTaxaServico() {
		return valorTaxaServico;
	}
	
	@Override
	public void setValorTaxaServico(BigDecimal valorTaxaServico) {
		this.valorTaxaServico = valorTaxaServico;
	}
	
	/**
    * <= valorTotal - desconto + acrescimo 
    */
	public BigDecimal getValorLiquido(){
        // Starts from the stored valorTotal, not from quantity times unit price. Example: total
        // 100.00, discount 5.00, apportioned discount 2.00, other 3.00 and apportioned addition
        // 1.00 give 100.00 - 7.00 + 4.00 = 97.00.
        BigDecimal valorLiquido = this.valorTotal;
        
        valorLiquido = MoneyHelper.subtrair(valorLiquido, getValorTotalDescontos());
        valorLiquido = MoneyHelper.somar(valorLiquido, getValorTotalAcrescimos());
        
        return valorLiquido;
    }
    
    /**
     * Item discount plus its share of a document-level discount.
     */
    private BigDecimal getValorTotalDescontos() {
    	return MoneyHelper.somar(this.valorDesconto , this.valorRateioDesconto);
    }
    
    /**
     * Other charges plus the item's share of a document-level addition.
     */
    private BigDecimal getValorTotalAcrescimos() {
    	return MoneyHelper.somar(this.valorOutros , this.valorRateioAcrescimo);
    }

    /**
     * Calcula o valor total do item (quantidade * valor unitário - desconto + outras despesas)
     */
    public BigDecimal getValorTotalCalculado(){
    	
        // Each missing input counts as zero, so an item without a price yields a total of zero
        // rather than an exception.
        BigDecimal qtde = NumberHelper.zeroIfNull(this.getQuantidade());
        BigDecimal valorUnit = NumberHelper.zeroIfNull(this.getValorUnitario());
        BigDecimal desconto = NumberHelper.zeroIfNull(this.getValorDesconto());
        BigDecimal outrasDepesas = NumberHelper.zeroIfNull(this.getValorOutros());
        
        // Reuses valorUnit to hold the gross amount. Example: quantity 3 at 2.50 gives 7.50.
        valorUnit = MoneyHelper.multiplicar(qtde, valorUnit);
        
        // Any non-zero discount is subtracted, so a negative discount raises the total. Continuing
        // the example, a discount of 0.50 leaves 7.00.
        if(desconto.compareTo(BigDecimal.ZERO) != 0){
            valorUnit = valorUnit.subtract(desconto);
        }
        
        // Only a positive value is added, so a negative or zero valorOutros leaves the total
        // unchanged. With 1.20 the example becomes 8.20.
        if(outrasDepesas.compareTo(BigDecimal.ZERO) > 0){
            valorUnit = valorUnit.add(outrasDepesas);
        }
        
        // Rounds the result to two places to match the scale of the stored money columns.
        return MoneyHelper.arredondarDuasCasas(valorUnit);
    }
    
    public String getPosicaoItemTresCasa() {
    	// Left-pads with zeros to at least three characters: 7 becomes "007", and 1234 stays
    	// "1234" because leftPad never truncates.
    	return StringUtils.leftPad(getPosicaoItem().toString(),3, "0");
    }
    
    public String getDescricaoProdutoParaAcbr() {
    	// Removes every "(" and ")" character; the brackets are escaped because replaceAll takes a
    	// regular expression. Example: "Suco (lata)" becomes "Suco lata".
    	String novaDescricao = this.descricaoProduto;
    	novaDescricao = novaDescricao.replaceAll("\\(", "");
    	novaDescricao = novaDescricao.replaceAll("\\)", "");
    	return novaDescricao;
    }
    
    public String getDadosItem() {
		// Builds "internal code | description - price", formatting the price with ICU's currency
		// instance for the default locale.
		return new StringBuilder(this.produto.getCodigoInterno()+" | " + getDescricaoProduto() + 
				" - ").append(DecimalFormat.getCurrencyInstance().format(this.valorUnitario)).toString();
	}
    
    @Override
    public IDocFiscal getDocumentoFiscal() {
    	return this.cupomFiscal;
    }
    
    @Override
    public Produto getKitProduto() {
    	return kitProduto;
    }
    
    public void setKitProduto(Produto kitProduto) {
    	this.kitProduto = kitProduto;
    }
    
	@Override
	public int hashCode() {
		// Combines the same seven fields that equals compares, so equal items always have equal
		// hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cfop == null) ? 0 : cfop.hashCode());
		result = prime * result + ((cstIcms == null) ? 0 : cstIcms.hashCode());
		result = prime * result
				+ ((cstPisCofins == null) ? 0 : cstPisCofins.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((produto == null) ? 0 : produto.hashCode());
		result = prime * result
				+ ((quantidade == null) ? 0 : quantidade.hashCode());
		
		result = prime * result
					+ ((valorUnitario == null) ? 0 : valorUnitario.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares cfop, both CSTs, id, produto, quantidade and valorUnitario. BigDecimal.equals
		// is scale-sensitive, so a quantity of 1.0 differs from 1.00. The exact getClass test
		// means a subclass instance never equals a plain instance.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ItemCupomFiscal other = (ItemCupomFiscal) obj;
		if (cfop == null) {
			if (other.cfop != null)
				return false;
		} else if (!cfop.equals(other.cfop))
			return false;
		if (cstIcms == null) {
			if (other.cstIcms != null)
				return false;
		} else if (!cstIcms.equals(other.cstIcms))
			return false;
		if (cstPisCofins == null) {
			if (other.cstPisCofins != null)
				return false;
		} else if (!cstPisCofins.equals(other.cstPisCofins))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (produto == null) {
			if (other.produto != null)
				return false;
		} else if (!produto.equals(other.produto))
			return false;
		if (quantidade == null) {
			if (other.quantidade != null)
				return false;
		} else if (!quantidade.equals(other.quantidade))
			return false;
		if (valorUnitario == null) {
			if (other.valorUnitario != null)
				return false;
		} else if (!valorUnitario.equals(other.valorUnitario))
			return false;
		return true;
	}
	
	public ItemCupomFiscal generateCopy() {
		// Delegates the copy to PersistenceCloner; the cast assumes that it returns an
		// ItemCupomFiscal.
		return (ItemCupomFiscal) new PersistenceCloner(this).generateCopyToPersist();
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
	public String getUnidadeMedida() {
		// Prefers the product's free-text commercial unit, then the sigla of its commercial unit
		// of measure, both upper-cased; when neither is set it falls back to an empty string.
		return getProduto().getUnidadeComercial() != null ? getProduto().getUnidadeComercial().toUpperCase() : getProduto().getUnidadeMedidaComercial() != null ? getProduto().getUnidadeMedidaComercial().getSigla().toUpperCase() : "";
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the clone shares the same entity references,
		// BigDecimal values and adicionais list with this item.
		return super.clone();
	}
	
	/**
	 * Always false for this item.
	 */
	@Override
	public boolean isReducaoBaseIcmsJaAplicado() {
		// TODO Não se aplica
		return false;
	}
	
	public CstIcmsEnum getCodigoCstIcms() {
		// Looks the enum up by the CST's code string.
		return CstIcmsEnum.getCStIcmsByCodigo(getCstIcms().getCodigo());
	}
	
	public CstPisCofinsEnum getCodigoCstPis() {
		return CstPisCofinsEnum.getCstPisCofinsByCodigo(getCstPisCofins().getCodigo());
	}
	
	public CstPisCofinsEnum getCodigoCstCofins() {
		return CstPisCofinsEnum.getCstPisCofinsByCodigo(getCstPisCofins().getCodigo());
	}

	/**
	 * From here on, most IPI, FCP, ICMS ST, MVA and deferral members of IItemCFe return null, and
	 * their setters discard the value passed in.
	 */
	@Override
	public CST getCstIpi() {
		return null;
	}


	@Override
	public void setAliquotaIpi(BigDecimal aliquotaIpi) {		
		// TODO Não se aplica			
	}

	@Override
	public BigDecimal getAliquotaIpi() {
		// TODO Não se aplica
		return null;
	}
	
	@Override
	public BigDecimal getAliquotaFcp() {
		// TODO Não se aplica
		return null;
	}

	@Override
	public void setAliquotaFcp(BigDecimal aliquotaFcp) {		
		// TODO Não se aplica	
	}

	@Override
	public BigDecimal getPercentualRedBCIcms() {
		// TODO Não se aplica
		return null;
	}

	@Override
	public BigDecimal getBaseCalcIcms() {
		// TODO Não se aplica
		return null;
	}

	@Override
	public BigDecimal getAliquotaIcmsEfetivo() {
		// TODO Não se aplica
		return null;
	}

	@Override
	public BigDecimal getValorIpi() {
		// TODO Não se aplica
		return null;
	}

	@Override
	public void setCstIpi(CST cstIpi) {
		
	}

	@Override
	public void setPercentualRedBCIcms(BigDecimal percentualRedBCIcms) {
		
	}

	@Override
	public void setBaseCalcIcms(BigDecimal baseCalcIcms) {
		
	}

	@Override
	public void setValorIpi(BigDecimal valorIpi) {
		
	}

	/**
	 * These ICMS ST and operation values always read as null, so callers that combine them must
	 * handle null.
	 */
	@Override
	public BigDecimal getValorIcmsST() {
		return null;
	}
	@Override
	public BigDecimal getValorBCST() {
		return null;
	}

	@Override
	public BigDecimal getAliquotaMva() {
		return null;
	}

	@Override
	public BigDecimal getValorMva() {
		return null;
	}

	@Override
	public BigDecimal getAliquotaIcmsST() {
		return null;
	}

	@Override
	public BigDecimal getAliquotaIcmsSTDestino() {
		return null;
	}

	@Override
	public BigDecimal getValorIcmsOperacao() {
		return null;
	}

	@Override
	public BigDecimal getValorIcmsDiferido() {
		return null;
	}

	@Override
	public BigDecimal getPercentualDiferimento() {
		return null;
	}

	@Override
	public void setValorIcmsOperacao(BigDecimal valorIcmsOperacao) {
		
	}

	@Override
	public void setPercentualDiferimento(BigDecimal percentualDiferenciamento) {
		
	}

	@Override
	public void setValorIcmsDiferido(BigDecimal valorIcmsDiferido) {
	}

	@Override
	public void setValorMva(BigDecimal valorMva) {
		
	}
	
	@Override
	public void setValorBCST(BigDecimal valorBcst) {
		
	}
	
	@Override
	public void setValorIcmsST(BigDecimal valorIcmsST) {
		
	}

	@Override
	public void setValorIcmsSTDest(BigDecimal valorIcmsSTDest) {
		
	}
	
	@Override
	public BigDecimal getReducaoBCIcmsST() {
		return null;
	}

	@Override
	public void setReducaoBCIcmsST(BigDecimal reducaoBCIcmsST) {
		
	}

	@Override
	public BigDecimal getAliquotaIpiDevolvido() {
		return null;
	}

	@Override
	public void setAliquotaIpiDevolvido(BigDecimal aliquotaIpiDevolvido) {
		
	}

	@Override
	public BigDecimal getValorIpiDevolvido() {
		return null;
	}

	@Override
	public void setValorIpiDevolvido(BigDecimal valorIpiDevolvido) {
		
	}

	@Override
	public ModalidadeBaseCalculoIcmsSTEnum getModalidadeBaseCalculo() {
		return null;
	}

	@Override
	public void setValorFcp(BigDecimal valorFCP) {
		
	}

	@Override
	public BigDecimal getValorFcp() {
		return null;
	}

	@Override
	public void setValorFcpST(BigDecimal valorFCPST) {
		
	}

	@Override
	public BigDecimal getValorFcpST() {
		return null;
	}

	@Override
	public void setValorFcpSTRet(BigDecimal valorFCPSTRet) {
		
	}

	@Override
	public BigDecimal getValorFcpSTRet() {
		return null;
	}

	/**
	 * This item is always a product line here, so there is never a linked service.
	 */
	@Override
	public Servico getServico() {
		return null;
	}

	@Override
	public String getCodigoBeneficioFiscal() {
		return null;
	}

	@Override
	public void setCodigoBeneficioFiscal(String codigoBeneficioFiscal) {
	}

	@Override
	public BigDecimal getPercentualFcpST() {
		return null;
	}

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

	@Override
	public BigDecimal getPercentualFcpSTRet() {
		return null;
	}

	public BigDecimal getPercentualCreditoICMSSN() {
		
		// Returns the company's configured percentage as-is, or null when there are no logged-in
		// company parameters.
		ParametrosEmpresa parametroEmpresa = EmpresaHelper.getParametrosEmpresaLogada();
		
		if (parametroEmpresa != null) {
			return parametroEmpresa.getPercentualCreditoICMSSN();
		}
		
		return null;
	}

	public BigDecimal getValorCreditoICMSSN() {
		
		// Returns null unless both the company parameters and the percentage exist. Otherwise it
		// computes valorTotal times percentage divided by 100 without rounding: 200.00 at 1.25
		// gives 200.00 × 0.0125 = 2.500000.
		ParametrosEmpresa parametroEmpresa = EmpresaHelper.getParametrosEmpresaLogada();

		if (parametroEmpresa != null && parametroEmpresa.getPercentualCreditoICMSSN() != null) {			

			// Dividing by 100 always terminates, so divide without a MathContext cannot throw
			// here. The product keeps the combined scale of its operands.
			return getValorTotal().multiply( (parametroEmpresa.getPercentualCreditoICMSSN().divide(new BigDecimal(100))) );
		}
		
		return null;
	}

	@Override
	public Boolean getIpiUnitario() {
		return null;
	}

	@Override
	public BigDecimal getValorDescontoPrazo() {
		return null;
	}

	@Override
	public void setValorDescontoPrazo(BigDecimal valor) {
	}

	@Override
	public BigDecimal getValorTaxaServicoPrazo() {
		return null;
	}

	@Override
	public void setValorTaxaServicoPrazo(BigDecimal valorTaxa) {
		
	}

	@Override
	public BigDecimal getValorBCIcmsSTRet() {
		return null;
	}

	@Override
	public BigDecimal getValorIcmsSTRet() {
		return null;
	}

	@Override
	public BigDecimal getPercentualRedBCEfetivo() {
		return null;
	}

	@Override
	public BigDecimal getValorBCEfetivo() {
		return null;
	}	
}
