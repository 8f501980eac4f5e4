/*
 * Tax settings for an NCM code per company: rates for COFINS, PIS, ICMS, IPI, FCP, MVA and IBPT,
 * base reduction, default CST codes, CFOP, state, item type and several behaviour flags. Instances
 * are compared by database id through equals and hashCode, and clone makes a shallow copy that
 * keeps the id, so a clone of a saved row is equal to its source until its id is changed.
 */
package br.com.velvonor.ecf.dominio.modelo.ncm;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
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
public class TributacaoPorNCM implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Rates are nullable BigDecimals with no default, so readers must treat null separately from
	 * zero; no scale or range is enforced here.
	 */
	private BigDecimal aliquotaCofins;

	/**
	 * A differentiated rate kept apart from aliquotaCofins and aliquotaPis; nothing here chooses
	 * between them.
	 */
	private BigDecimal aliquotaCofinsPisDiferenciada;

	private BigDecimal aliquotaFcp;

	private BigDecimal aliquotaIbpt;

	private BigDecimal aliquotaIcms;

	private BigDecimal aliquotaIpi;

	private BigDecimal aliquotaMva;

	private BigDecimal aliquotaPis;

	/**
	 * The three primitive flags atualizarProdutos, editarNcm and ignorarCfop are persisted
	 * columns, not transient state, and default to false.
	 */
	private boolean atualizarProdutos;

	@ManyToOne
	private CFOP cfop;

	/**
	 * Three separate CST links for ICMS, IPI and PIS/COFINS; each may be null independently.
	 */
	@ManyToOne
	private CST cstIcmsUsual;

	@ManyToOne
	private CST cstIpiUsual;

	@ManyToOne
	private CST cstPisCofinsUsual;

	private boolean editarNcm;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Optional Estado link; nothing here checks for duplicates of one NCM, state and company.
	 */
	@ManyToOne
	private Estado estado;

	/**
	 * numeroNcm and excecaoNcm are Strings, so leading zeros survive, which a numeric column would
	 * drop.
	 */
	private String excecaoNcm;

	private boolean ignorarCfop;

	private String modalidadeBCST;

	private String numeroNcm;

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

	public BigDecimal getAliquotaCofinsPisDiferenciada() {
		return aliquotaCofinsPisDiferenciada;
	}

	public void setAliquotaCofinsPisDiferenciada(BigDecimal aliquotaCofinsPisDiferenciada) {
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

	public void setAliquotaIcms(BigDecimal aliquotaIcms) {
		this.aliquotaIcms = aliquotaIcms;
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

	public boolean isAtualizarProdutos() {
		return atualizarProdutos;
	}

	public void setAtualizarProdutos(boolean atualizarProdutos) {
		this.atualizarProdutos = atualizarProdutos;
	}

	public CFOP getCfop() {
		return cfop;
	}

	public void setCfop(CFOP cfop) {
		this.cfop = cfop;
	}

	public CST getCstIcmsUsual() {
		return cstIcmsUsual;
	}

	public void setCstIcmsUsual(CST cstIcmsUsual) {
		this.cstIcmsUsual = cstIcmsUsual;
	}

	public CST getCstIpiUsual() {
		return cstIpiUsual;
	}

	public void setCstIpiUsual(CST cstIpiUsual) {
		this.cstIpiUsual = cstIpiUsual;
	}

	public CST getCstPisCofinsUsual() {
		return cstPisCofinsUsual;
	}

	public void setCstPisCofinsUsual(CST cstPisCofinsUsual) {
		this.cstPisCofinsUsual = cstPisCofinsUsual;
	}

	public boolean isEditarNcm() {
		return editarNcm;
	}

	public void setEditarNcm(boolean editarNcm) {
		this.editarNcm = editarNcm;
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

	public String getExcecaoNcm() {
		return excecaoNcm;
	}

	public void setExcecaoNcm(String excecaoNcm) {
		this.excecaoNcm = excecaoNcm;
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

	public String getNumeroNcm() {
		return numeroNcm;
	}

	public void setNumeroNcm(String numeroNcm) {
		this.numeroNcm = numeroNcm;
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

	@Override
	public TributacaoPorNCM clone() throws CloneNotSupportedException {
		// Object.clone copies every field by reference: the clone shares CFOP, CST, Empresa,
		// Estado and TipoItem instances with the source and keeps its id. Clear the id before
		// persisting the copy as a new row, since with it set a merge targets the source's row.
		// CloneNotSupportedException cannot occur here because the class implements Cloneable, but
		// callers must still handle it.
		return (TributacaoPorNCM) super.clone();
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		// Every unsaved instance hashes to 0, and the hash changes when the id is assigned on
		// insert.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Exact class match, so a subclass instance with the same id is not equal.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Null ids never match, so a fresh clone of an unsaved entity is unequal to its source,
		// while a clone of a saved one is equal.
		return id != null && id.equals(((TributacaoPorNCM) obj).id);
	}
}
