/*
 * Persists one row of the IBPT tax table. For an NCM code and exception in a state, it holds the
 * federal rates for national and imported goods and the state and municipal rates, together with a
 * type, the table version and the start and end of its validity. It is a plain mapped record with
 * no behaviour of its own. Every field is an object type and can hold null, and the rates are
 * BigDecimal, so each keeps the scale it was loaded with.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.ibpt;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;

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
public class TabelaIBPT implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private BigDecimal aliquotaEstadual;

	private BigDecimal aliquotaImportadosFederal;

	private BigDecimal aliquotaMunicipal;

	private BigDecimal aliquotaNacionalFederal;

	private String codigoNcm;

	/**
	 * Many table rows can point to the same Estado.
	 */
	@ManyToOne
	private Estado estado;

	private String excecaoNcm;

	/**
	 * Free text, with no values checked or restricted here.
	 */
	private String tipo;

	private String versao;

	/**
	 * Both validity bounds are mapped as timestamps, so the time of day is stored along with the
	 * date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date vigenciaFim;

	@Temporal(TemporalType.TIMESTAMP)
	private Date vigenciaInicio;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BigDecimal getAliquotaEstadual() {
		return aliquotaEstadual;
	}

	public void setAliquotaEstadual(BigDecimal aliquotaEstadual) {
		this.aliquotaEstadual = aliquotaEstadual;
	}

	public BigDecimal getAliquotaImportadosFederal() {
		return aliquotaImportadosFederal;
	}

	public void setAliquotaImportadosFederal(BigDecimal aliquotaImportadosFederal) {
		this.aliquotaImportadosFederal = aliquotaImportadosFederal;
	}

	public BigDecimal getAliquotaMunicipal() {
		return aliquotaMunicipal;
	}

	public void setAliquotaMunicipal(BigDecimal aliquotaMunicipal) {
		this.aliquotaMunicipal = aliquotaMunicipal;
	}

	public BigDecimal getAliquotaNacionalFederal() {
		return aliquotaNacionalFederal;
	}

	public void setAliquotaNacionalFederal(BigDecimal aliquotaNacionalFederal) {
		this.aliquotaNacionalFederal = aliquotaNacionalFederal;
	}

	public String getCodigoNcm() {
		return codigoNcm;
	}

	public void setCodigoNcm(String codigoNcm) {
		this.codigoNcm = codigoNcm;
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

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public Date getVigenciaFim() {
		return vigenciaFim;
	}

	public void setVigenciaFim(Date vigenciaFim) {
		this.vigenciaFim = vigenciaFim;
	}

	public Date getVigenciaInicio() {
		return vigenciaInicio;
	}

	public void setVigenciaInicio(Date vigenciaInicio) {
		this.vigenciaInicio = vigenciaInicio;
	}
}
