/*
 * Holds one line item of a consumer invoice as a persisted entity in the notafiscal schema. It
 * stores the product, CFOP, tax codes, and the ICMS, ICMS ST, effective ICMS, PIS and COFINS rates
 * and amounts, along with discounts, fees and deferred-payment values. Callers fill the tax fields
 * through the IItemNFCe setters; this class itself computes only a few values: a recalculated line
 * total, a Simples Nacional credit from the logged company's parameters, a unit label and lookups
 * of code enums. Members of the interface that have no storage here (IPI, FCP, MVA, deferral,
 * service) return null or discard what they receive. Fields marked transient hold screen or
 * session state that is never stored.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc;

import br.com.velvonor.ecf.aplicacao.annotations.ItemNotaConsumidorDesconto;
import br.com.velvonor.ecf.aplicacao.annotations.ItemNotaConsumidorDescricao;
import br.com.velvonor.ecf.aplicacao.annotations.ItemNotaConsumidorQuantidade;
import br.com.velvonor.ecf.aplicacao.annotations.ItemNotaConsumidorValorUnitario;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemNFCe;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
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
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;
import org.hibernate.validator.constraints.Range;

/**
 * Beyond the field-level bean validation constraints, the four class-level item annotations carry
 * further checks on description, quantity, unit value and discount. The class is Serializable, and
 * its clone is what lets an item be copied into a new unsaved row.
 */
@Entity
@Table(schema = "notafiscal")
@ItemNotaConsumidorDesconto
@ItemNotaConsumidorQuantidade
@ItemNotaConsumidorValorUnitario
@ItemNotaConsumidorDescricao
public class ItemNotaFiscalConsumidor implements Serializable, Cloneable, IItemNFCe {

	/**
	 * Keep this value fixed so that serialized items stay readable after the class changes.
	 */
	private static final long serialVersionUID = -4403052700724517594L;

	/**
	 * Null until the IDENTITY column assigns it on insert, and reset to null by clone. It takes
	 * part in equals and hashCode, so an item's hash changes at the moment it is first persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The owning invoice, which getDocumentoFiscal also returns as an IDocFiscal.
	 */
	@ManyToOne
	private NotaFiscalConsumidor notaFiscalConsumidor;

	/**
	 * Required in the database but never assigned by this class, so the caller must number the
	 * items before persisting.
	 */
	@Column(nullable = false)
	private Integer posicaoItem;

	/**
	 * Mandatory for validation and for the column. getDadosItem, isImportacao, getUnidadeMedida
	 * and the getValorPrazo fallback all dereference it and throw NullPointerException when it is
	 * null.
	 */
	@ManyToOne(optional = false)
	@JoinColumn(nullable = false)
	@NotNull(message = "Selecione um produto")
	private Produto produto;
	
	/**
	 * Optional second product reference, exposed through the interface; nothing in this class
	 * reads it.
	 */
	@ManyToOne
	private Produto kitProduto;

	@Column(nullable = false)
	@NotEmpty(message = "Preencha a descrição do produto")
	private String descricaoProduto;

	/**
	 * Free text up to 500 characters, limited only by the column length and not by a validation
	 * annotation.
	 */
	@Column(length = 500)
	private String infAdicional;

	@ManyToOne(optional = false)
	@JoinColumn(nullable = false)
	@NotNull(message = "Selecione um CFOP")
	private CFOP cfop;

	/**
	 * Stored with 10 decimal places, so unit prices keep more precision than the 2-place money
	 * columns they feed.
	 */
	@Column(nullable = false, precision = 21, scale = 10)
	@NotNull(message = "Deve preencher o valor unitário")
	private BigDecimal valorUnitario;

	/**
	 * Starts at zero, so the product-price fallback in getValorPrazo only applies after an
	 * explicit null is set or loaded.
	 */
	@Column(precision = 14, scale = 2, columnDefinition = "Numeric(14,2) default 0.00")
	private BigDecimal valorPrazo = BigDecimal.ZERO;
	
	@Column(nullable = false, precision = 10, scale = 2)
	@NotNull(message = "Deve preencher a base de calculo do ICMS")
	private BigDecimal baseCalcIcms = BigDecimal.ZERO;

