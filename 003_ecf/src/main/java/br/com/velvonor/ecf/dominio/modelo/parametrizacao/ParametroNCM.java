/*
 * Holds a company's tax parameters for one NCM number and exception: three owned lists of ICMS,
 * IPI and PIS/COFINS entries, each dated by its own vigência, plus a start date, vigência, version
 * and company. CascadeType.ALL with orphanRemoval means saving or deleting this row saves or
 * deletes its entries, and an entry taken out of a list is deleted. The three lookup methods share
 * one rule: for a date they pick the entry with the latest vigência not after it.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroICMS;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroIPI;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroPISCOFINS;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class ParametroNCM implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataInicial;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataVigencia;

	/**
	 * Set from EmpresaHelper at every construction, so a new parameter belongs to the company
	 * logged in at that moment.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String excecaoNcm;

	/**
	 * The child entity owns the link through its parametroNcm field, so each entry must point back
	 * to this row for the foreign key to be written; adding to the list alone is not enough.
	 */
	@OneToMany(mappedBy = "parametroNcm", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ParametroICMS> icms = Lists.newArrayList();

	@OneToMany(mappedBy = "parametroNcm", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ParametroIPI> ipi = Lists.newArrayList();

	private String numeroNcm;

	@OneToMany(mappedBy = "parametroNcm", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ParametroPISCOFINS> pisCofins = Lists.newArrayList();

	private String versao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataVigencia() {
		return dataVigencia;
	}

	public void setDataVigencia(Date dataVigencia) {
		this.dataVigencia = dataVigencia;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getExcecaoNcm() {
		return excecaoNcm;
	}

	public void setExcecaoNcm(String excecaoNcm) {
		this.excecaoNcm = excecaoNcm;
	}

	public List<ParametroICMS> getIcms() {
		return icms;
	}

	public void setIcms(List<ParametroICMS> icms) {
		this.icms = icms;
	}

	public List<ParametroIPI> getIpi() {
		return ipi;
	}

	public void setIpi(List<ParametroIPI> ipi) {
		this.ipi = ipi;
	}

	public String getNumeroNcm() {
		return numeroNcm;
	}

	public void setNumeroNcm(String numeroNcm) {
		this.numeroNcm = numeroNcm;
	}

	public List<ParametroPISCOFINS> getPisCofins() {
		return pisCofins;
	}

	public void setPisCofins(List<ParametroPISCOFINS> pisCofins) {
		this.pisCofins = pisCofins;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	/**
	 * The ICMS parameters in force on the date: the one with the latest vigência not after it.
	 */
	public ParametroICMS getParametroIcmsByDataVigencia(Date data) {
		// Starts null, so the method returns null when the list is empty or every entry starts
		// after the date.
		ParametroICMS vigente = null;
		for (ParametroICMS parametro : icms) {
			// An entry dated exactly on the date counts as in force, and because after is strict
			// the first of two equal vigências in list order is kept. For example, entries at day
			// 1, day 10 and day 20 queried for day 15 give day 10. A null vigência or a null date
			// throws NullPointerException.
			if (!parametro.getDataVigencia().after(data) && (vigente == null || parametro.getDataVigencia().after(vigente.getDataVigencia()))) {
				vigente = parametro;
			}
		}
		return vigente;
	}

	/**
	 * Same rule as for ICMS, applied to the IPI entries: returns null when none is in force.
	 */
	public ParametroIPI getParametroIpiByDataVigencia(Date data) {
		ParametroIPI vigente = null;
		for (ParametroIPI parametro : ipi) {
			if (!parametro.getDataVigencia().after(data) && (vigente == null || parametro.getDataVigencia().after(vigente.getDataVigencia()))) {
				vigente = parametro;
			}
		}
		return vigente;
	}

	/**
	 * Same rule applied to the PIS/COFINS entries: returns null when none is in force.
	 */
	public ParametroPISCOFINS getParametroPisCofinsByDataVigencia(Date data) {
		ParametroPISCOFINS vigente = null;
		for (ParametroPISCOFINS parametro : pisCofins) {
			if (!parametro.getDataVigencia().after(data) && (vigente == null || parametro.getDataVigencia().after(vigente.getDataVigencia()))) {
				vigente = parametro;
			}
		}
		return vigente;
	}
}
