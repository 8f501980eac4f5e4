/*
 * JPA entity holding a company's default tax setup: rates for COFINS, FCP, IBPT, ICMS, IPI and
 * PIS, a CFOP, CSTs for ICMS and IPI, one CST shared by PIS and COFINS, an item type and an active
 * flag. The owning company is taken from the logged company when the object is built. The class
 * does not override equals or hashCode, so instances compare by reference.
 */
package br.com.velvonor.ecf.dominio.modelo.empresa;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class TributacaoGeralEmpresa implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The rate fields have no initializer and stay null until set.
	 */
	private BigDecimal aliquotaCofins;

	private BigDecimal aliquotaFcp;

	private BigDecimal aliquotaIbpt;

	private BigDecimal aliquotaIcms;

	private BigDecimal aliquotaIpi;

	private BigDecimal aliquotaPis;

	private boolean ativo = true;

	@ManyToOne
	private CFOP cfop;

	@ManyToOne
	private CST cstIcms;

	@ManyToOne
	private CST cstIpi;

	/**
	 * One CST reference serves both PIS and COFINS.
	 */
	@ManyToOne
	private CST cstPisCofins;

	/**
	 * The initializer runs each time an instance is built, including when the persistence provider
	 * creates one to load a row; the stored company then overwrites it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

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

	public BigDecimal getAliquotaPis() {
		return aliquotaPis;
	}

	public void setAliquotaPis(BigDecimal aliquotaPis) {
		this.aliquotaPis = aliquotaPis;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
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

	public TipoItem getTipoItem() {
		return tipoItem;
	}

	public void setTipoItem(TipoItem tipoItem) {
		this.tipoItem = tipoItem;
	}
}