	/**
	 * Expressed as a percentage, so 12.5 means a 12.5% reduction; Range checks it lies between 0
	 * and 100.
	 */
	@Column(precision = 6, scale = 4)
	@Range(min = 0, max = 100, message = "Percentual de red. da base de calc. deve estar entre 0% e 100%")
	private BigDecimal percentualRedBCIcms = BigDecimal.ZERO;

	@Column(nullable = false, precision = 10, scale = 2)
	private BigDecimal valorIcms = BigDecimal.ZERO;

	/**
	 * Same percentage scale as the other rates: 18 means 18%.
	 */
	@Column(nullable = false, precision = 6, scale = 4)
	@NotNull(message = "Informe a aliquota ICMS")
	@Range(min = 0, max = 100, message = "Aliquota ICMS deve estar entre 0% e 100%")
	private BigDecimal aliquotaIcms = BigDecimal.ZERO;

	/**
	 * Resolved to CstIcmsEnum through its codigo by getCodigoCstIcms, which throws if this is
	 * null.
	 */
	@ManyToOne(optional = false)
	@JoinColumn(nullable = false)
	@NotNull(message = "Selecione o CST de ICMS")
	private CST cstIcms;

	@Column(nullable = false, precision = 10, scale = 2)
	private BigDecimal valorPis = BigDecimal.ZERO;

	@Column(nullable = false, precision = 10, scale = 2)
	private BigDecimal valorCofins = BigDecimal.ZERO;

	@Column(nullable = false, precision = 6, scale = 4)
	@NotNull(message = "Informe a aliquota PIS")
	@Range(min = 0, max = 100, message = "Aliquota PIS deve estar entre 0% e 100%")
	private BigDecimal aliquotaPis = BigDecimal.ZERO;

	@Column(nullable = false, precision = 6, scale = 4)
	@NotNull(message = "Informe a aliquota COFINS")
	@Range(min = 0, max = 100, message = "Aliquota COFINS deve estar entre 0% e 100%")
	private BigDecimal aliquotaCofins = BigDecimal.ZERO;

	/**
	 * A single code shared by PIS and COFINS; both getCodigoCstPis and getCodigoCstCofins read it.
	 */
	@ManyToOne(optional = false)
	@JoinColumn(nullable = false)
	@NotNull(message = "Informe o CST PIS/COFINS")
	private CST cstPisCofins;

	@ManyToOne(optional = false)
	@JoinColumn(nullable = false)
	private TipoItem tipoItem;

	/**
	 * Defaults to 1 for new items and keeps 4 decimals, which allows fractional quantities such as
	 * weights.
	 */
	@Column(precision = 10, scale = 4, nullable = false)
	@NotNull(message = "Preencha a quantidade")
	private BigDecimal quantidade = new BigDecimal(1);

