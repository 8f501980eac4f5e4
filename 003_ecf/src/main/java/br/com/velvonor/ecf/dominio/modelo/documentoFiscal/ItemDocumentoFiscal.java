/*
 * JPA entity for one line of a fiscal entry document. It holds the item's identity (product, code,
 * description, position, NCM, CEST), its classification references (CFOP, item type, unit, one CST
 * per tax) and its quantity and prices. For each of ICMS, ICMS ST, IPI, PIS and COFINS it holds a
 * rate, a base and an amount, plus discount, freight, insurance and other charges. Numeric fields
 * start at zero, and quantity starts at one, so a fresh item never yields null arithmetic; the
 * setters still accept null, which the two derived totals read as zero. Equality and hashing rest
 * only on the database id, and clone keeps that id.
 */
package br.com.velvonor.ecf.dominio.modelo.documentoFiscal;

import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Item de um documento fiscal de entrada lançado manualmente (nota, conhecimento, conta de consumo),
 * escriturado no SPED (C170/C190).
 */
@Entity
public class ItemDocumentoFiscal implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns the id on insert, so it stays null until the item is persisted and
	 * flushed; equals and hashCode both depend on that.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The foreign key to the parent document lives in this entity's table, so this field is what
	 * ties the row to its document when it is saved.
	 */
	@ManyToOne
	private DocumentoFiscal documentoFiscal;

	@ManyToOne
	private Produto produto;

	@Column(length = 60)
	private String codigo;

	@Column(length = 120)
	private String descricaoItem;

	/**
	 * Nothing in this class assigns or checks the position; it stays null until set from outside.
	 */
	@Column
	private Integer posicaoItem;

	@ManyToOne
	private CFOP cfop;

	/**
	 * Stored as plain text of up to 4 characters, separately from the cfop reference above;
	 * nothing in this class keeps the two in step.
	 */
	@Column(length = 4)
	private String cfopEntrada;

	@ManyToOne
	private TipoItem tipoItem;

	@ManyToOne
	private UnidadeMedida unidadeMedida;

	/**
	 * Column lengths cap the stored codes at 8 characters for NCM, 3 for its exception and 7 for
	 * CEST; this class does not trim longer strings.
	 */
	@Column(length = 8)
	private String numeroNCM;

	@Column(length = 3)
	private String excecaoNCM;

	@Column(length = 7)
	private String cest;

	/**
	 * A one-character code that starts as "0" on every new item; this class never checks which
	 * values are allowed.
	 */
	@Column(length = 1)
	private String movimentacaoFisica = "0";

	/**
	 * The columnDefinition only shapes the generated table, so rows inserted outside JPA also
	 * default to true; new Java objects get true from the initializer.
	 */
	@Column(columnDefinition = "boolean default true")
	private boolean usarCSTtabela = true;

	/**
	 * Quantity starts at one while price and total start at zero, so a new item is worth zero;
	 * precision 15, scale 4 leaves 11 integer digits, up to 99999999999.9999.
	 */
	@Column(precision = 15, scale = 4)
	private BigDecimal quantidadeComercial = BigDecimal.ONE;

	/**
	 * Unit price keeps 10 decimals and 11 integer digits (precision 21, scale 10).
	 */
	@Column(precision = 21, scale = 10)
	private BigDecimal valorUnitarioComercial = BigDecimal.ZERO;

	/**
	 * Stored as given; no method here recomputes it from quantity times unit price.
	 */
	@Column(precision = 13, scale = 2)
	private BigDecimal valorTotalProduto = BigDecimal.ZERO;

	/**
	 * Four independent references into the same CST table, one per tax, and any of them may be
	 * null.
	 */
	@ManyToOne
	private CST cstIcms;

	@ManyToOne
	private CST cstIpi;

	@ManyToOne
	private CST cstPis;

	@ManyToOne
	private CST cstCofins;

	/**
	 * Rates use precision 7, scale 4, so the largest value that fits is 999.9999; every rate
	 * starts at zero.
	 */
	@Column(precision = 7, scale = 4)
	private BigDecimal aliquotaIcms = BigDecimal.ZERO;

	@Column(precision = 7, scale = 4)
	private BigDecimal aliquotaIcmsST = BigDecimal.ZERO;

	@Column(precision = 7, scale = 4)
	private BigDecimal aliquotaIpi = BigDecimal.ZERO;

	@Column(precision = 7, scale = 4)
	private BigDecimal aliquotaPis = BigDecimal.ZERO;

	@Column(precision = 7, scale = 4)
	private BigDecimal aliquotaCofins = BigDecimal.ZERO;

	/**
	 * Monetary fields use precision 13, scale 2, up to 99999999999.99, and start at zero rather
	 * than null.
	 */
	@Column(precision = 13, scale = 2)
	private BigDecimal valorBCIcms = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorBCIcmsST = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorBCIpi = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorBCPis = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorBCCofins = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorIcms = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorIcmsST = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorIpi = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorPis = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorCofins = BigDecimal.ZERO;

	/**
	 * Only the discount enters getValorTotalCalculado; no method here adds freight, insurance,
	 * other charges or the UF fields below.
	 */
	@Column(precision = 13, scale = 2)
	private BigDecimal valorDesconto = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorFrete = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorSeguro = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorOutrasDespesas = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal outroValor = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorFcpUfDest = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorIcmsUfDest = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorIcmsUfRemet = BigDecimal.ZERO;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public DocumentoFiscal getDocumentoFiscal() {
		return documentoFiscal;
	}

	public void setDocumentoFiscal(DocumentoFiscal documentoFiscal) {
		this.documentoFiscal = documentoFiscal;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricaoItem() {
		return descricaoItem;
	}

	public void setDescricaoItem(String descricaoItem) {
		this.descricaoItem = descricaoItem;
	}

	public Integer getPosicaoItem() {
		return posicaoItem;
	}

	public void setPosicaoItem(Integer posicaoItem) {
		this.posicaoItem = posicaoItem;
	}

	public CFOP getCfop() {
		return cfop;
	}

	public void setCfop(CFOP cfop) {
		this.cfop = cfop;
	}

	public String getCfopEntrada() {
		return cfopEntrada;
	}

	public void setCfopEntrada(String cfopEntrada) {
		this.cfopEntrada = cfopEntrada;
	}

	public TipoItem getTipoItem() {
		return tipoItem;
	}

	public void setTipoItem(TipoItem tipoItem) {
		this.tipoItem = tipoItem;
	}

	public UnidadeMedida getUnidadeMedida() {
		return unidadeMedida;
	}

	public void setUnidadeMedida(UnidadeMedida unidadeMedida) {
		this.unidadeMedida = unidadeMedida;
	}

	public String getNumeroNCM() {
		return numeroNCM;
	}

	public void setNumeroNCM(String numeroNCM) {
		this.numeroNCM = numeroNCM;
	}

	public String getExcecaoNCM() {
		return excecaoNCM;
	}

	public void setExcecaoNCM(String excecaoNCM) {
		this.excecaoNCM = excecaoNCM;
	}

	public String getCest() {
		return cest;
	}

	public void setCest(String cest) {
		this.cest = cest;
	}

	public String getMovimentacaoFisica() {
		return movimentacaoFisica;
	}

	public void setMovimentacaoFisica(String movimentacaoFisica) {
		this.movimentacaoFisica = movimentacaoFisica;
	}

	public boolean isUsarCSTtabela() {
		return usarCSTtabela;
	}

	public void setUsarCSTtabela(boolean usarCSTtabela) {
		this.usarCSTtabela = usarCSTtabela;
	}

	public BigDecimal getQuantidadeComercial() {
		return quantidadeComercial;
	}

	public void setQuantidadeComercial(BigDecimal quantidadeComercial) {
		this.quantidadeComercial = quantidadeComercial;
	}

	public BigDecimal getValorUnitarioComercial() {
		return valorUnitarioComercial;
	}

	public void setValorUnitarioComercial(BigDecimal valorUnitarioComercial) {
		this.valorUnitarioComercial = valorUnitarioComercial;
	}

	public BigDecimal getValorTotalProduto() {
		return valorTotalProduto;
	}

	public void setValorTotalProduto(BigDecimal valorTotalProduto) {
		this.valorTotalProduto = valorTotalProduto;
	}

	public CST getCstIcms() {
		return cstIcms;
	}

	public void setCstIcms(CST cstIcms) {
		this.cstIcms = cstIcms;
	}

	public CST getCstIpi() {
		return cstIpi;
	}

	public void setCstIpi(CST cstIpi) {
		this.cstIpi = cstIpi;
	}

	public CST getCstPis() {
		return cstPis;
	}

	public void setCstPis(CST cstPis) {
		this.cstPis = cstPis;
	}

	public CST getCstCofins() {
		return cstCofins;
	}

	public void setCstCofins(CST cstCofins) {
		this.cstCofins = cstCofins;
	}

	public BigDecimal getAliquotaIcms() {
		return aliquotaIcms;
	}

	public void setAliquotaIcms(BigDecimal aliquotaIcms) {
		this.aliquotaIcms = aliquotaIcms;
	}

	public BigDecimal getAliquotaIcmsST() {
		return aliquotaIcmsST;
	}

	public void setAliquotaIcmsST(BigDecimal aliquotaIcmsST) {
		this.aliquotaIcmsST = aliquotaIcmsST;
	}

	public BigDecimal getAliquotaIpi() {
		return aliquotaIpi;
	}

	public void setAliquotaIpi(BigDecimal aliquotaIpi) {
		this.aliquotaIpi = aliquotaIpi;
	}

	public BigDecimal getAliquotaPis() {
		return aliquotaPis;
	}

	public void setAliquotaPis(BigDecimal aliquotaPis) {
		this.aliquotaPis = aliquotaPis;
	}

	public BigDecimal getAliquotaCofins() {
		return aliquotaCofins;
	}

	public void setAliquotaCofins(BigDecimal aliquotaCofins) {
		this.aliquotaCofins = aliquotaCofins;
	}

	public BigDecimal getValorBCIcms() {
		return valorBCIcms;
	}

	public void setValorBCIcms(BigDecimal valorBCIcms) {
		this.valorBCIcms = valorBCIcms;
	}

	public BigDecimal getValorBCIcmsST() {
		return valorBCIcmsST;
	}

	public void setValorBCIcmsST(BigDecimal valorBCIcmsST) {
		this.valorBCIcmsST = valorBCIcmsST;
	}

	public BigDecimal getValorBCIpi() {
		return valorBCIpi;
	}

	public void setValorBCIpi(BigDecimal valorBCIpi) {
		this.valorBCIpi = valorBCIpi;
	}

	public BigDecimal getValorBCPis() {
		return valorBCPis;
	}

	public void setValorBCPis(BigDecimal valorBCPis) {
		this.valorBCPis = valorBCPis;
	}

	public BigDecimal getValorBCCofins() {
		return valorBCCofins;
	}

	public void setValorBCCofins(BigDecimal valorBCCofins) {
		this.valorBCCofins = valorBCCofins;
	}

	public BigDecimal getValorIcms() {
		return valorIcms;
	}

	public void setValorIcms(BigDecimal valorIcms) {
		this.valorIcms = valorIcms;
	}

	public BigDecimal getValorIcmsST() {
		return valorIcmsST;
	}

	public void setValorIcmsST(BigDecimal valorIcmsST) {
		this.valorIcmsST = valorIcmsST;
	}

	public BigDecimal getValorIpi() {
		return valorIpi;
	}

	public void setValorIpi(BigDecimal valorIpi) {
		this.valorIpi = valorIpi;
	}

	public BigDecimal getValorPis() {
		return valorPis;
	}

	public void setValorPis(BigDecimal valorPis) {
		this.valorPis = valorPis;
	}

	public BigDecimal getValorCofins() {
		return valorCofins;
	}

	public void setValorCofins(BigDecimal valorCofins) {
		this.valorCofins = valorCofins;
	}

	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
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

	public BigDecimal getValorOutrasDespesas() {
		return valorOutrasDespesas;
	}

	public void setValorOutrasDespesas(BigDecimal valorOutrasDespesas) {
		this.valorOutrasDespesas = valorOutrasDespesas;
	}

	public BigDecimal getOutroValor() {
		return outroValor;
	}

	public void setOutroValor(BigDecimal outroValor) {
		this.outroValor = outroValor;
	}

	public BigDecimal getValorFcpUfDest() {
		return valorFcpUfDest;
	}

	public void setValorFcpUfDest(BigDecimal valorFcpUfDest) {
		this.valorFcpUfDest = valorFcpUfDest;
	}

	public BigDecimal getValorIcmsUfDest() {
		return valorIcmsUfDest;
	}

	public void setValorIcmsUfDest(BigDecimal valorIcmsUfDest) {
		this.valorIcmsUfDest = valorIcmsUfDest;
	}

	public BigDecimal getValorIcmsUfRemet() {
		return valorIcmsUfRemet;
	}

	public void setValorIcmsUfRemet(BigDecimal valorIcmsUfRemet) {
		this.valorIcmsUfRemet = valorIcmsUfRemet;
	}

	/**
	 * Mesmo valor de {@link #getValorBCIcmsST()} (grafia usada pelo agrupamento do SPED).
	 */
	public BigDecimal getValorBCIcmsSt() {
		// Reads the same field as getValorBCIcmsST, so both names always return the same value.
		return valorBCIcmsST;
	}

	/**
	 * Valor total do item (VL_ITEM do registro C170): o total dos produtos do item, zero se não informado.
	 */
	public BigDecimal getValorTotal() {
		// A null total can only come from the setter; reading it as zero spares callers who sum
		// items a null check.
		return valorTotalProduto != null ? valorTotalProduto : BigDecimal.ZERO;
	}

	/**
	 * Total dos produtos menos o desconto (valores nulos contam como zero).
	 */
	public BigDecimal getValorTotalCalculado() {
		// Example: total 100.00 and discount 5.50 give 94.50; total null and discount 2.00 give
		// -2.00. The result carries the larger of the two scales.
		BigDecimal desconto = valorDesconto != null ? valorDesconto : BigDecimal.ZERO;
		return getValorTotal().subtract(desconto);
	}

	/**
	 * Cópia rasa com o mesmo documento; usada para desfazer a edição cancelada de um item, por isso
	 * mantém também o id.
	 */
	@Override
	public ItemDocumentoFiscal clone() throws CloneNotSupportedException {
		// Object.clone copies each field as is, which works only because the class implements
		// Cloneable. BigDecimal values are immutable, so sharing them is harmless. The referenced
		// entities (document, product, CFOP, CSTs, unit) are the same objects in both copies.
		return (ItemDocumentoFiscal) super.clone();
	}


	/**
	 * The hash depends on id alone: 31 while id is null, 31 + id.hashCode() afterwards, so the
	 * value changes when the database assigns the id.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * The classes must match exactly, so an instance of a subclass never equals a plain instance
	 * with the same id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ItemDocumentoFiscal other = (ItemDocumentoFiscal) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
