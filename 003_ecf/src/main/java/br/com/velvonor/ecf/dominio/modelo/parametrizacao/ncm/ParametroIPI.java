/*
 * Records one IPI parameter set for an NCM: an ad valorem rate, an entry CST and an exit CST, an
 * effective date and a version text, linked to a parent ParametroNCM. The class only holds these
 * values; nothing here picks the row that applies.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm;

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
public class ParametroIPI implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id stays null until the IDENTITY insert assigns it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The rate is an exact BigDecimal that starts null, so callers must guard against null before
	 * multiplying by it.
	 */
	private BigDecimal aliquotaIpiAdValorem;

	/**
	 * The entry and exit CST codes are kept apart, so each direction can carry a different code.
	 * Neither is checked for format here.
	 */
	private String cstIpiEntrada;

	private String cstIpiSaida;

	/**
	 * TIMESTAMP stores the time of day along with the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataVigencia;

	/**
	 * Many IPI rows can share one NCM or ParametroNCM. With no cascade, both must be persistent
	 * before this row is saved.
	 */
	@ManyToOne
	private NCM ncm;

	@ManyToOne
	private ParametroNCM parametroNcm;

	private String versao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BigDecimal getAliquotaIpiAdValorem() {
		return aliquotaIpiAdValorem;
	}

	public void setAliquotaIpiAdValorem(BigDecimal aliquotaIpiAdValorem) {
		this.aliquotaIpiAdValorem = aliquotaIpiAdValorem;
	}

	public String getCstIpiEntrada() {
		return cstIpiEntrada;
	}

	public void setCstIpiEntrada(String cstIpiEntrada) {
		this.cstIpiEntrada = cstIpiEntrada;
	}

	public String getCstIpiSaida() {
		return cstIpiSaida;
	}

	public void setCstIpiSaida(String cstIpiSaida) {
		this.cstIpiSaida = cstIpiSaida;
	}

	public Date getDataVigencia() {
		return dataVigencia;
	}

	public void setDataVigencia(Date dataVigencia) {
		this.dataVigencia = dataVigencia;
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