	@Column(precision = 10, scale = 2, nullable = false)
	private BigDecimal valorFrete = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2, nullable = false)
	private BigDecimal valorSeguro = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2, nullable = false)
	private BigDecimal valorOutros = BigDecimal.ZERO;

	/**
	 * A stored value set by callers with 4 decimals; it is not kept in sync with
	 * getValorTotalCalculado, and getValorCreditoICMSSN uses this stored value.
	 */
	@Column(precision = 10, scale = 4, nullable = false)
	private BigDecimal valorTotal = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2, nullable = false)
	private BigDecimal valorDesconto = BigDecimal.ZERO;

	/**
	 * One-character code that getModalidadeBaseCalculo maps to ModalidadeBaseCalculoIcmsSTEnum.
	 */
	@Column(length = 1)
	private String modalidadeBCST;

	@Column(scale = 4, precision = 6)
	private BigDecimal aliquotaIcmsST = BigDecimal.ZERO;
	
	@Column(scale = 4, precision = 6)
	private BigDecimal aliquotaIcmsSTDestino = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorIcmsST = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorBCST = BigDecimal.ZERO;

	/**
	 * Retained ST base, exposed through the interface getter; valorIcmsSTRet below has no
	 * interface override.
	 */
	@Column(precision = 10, scale = 2)
	private BigDecimal valorBCIcmsSTRet = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorIcmsSTRet = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorTotalTributacao = BigDecimal.ZERO;

	/**
	 * Effective-ICMS group: this percentage and the rate are range-checked 0 to 100, while the
	 * base and amount use 15-digit columns.
	 */
	@Column(precision = 6, scale = 4)
	@Range(min = 0, max = 100, message = "Percentual de redução de base de cálculo efetivo deve estar entre 0% e 100%")
	private BigDecimal percentualRedBCEfetivo = BigDecimal.ZERO;

	@Column(precision = 15, scale = 2)
	private BigDecimal valorBCEfetivo = BigDecimal.ZERO;

	@Column(precision = 6, scale = 4)
	@Range(min = 0, max = 100, message = "A aliquota do ICMS efetivo deve estar entre 0% e 100%")
	private BigDecimal aliquotaIcmsEfetivo = BigDecimal.ZERO;

	@Column(precision = 15, scale = 2)
	private BigDecimal valorIcmsEfetivo = BigDecimal.ZERO;

	@ManyToOne
	private PromocaoProduto promocaoProduto;

	/**
	 * Persisted with a database default of false; it is only read and written through its
	 * accessors here.
	 */
	@Column(columnDefinition = "boolean default false")
	private boolean estoqueGerado;

	/**
	 * Not stored, so every item loaded from the database starts unblocked.
	 */
	@Transient
	private boolean bloqueado = false;

	/**
	 * Transient like bloqueado, so it is lost on reload and must be set again each session.
	 */
	@Transient
	private boolean isPromocaoLiquidacao;

	/**
	 * Service fee for this line, with a separate deferred-payment counterpart in
	 * valorTaxaServicoPrazo.
	 */
	@Column(precision = 10, scale = 2)
	private BigDecimal valorTaxaServico = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorTaxaServicoPrazo =  BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorJuros = BigDecimal.ZERO;

	/**
	 * Transient and starts as an empty list. isPossuiAdicionaisLancados calls isEmpty on it, so
	 * passing null to setAdicionais makes that method throw.
	 */
	@Transient
	private List<AdicionalProduto> adicionais = Lists.newArrayList();

	/**
	 * Length accepts any length from 8 to 10 inclusive, and null passes since Length ignores null
	 * values.
	 */
	@Column
	@Length(min = 8, max = 10, message = "O código de benefício fiscal deve possuir 8 ou 10 caracteres")
	private String codigoBeneficioFiscal;

	/**
	 * The only money field without an initializer, so it is null on new items until set, while the
	 * column default applies only to rows inserted without it.
	 */
	@Column(precision = 14, scale = 2, columnDefinition = "NUMERIC(14,2) default 0.00")
	private BigDecimal valorDescontoPrazo;
	
	/*Quantidade do item/produto que está em condicional*/

	@Transient
	private BigDecimal quantidadeCondicional = BigDecimal.ZERO;

	public Long getId() {
		return id;
	}

	@Override
	public NotaFiscalConsumidor getNotaFiscalConsumidor() {
		return notaFiscalConsumidor;
	}

	/**
	 * Sets only this side of the association; nothing here registers the item with the invoice.
	 */
	public void setNotaFiscalConsumidor(NotaFiscalConsumidor notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}

	public Integer getPosicaoItem() {
		return posicaoItem;
	}

	public void setPosicaoItem(Integer posicaoItem) {
		this.posicaoItem = posicaoItem;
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
	public BigDecimal getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(BigDecimal valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	@Override
	public BigDecimal getBaseCalcIcms() {
		return baseCalcIcms;
	}

	@Override
	public void setBaseCalcIcms(BigDecimal baseCalcIcms) {
		this.baseCalcIcms = baseCalcIcms;
	}

	@Override
	public BigDecimal getPercentualRedBCIcms() {
		return percentualRedBCIcms;
	}

	@Override
	public void setPercentualRedBCIcms(BigDecimal percentualRedBCIcms) {
		this.percentualRedBCIcms = percentualRedBCIcms;
	}

	public BigDecimal getValorIcms() {
		return valorIcms;
	}

	@Override
	public void setValorIcms(BigDecimal valorIcms) {
		this.valorIcms = valorIcms;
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

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public BigDecimal getAliquotaIcms() {
		return aliquotaIcms;
	}

	@Override
	public void setAliquotaIcms(BigDecimal aliquotaIcms) {
		this.aliquotaIcms = aliquotaIcms;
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

	@Override
	public CST getCstIcms() {
		return cstIcms;
	}

	@Override
	public void setCstIcms(CST cst) {
		this.cstIcms = cst;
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
	public CST getCstPisCofins() {
		return cstPisCofins;
	}

	@Override
	public void setCstPisCofins(CST cstPisCofins) {
		this.cstPisCofins = cstPisCofins;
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

	public String getModalidadeBCST() {
		return modalidadeBCST;
	}

	public void setModalidadeBCST(String modalidadeBCST) {
		this.modalidadeBCST = modalidadeBCST;
	}

	@Override
	public BigDecimal getAliquotaIcmsST() {
		return aliquotaIcmsST;
	}

	public void setAliquotaIcmsST(BigDecimal aliquotaIcmsST) {
		this.aliquotaIcmsST = aliquotaIcmsST;
	}
	
	@Override
	public BigDecimal getAliquotaIcmsSTDestino() {
		return aliquotaIcmsSTDestino;
	}

	public void setAliquotaIcmsSTDestino(BigDecimal aliquotaIcmsSTDestino) {
		this.aliquotaIcmsSTDestino = aliquotaIcmsSTDestino;
	}
	
	public BigDecimal getValorIcmsST() {
		return valorIcmsST;
	}

	@Override
	public void setValorIcmsST(BigDecimal valorIcmsST) {
		this.valorIcmsST = valorIcmsST;
	}

	@Override
	public BigDecimal getValorBCST() {
		return valorBCST;
	}

	@Override
	public void setValorBCST(BigDecimal valorBCST) {
		this.valorBCST = valorBCST;
	}

	@Override
	public BigDecimal getValorBCIcmsSTRet() {
		return valorBCIcmsSTRet;
	}

	public void setValorBCIcmsSTRet(BigDecimal valorBCIcmsSTRet) {
		this.valorBCIcmsSTRet = valorBCIcmsSTRet;
	}

	public BigDecimal getValorIcmsSTRet() {
		return valorIcmsSTRet;
	}

	public void setValorIcmsSTRet(BigDecimal valorIcmsSTRet) {
		this.valorIcmsSTRet = valorIcmsSTRet;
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

	public BigDecimal getValorTotalTributacao() {
		return valorTotalTributacao;
	}

	@Override
	public void setValorTotalTributacao(BigDecimal valorTotalTributacao) {
		this.valorTotalTributacao = valorTotalTributacao;
	}

	public boolean isBloqueado() {
		return bloqueado;
	}

	public void setBloqueado(boolean bloqueado) {
		this.bloqueado = bloqueado;
	}

	public BigDecimal getPercentualRedBCEfetivo() {
		return percentualRedBCEfetivo;
	}

	public void setPercentualRedBCEfetivo(BigDecimal percentualRedBCEfetivo) {
		this.percentualRedBCEfetivo = percentualRedBCEfetivo;
	}

	public BigDecimal getValorBCEfetivo() {
		return valorBCEfetivo;
	}

	public void setValorBCEfetivo(BigDecimal valorBCEfetivo) {
		this.valorBCEfetivo = valorBCEfetivo;
	}

	public BigDecimal getAliquotaIcmsEfetivo() {
		return aliquotaIcmsEfetivo;
	}

	public void setAliquotaIcmsEfetivo(BigDecimal aliquotaIcmsEfetivo) {
		this.aliquotaIcmsEfetivo = aliquotaIcmsEfetivo;
	}

	public BigDecimal getValorIcmsEfetivo() {
		return valorIcmsEfetivo;
	}

	public void setValorIcmsEfetivo(BigDecimal valorIcmsEfetivo) {
		this.valorIcmsEfetivo = valorIcmsEfetivo;
	}

	public boolean isEstoqueGerado() {
		return estoqueGerado;
	}

	public void setEstoqueGerado(boolean estoqueGerado) {
		this.estoqueGerado = estoqueGerado;
	}

	public String getCodigoBeneficioFiscal() {
		return codigoBeneficioFiscal;
	}

	@Override
	public void setCodigoBeneficioFiscal(String codigoBeneficioFiscal) {
		this.codigoBeneficioFiscal = codigoBeneficioFiscal;
	}
	
	@Override
	public Produto getKitProduto() {
		return kitProduto;
	}

	public void setKitProduto(Produto kitProduto) {
		this.kitProduto = kitProduto;
	}
	
	public BigDecimal getQuantidadeCondicional() {
		return quantidadeCondicional;
	}

	public void setQuantidadeCondicional(BigDecimal quantidadeCondicional) {
		this.quantidadeCondicional = quantidadeCondicional;
	}



	/**
	 * Mixes the same seven fields that equals compares, using the usual 31-multiplier fold with 0
	 * for nulls. Changing any of them, including id on first save, moves an item already held in a
	 * hash-based set or map.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + ((cfop == null) ? 0 : cfop.hashCode());
		result = 31 * result + ((cstIcms == null) ? 0 : cstIcms.hashCode());
		result = 31 * result + ((cstPisCofins == null) ? 0 : cstPisCofins.hashCode());
		result = 31 * result + ((id == null) ? 0 : id.hashCode());
		result = 31 * result + ((produto == null) ? 0 : produto.hashCode());
		result = 31 * result + ((quantidade == null) ? 0 : quantidade.hashCode());
		result = 31 * result + ((valorUnitario == null) ? 0 : valorUnitario.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class, so an instance of any subclass never equals a plain
	 * instance. The BigDecimal fields use equals, which is scale-sensitive: a quantidade of 1 and
	 * one of 1.0000 make two items unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ItemNotaFiscalConsumidor other = (ItemNotaFiscalConsumidor) obj;
		// Each block treats two nulls as equal and returns false on the first field that differs.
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

	/**
	 * Recomputes the line total from quantity, unit price, discount and other expenses instead of
	 * returning the stored valorTotal. Each input passes through NumberHelper.zeroIfNull first,
	 * and the running value is passed to MoneyHelper.arredondarDuasCasas at the end.
	 */
	public BigDecimal getValorTotalCalculado() {
		BigDecimal qtde = NumberHelper.zeroIfNull(getQuantidade());
		BigDecimal valorUnit = NumberHelper.zeroIfNull(getValorUnitario());
		BigDecimal desconto = NumberHelper.zeroIfNull(getValorDesconto());
		BigDecimal outrasDepesas = NumberHelper.zeroIfNull(getValorOutros());

		// From here valorUnit holds the gross line amount, no longer the unit price.
		valorUnit = MoneyHelper.multiplicar(qtde, valorUnit);

		// Any non-zero discount is subtracted, so a negative discount raises the total; for
		// example a gross of 20 with a discount of -2 gives 22 before the final call.
		if (desconto.compareTo(BigDecimal.ZERO) != 0) {
			valorUnit = valorUnit.subtract(desconto);
		}

		// Unlike the discount, other expenses are added only when positive: with a gross of 20, a
		// discount of 1.00 and outros of 0.50 the value is 19.50, while outros of -0.50 leaves it
		// at 19.
		if (outrasDepesas.compareTo(BigDecimal.ZERO) > 0) {
			valorUnit = valorUnit.add(outrasDepesas);
		}

		return MoneyHelper.arredondarDuasCasas(valorUnit);
	}

	/**
	 * Prints only id, invoice and product, and calls the invoice's and product's own toString to
	 * do it.
	 */
	@Override
	public String toString() {
		return new StringBuilder("ItemNotaFiscalConsumidor [id=") //
				.append(id) //
				.append(", notaFiscalConsumidor=") //
				.append(notaFiscalConsumidor) //
				.append(", produto=") //
				.append(produto) //
				.append("]").toString();
	}

	/**
	 * Builds "internal code | description - price", with the unit price formatted by ICU's
	 * currency instance for the default locale.
	 */
	public String getDadosItem() {

		return new StringBuilder(String.valueOf(produto.getCodigoInterno())).append(" | ") //
				.append(getDescricaoProduto()) //
				.append(" - ") //
				.append(DecimalFormat.getCurrencyInstance().format(valorUnitario)).toString();
	}

	/**
	 * Delegates to the product's origin.
	 */
	public boolean isImportacao() {
		return produto.getOrigemMercadoria().isImportacao();
	}

	@Override
	public IDocFiscal getDocumentoFiscal() {
		return this.notaFiscalConsumidor;
	}

	public boolean isPromocaoLiquidacao() {
		return isPromocaoLiquidacao;
	}

	public void setPromocaoLiquidacao(boolean isPromocaoLiquidacao) {
		this.isPromocaoLiquidacao = isPromocaoLiquidacao;
	}

	/**
	 * True once any add-on is in the transient list; since the list is never stored, a reloaded
	 * item reports false.
	 */
	public boolean isPossuiAdicionaisLancados() {
		return !this.adicionais.isEmpty();
	}

	@Override
	public PromocaoProduto getPromocaoProduto() {
		return this.promocaoProduto;
	}

	@Override
	public void setPromocaoProduto(PromocaoProduto promocao) {
		this.promocaoProduto = promocao;
	}

	@Override
	public BigDecimal getValorTaxaServico() {
		return valorTaxaServico;
	}

	@Override
	public void setValorTaxaServico(BigDecimal valorTaxaServico) {
		this.valorTaxaServico = valorTaxaServico;
	}

	public BigDecimal getValorJuros() {
		return valorJuros;
	}

	public void setValorJuros(BigDecimal valorJuros) {
		this.valorJuros = valorJuros;
	}
	
	public List<AdicionalProduto> getAdicionais() {
		return adicionais;
	}

	public void setAdicionais(List<AdicionalProduto> adicionais) {
		this.adicionais = adicionais;
	}

	/**
	 * Returns the stored deferred price, and falls back to the product's commercial unit price
	 * only when the field is null.
	 */
	public BigDecimal getValorPrazo() {

		return valorPrazo != null ? valorPrazo : produto.getValorUnitarioComercial();
	}

	public void setValorPrazo(BigDecimal valorPrazo) {
		this.valorPrazo = valorPrazo;
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the product, invoice, tax codes and
	 * even the adicionais list with the original. Clearing id makes persisting the copy insert a
	 * new row instead of updating the original one.
	 */
	@Override
	public ItemNotaFiscalConsumidor clone() throws CloneNotSupportedException {
		ItemNotaFiscalConsumidor clone = (ItemNotaFiscalConsumidor) super.clone();
		clone.setId(null);
		return clone;
	}

	/**
	 * Prefers the product's unidadeComercial, then the sigla of unidadeMedidaComercial, both
	 * upper-cased, else an empty string; a unidadeComercial of "kg" yields "KG".
	 */
	@Override
	public String getUnidadeMedida() {
		return getProduto().getUnidadeComercial() != null ? getProduto().getUnidadeComercial().toUpperCase()
				: getProduto().getUnidadeMedidaComercial() != null
				? getProduto().getUnidadeMedidaComercial().getSigla().toUpperCase() : "";
	}

	/**
	 * Always false, so interface code is told the ICMS base reduction has not yet been applied to
	 * this item.
	 */
	@Override
	public boolean isReducaoBaseIcmsJaAplicado() {
		return false;
	}

	public CstIcmsEnum getCodigoCstIcms() {
		return CstIcmsEnum.getCStIcmsByCodigo(getCstIcms().getCodigo());
	}

	/**
	 * Returns the same enum as getCodigoCstCofins, since both read cstPisCofins.
	 */
	public CstPisCofinsEnum getCodigoCstPis() {
		return CstPisCofinsEnum.getCstPisCofinsByCodigo(getCstPisCofins().getCodigo());
	}

	public CstPisCofinsEnum getCodigoCstCofins() {
		return CstPisCofinsEnum.getCstPisCofinsByCodigo(getCstPisCofins().getCodigo());
	}

	/**
	 * Reads the logged company's parameters on every call and returns null when none are
	 * available.
	 */
	public BigDecimal getPercentualCreditoICMSSN() {

		ParametrosEmpresa parametroEmpresa = EmpresaHelper.getParametrosEmpresaLogada();

		if (parametroEmpresa != null) {
			return parametroEmpresa.getPercentualCreditoICMSSN();
		}

		return null;
	}

	/**
	 * Multiplies the stored valorTotal by the percentage over 100, with no rounding. For example
	 * 50.00 at 2.5% gives 50.00 × 0.025 = 1.25000. Division by 100 always terminates, so divide
	 * without a MathContext cannot throw here. The result is null when the parameters or the
	 * percentage are missing.
	 */
	public BigDecimal getValorCreditoICMSSN() {

		ParametrosEmpresa parametroEmpresa = EmpresaHelper.getParametrosEmpresaLogada();

		if (parametroEmpresa != null && parametroEmpresa.getPercentualCreditoICMSSN() != null) {
			return getValorTotal().multiply(parametroEmpresa.getPercentualCreditoICMSSN().divide(new BigDecimal(100)));
		}

		return null;
	}

	/**
	 * Passes the raw one-character code straight to the enum lookup, including when it is null.
	 */
	public ModalidadeBaseCalculoIcmsSTEnum getModalidadeBaseCalculo() {
		return ModalidadeBaseCalculoIcmsSTEnum.getModalidadeBaseCalculoByCodigo(getModalidadeBCST());
	}

	/**
	 * The IPI, FCP, MVA, ICMS operation and deferral getters from here to getValorIpiDevolvido
	 * have no backing fields and always return null. Callers of the interface must accept null for
	 * them.
	 */
	@Override
	public CST getCstIpi() {
		return null;
	}

	@Override
	public BigDecimal getAliquotaIpi() {
		return null;
	}

	@Override
	public BigDecimal getAliquotaFcp() {
		return null;
	}

	@Override
	public BigDecimal getReducaoBCIcmsST() {
		return null;
	}

	@Override
	public BigDecimal getValorIpi() {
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
	public BigDecimal getValorFcp() {
		return null;
	}

	@Override
	public BigDecimal getValorFcpST() {
		return null;
	}

	@Override
	public BigDecimal getValorFcpSTRet() {
		return null;
	}

	@Override
	public Boolean getIpiUnitario() {
		return null;
	}

	@Override
	public BigDecimal getAliquotaIpiDevolvido() {
		return null;
	}

	@Override
	public BigDecimal getValorIpiDevolvido() {
		return null;
	}

	/**
	 * These setters discard their argument, so setting a value and reading it back through the
	 * matching getter still gives null.
	 */
	@Override
	public void setAliquotaIpi(BigDecimal aliquotaIpi) { }

	@Override
	public void setAliquotaFcp(BigDecimal aliquotaFcp) { }

	@Override
	public void setCstIpi(CST cstIpi) { }

	@Override
	public void setValorIpi(BigDecimal valorIpi) { }

	@Override
	public void setValorIcmsOperacao(BigDecimal valorIcmsOperacao) { }

	@Override
	public void setPercentualDiferimento(BigDecimal percentualDiferenciamento) { }

	@Override
	public void setValorIcmsDiferido(BigDecimal valorIcmsDiferido) {}

	@Override
	public void setValorMva(BigDecimal valorMva) {}

	/**
	 * Discarded even though aliquotaIcmsSTDestino is stored; no field holds a destination ST
	 * amount.
	 */
	@Override
	public void setValorIcmsSTDest(BigDecimal valorIcmsSTDest) {}

	@Override
	public void setReducaoBCIcmsST(BigDecimal reducaoBCIcmsST) {}

	@Override
	public void setAliquotaIpiDevolvido(BigDecimal aliquotaIpiDevolvido) {}
	
	@Override
	public void setValorIpiDevolvido(BigDecimal valorIpiDevolvido) {}

	@Override
	public void setValorFcp(BigDecimal valorFCP) {}

	@Override
	public void setValorFcpST(BigDecimal valorFCPST) {}

	@Override
	public void setValorFcpSTRet(BigDecimal valorFCPSTRet) {}

	/**
	 * Always null; items of this class refer only to products.
	 */
	@Override
	public Servico getServico() {
		return null;
	}

	/**
	 * Like the other FCP members, the ST and retained percentages are not kept: these getters
	 * return null and the setters below ignore their input.
	 */
	@Override
	public BigDecimal getPercentualFcpST() {
		return null;
	}

	@Override
	public BigDecimal getPercentualFcpSTRet() {
		return null;
	}

	@Override
	public void setPercentualFcpSt(BigDecimal aliquotaFcpSt) {}

	@Override
	public void setPercentualFcpStRet(BigDecimal aliquotaFcpStRet) {}

	@Override
	public void setBaseCalculoFcpST(BigDecimal baseCalculoFcpST) {}

	@Override
	public void setBaseCalculoFcpSTRet(BigDecimal baseCalculoFcpSTRet) {}

	/**
	 * May return null on items that never had a deferred discount set, since the field has no
	 * initializer.
	 */
	@Override
	public BigDecimal getValorDescontoPrazo() {
		return this.valorDescontoPrazo;
	}

	@Override
	public void setValorDescontoPrazo(BigDecimal valorDescontoPrazo) {
		this.valorDescontoPrazo = valorDescontoPrazo;
	}

	/**
	 * Starts at zero, unlike valorDescontoPrazo, so it is non-null unless null is set explicitly.
	 */
	@Override
	public BigDecimal getValorTaxaServicoPrazo() {
		return valorTaxaServicoPrazo;
	}

	@Override
	public void setValorTaxaServicoPrazo(BigDecimal valorTaxaServicoPrazo) {
		this.valorTaxaServicoPrazo = valorTaxaServicoPrazo;
	}

}
