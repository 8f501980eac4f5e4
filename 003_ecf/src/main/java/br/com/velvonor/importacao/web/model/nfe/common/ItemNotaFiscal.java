/*
 * One product line of a note, filled by NFeImporter.item from a det element: product data from
 * prod and tax data from the ICMS, IPI, PIS and COFINS groups. Amount fields read through
 * NFeImporter.valor are zero when the tag is absent. Text fields are null, except the EAN codes,
 * which are empty strings.
 */
package br.com.velvonor.importacao.web.model.nfe.common;

import java.math.BigDecimal;

/**
 * Item (det) da nota: produto, quantidades, valores e tributos.
 */
public class ItemNotaFiscal {

	/**
	 * From the det nItem attribute; null when it is not numeric.
	 */
	private Integer posicaoItem;
	private String codigo;
	private String descricao;
	/**
	 * Empty string, not null, when cEAN is absent; the same holds for eanTributado with cEANTrib.
	 */
	private String eanComercial;
	private String eanTributado;
	private String ncm;
	private String cfop;
	private String unidadeComercial;
	private String unidadeTributada;
	/**
	 * Commercial amounts come from qCom, uCom and vUnCom, and the tax amounts from qTrib, uTrib
	 * and vUnTrib, so the two sets can differ on one line.
	 */
	private BigDecimal quantidadeComercial;
	private BigDecimal quantidadeTributado;
	private BigDecimal valorUnitarioComercial;
	private BigDecimal valorUnitarioTributado;
	/**
	 * Line total from vProd; discount, freight and other expenses are kept apart in the three
	 * fields below.
	 */
	private BigDecimal valorItem;
	private BigDecimal valorDesconto;
	private BigDecimal valorFrete;
	private BigDecimal valorOutrasDespesas;
	/**
	 * The ICMS fields are set only when the det has an ICMS group; otherwise they stay null.
	 */
	private String origemMercadoria;
	/**
	 * Holds CST, or CSOSN when the ICMS group has no CST, so both code systems share one field.
	 */
	private String cstIcms;
	private BigDecimal valorBCIcms;
	private BigDecimal aliquotaIcms;
	private BigDecimal valorIcms;
	private BigDecimal valorBCIcmsSt;
	private BigDecimal aliquotaIcmsSt;
	private BigDecimal valorIcmsSt;
	/**
	 * Null when the det has no IPI group, while the three IPI amounts are then zero instead of
	 * null.
	 */
	private String cstIpi;
	private BigDecimal valorBCIpi;
	private BigDecimal aliquotaIpi;
	private BigDecimal valorIpi;
	/**
	 * Only the CSTs of PIS and COFINS are kept; each is null when its group is absent.
	 */
	private String cstPis;
	private String cstCofins;

	public Integer getPosicaoItem() {
		return posicaoItem;
	}

