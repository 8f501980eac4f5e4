/*
 * Records one ICMS parameter set: a rate, four CST codes for different sale cases, an effective
 * date and a version text. Each set is tied to an NCM, a state and a parent ParametroNCM. Nothing
 * here chooses between rows for a sale; each accessor returns the stored value unchanged.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroNCM;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class ParametroICMS implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * IDENTITY generation leaves id null until the insert runs, so an unsaved parameter reports a
	 * null id.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * BigDecimal keeps the rate's decimal digits exactly, with no binary rounding. The field is
	 * null until set, so arithmetic on it must check for null first.
	 */
	private BigDecimal aliquotaIcms;

	private String cstIcmsConsumidorFinal;

	private String cstIcmsVendaProdEstabelecimento;

	private String cstIcmsVendaProducaoPr;

	private String cstIcmsVendaRevendaPr;

	/**
	 * TIMESTAMP keeps the time of day as well as the date, so two effective dates on the same day
	 * can still differ.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataVigencia;

	/**
	 * All three references are many-to-one, so many parameter rows can point at the same state,
	 * NCM or ParametroNCM. The foreign keys live in this table, and no cascade is declared, so
	 * each referenced object must already be persistent when this row is saved.
	 */
	@ManyToOne
	private Estado estado;

	@ManyToOne
	private NCM ncm;

	@ManyToOne
	private ParametroNCM parametroNcm;

	/**
	 * The version is plain text with no format imposed here.
	 */
	private String versao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BigDecimal getAliquotaIcms() {
		return aliquotaIcms;
	}

	public void setAliquotaIcms(BigDecimal aliquotaIcms) {
		this.aliquotaIcms = aliquotaIcms;
	}

	public String getCstIcmsConsumidorFinal() {
		return cstIcmsConsumidorFinal;
	}

	public void setCstIcmsConsumidorFinal(String cstIcmsConsumidorFinal) {
		this.cstIcmsConsumidorFinal = cstIcmsConsumidorFinal;
	}

	public String getCstIcmsVendaProdEstabelecimento() {
		return cstIcmsVendaProdEstabelecimento;
	}

	public void setCstIcmsVendaProdEstabelecimento(String cstIcmsVendaProdEstabelecimento) {
		this.cstIcmsVendaProdEstabelecimento = cstIcmsVendaProdEstabelecimento;
	}

	public String getCstIcmsVendaProducaoPr() {
		return cstIcmsVendaProducaoPr;
	}

	public void setCstIcmsVendaProducaoPr(String cstIcmsVendaProducaoPr) {
		this.cstIcmsVendaProducaoPr = cstIcmsVendaProducaoPr;
	}

	public String getCstIcmsVendaRevendaPr() {
		return cstIcmsVendaRevendaPr;
	}

	public void setCstIcmsVendaRevendaPr(String cstIcmsVendaRevendaPr) {
		this.cstIcmsVendaRevendaPr = cstIcmsVendaRevendaPr;
	}

	public Date getDataVigencia() {
		return dataVigencia;
	}

	public void setDataVigencia(Date dataVigencia) {
		this.dataVigencia = dataVigencia;
	}

	public Estado getEstado() {
		return estado;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}

	public NCM getNcm() {
		return ncm;
	}

	public void setNcm(NCM ncm) {
		this.ncm = ncm;
	}

	public ParametroNCM getParametroNcm() {
		return parametroNcm;
	}

	public void setParametroNcm(ParametroNCM parametroNcm) {
		this.parametroNcm = parametroNcm;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}
}
