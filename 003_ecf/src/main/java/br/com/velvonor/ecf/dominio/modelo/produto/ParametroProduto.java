/*
 * Persisted tax parameters for a product: several rates (PIS, COFINS, ICMS, IPI, FCP, MVA, IBPT),
 * CST codes for ICMS, IPI and PIS/COFINS, a base-reduction value and a modalidadeBCST string. Each
 * row is optionally tied to a CFOP and a state and scoped to a company. The product, CFOP and
 * state held here match the arguments ParametroProdutoRepository takes for its lookups. Only the
 * ICMS rate has a default and a setter that transforms its argument; every other rate starts null
 * and is stored exactly as given.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ParametroProduto implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private BigDecimal aliquotaCofins;

	/**
	 * A Boolean wrapper defaulting to false, but the setter accepts null, so code that unboxes it
	 * must allow for a null value.
	 */
	private Boolean aliquotaCofinsPisDiferenciada = false;

	private BigDecimal aliquotaFcp;

	private BigDecimal aliquotaIbpt;

	// never null: the editor's rate field turns an empty rate into 0,00, and the list of parameters shows it
	private BigDecimal aliquotaIcms = BigDecimal.ZERO;

	private BigDecimal aliquotaIpi;

	private BigDecimal aliquotaMva;

	private BigDecimal aliquotaPis;

	/**
	 * Together with estado and produto, this corresponds to the three arguments of
	 * ParametroProdutoRepository.getParametroByProdutoCfopUf; each of the three may be null here.
	 */
	@ManyToOne
	private CFOP cfop;

	/**
	 * There are three separate references to the same CST entity, one per tax group; they are
	 * independent, and any of them may be null.
	 */
	@ManyToOne
	private CST cstIcms;

	@ManyToOne
	private CST cstIpi;

	@ManyToOne
	private CST cstPisCofins;

	/**
	 * Filled from EmpresaHelper.getEmpresaLogada() on every construction, so a new parameter row
	 * starts scoped to whatever that call returns.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	@ManyToOne
	private Estado estado;

	/**
	 * Primitive flag, so it is false for a new row and never null, unlike
	 * aliquotaCofinsPisDiferenciada.
	 */
	private boolean ignorarCfop;

	private String modalidadeBCST;

	@ManyToOne
	private Produto produto;

	/**
	 * Stored as given, with no range check; like every rate except ICMS, it starts null.
	 */
	private BigDecimal reducaoBaseCalculo;

	@ManyToOne
	private TipoItem tipoItem;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BigDecimal getAliquotaCofins() {
		return aliquotaCofins;
	}

	public void setAliquotaCofins(BigDecimal aliquotaCofins) {
		this.aliquotaCofins = aliquotaCofins;
	}

	public Boolean getAliquotaCofinsPisDiferenciada() {
		return aliquotaCofinsPisDiferenciada;
	}

	public void setAliquotaCofinsPisDiferenciada(Boolean aliquotaCofinsPisDiferenciada) {
		this.aliquotaCofinsPisDiferenciada = aliquotaCofinsPisDiferenciada;
	}

	public BigDecimal getAliquotaFcp() {
		return aliquotaFcp;
	}

	public void setAliquotaFcp(BigDecimal aliquotaFcp) {
		this.aliquotaFcp = aliquotaFcp;
	}

	public BigDecimal getAliquotaIbpt() {
		return aliquotaIbpt;
	}

	public void setAliquotaIbpt(BigDecimal aliquotaIbpt) {
		this.aliquotaIbpt = aliquotaIbpt;
	}

	public BigDecimal getAliquotaIcms() {
		return aliquotaIcms;
	}

	/**
	 * This is the only setter in the class that transforms its argument: it passes the value
	 * through NumberHelper.zeroIfNull before storing it, instead of assigning it directly.
	 */
	public void setAliquotaIcms(BigDecimal aliquotaIcms) {
		this.aliquotaIcms = NumberHelper.zeroIfNull(aliquotaIcms);
	}

	public BigDecimal getAliquotaIpi() {
		return aliquotaIpi;
	}

	public void setAliquotaIpi(BigDecimal aliquotaIpi) {
		this.aliquotaIpi = aliquotaIpi;
	}

	public BigDecimal getAliquotaMva() {
		return aliquotaMva;
	}

	public void setAliquotaMva(BigDecimal aliquotaMva) {
		this.aliquotaMva = aliquotaMva;
	}

	public BigDecimal getAliquotaPis() {
		return aliquotaPis;
	}

	public void setAliquotaPis(BigDecimal aliquotaPis) {
		this.aliquotaPis = aliquotaPis;
	}

	public CFOP getCfop() {
		return cfop;
	}

	public void setCfop(CFOP cfop) {
		this.cfop = cfop;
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

	public CST getCstPisCofins() {
		return cstPisCofins;
	}

	public void setCstPisCofins(CST cstPisCofins) {
		this.cstPisCofins = cstPisCofins;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Estado getEstado() {
		return estado;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}

	public boolean isIgnorarCfop() {
		return ignorarCfop;
	}

	public void setIgnorarCfop(boolean ignorarCfop) {
		this.ignorarCfop = ignorarCfop;
	}

	public String getModalidadeBCST() {
		return modalidadeBCST;
	}

	public void setModalidadeBCST(String modalidadeBCST) {
		this.modalidadeBCST = modalidadeBCST;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public BigDecimal getReducaoBaseCalculo() {
		return reducaoBaseCalculo;
	}

	public void setReducaoBaseCalculo(BigDecimal reducaoBaseCalculo) {
		this.reducaoBaseCalculo = reducaoBaseCalculo;
	}

	public TipoItem getTipoItem() {
		return tipoItem;
	}

	public void setTipoItem(TipoItem tipoItem) {
		this.tipoItem = tipoItem;
	}
}