	public void setPosicaoItem(Integer posicaoItem) {
		this.posicaoItem = posicaoItem;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getEanComercial() {
		return eanComercial;
	}

	public void setEanComercial(String eanComercial) {
		this.eanComercial = eanComercial;
	}

	public String getEanTributado() {
		return eanTributado;
	}

	public void setEanTributado(String eanTributado) {
		this.eanTributado = eanTributado;
	}

	public String getNcm() {
		return ncm;
	}

	public void setNcm(String ncm) {
		this.ncm = ncm;
	}

	public String getCfop() {
		return cfop;
	}

	public void setCfop(String cfop) {
		this.cfop = cfop;
	}

	public String getUnidadeComercial() {
		return unidadeComercial;
	}

	public void setUnidadeComercial(String unidadeComercial) {
		this.unidadeComercial = unidadeComercial;
	}

	public String getUnidadeTributada() {
		return unidadeTributada;
	}

	public void setUnidadeTributada(String unidadeTributada) {
		this.unidadeTributada = unidadeTributada;
	}

	public BigDecimal getQuantidadeComercial() {
		return quantidadeComercial;
	}

	public void setQuantidadeComercial(BigDecimal quantidadeComercial) {
		this.quantidadeComercial = quantidadeComercial;
	}

	public BigDecimal getQuantidadeTributado() {
		return quantidadeTributado;
	}

	public void setQuantidadeTributado(BigDecimal quantidadeTributado) {
		this.quantidadeTributado = quantidadeTributado;
	}

	public BigDecimal getValorUnitarioComercial() {
		return valorUnitarioComercial;
	}

	public void setValorUnitarioComercial(BigDecimal valorUnitarioComercial) {
		this.valorUnitarioComercial = valorUnitarioComercial;
	}

	public BigDecimal getValorUnitarioTributado() {
		return valorUnitarioTributado;
	}

	public void setValorUnitarioTributado(BigDecimal valorUnitarioTributado) {
		this.valorUnitarioTributado = valorUnitarioTributado;
	}

	public BigDecimal getValorItem() {
		return valorItem;
	}

	public void setValorItem(BigDecimal valorItem) {
		this.valorItem = valorItem;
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

	public BigDecimal getValorOutrasDespesas() {
		return valorOutrasDespesas;
	}

	public void setValorOutrasDespesas(BigDecimal valorOutrasDespesas) {
		this.valorOutrasDespesas = valorOutrasDespesas;
	}

	public String getOrigemMercadoria() {
		return origemMercadoria;
	}

	public void setOrigemMercadoria(String origemMercadoria) {
		this.origemMercadoria = origemMercadoria;
	}

	public String getCstIcms() {
		return cstIcms;
	}

	public void setCstIcms(String cstIcms) {
		this.cstIcms = cstIcms;
	}

	public BigDecimal getValorBCIcms() {
		return valorBCIcms;
	}

	public void setValorBCIcms(BigDecimal valorBCIcms) {
		this.valorBCIcms = valorBCIcms;
	}

	public BigDecimal getAliquotaIcms() {
		return aliquotaIcms;
	}

	public void setAliquotaIcms(BigDecimal aliquotaIcms) {
		this.aliquotaIcms = aliquotaIcms;
	}

	public BigDecimal getValorIcms() {
		return valorIcms;
	}

	public void setValorIcms(BigDecimal valorIcms) {
		this.valorIcms = valorIcms;
	}

	public BigDecimal getValorBCIcmsSt() {
		return valorBCIcmsSt;
	}

	public void setValorBCIcmsSt(BigDecimal valorBCIcmsSt) {
		this.valorBCIcmsSt = valorBCIcmsSt;
	}

	public BigDecimal getAliquotaIcmsSt() {
		return aliquotaIcmsSt;
	}

	public void setAliquotaIcmsSt(BigDecimal aliquotaIcmsSt) {
		this.aliquotaIcmsSt = aliquotaIcmsSt;
	}

	public BigDecimal getValorIcmsSt() {
		return valorIcmsSt;
	}

	public void setValorIcmsSt(BigDecimal valorIcmsSt) {
		this.valorIcmsSt = valorIcmsSt;
	}

	public String getCstIpi() {
		return cstIpi;
	}

	public void setCstIpi(String cstIpi) {
		this.cstIpi = cstIpi;
	}

	public BigDecimal getValorBCIpi() {
		return valorBCIpi;
	}

	public void setValorBCIpi(BigDecimal valorBCIpi) {
		this.valorBCIpi = valorBCIpi;
	}

	public BigDecimal getAliquotaIpi() {
		return aliquotaIpi;
	}

	public void setAliquotaIpi(BigDecimal aliquotaIpi) {
		this.aliquotaIpi = aliquotaIpi;
	}

	public BigDecimal getValorIpi() {
		return valorIpi;
	}

	public void setValorIpi(BigDecimal valorIpi) {
		this.valorIpi = valorIpi;
	}

	public String getCstPis() {
		return cstPis;
	}

	public void setCstPis(String cstPis) {
		this.cstPis = cstPis;
	}

	public String getCstCofins() {
		return cstCofins;
	}

	public void setCstCofins(String cstCofins) {
		this.cstCofins = cstCofins;
	}
}
