package br.com.velvonor.ecf.dominio.modelo.parametrizacao;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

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
public class ParametroNCM implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private BigDecimal dataInicial;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataVigencia;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String excecaoNcm;

	private String icms;

	private String ipi;

	private String numeroNcm;

	private String parametroIcmsByDataVigencia;

	private String parametroIpiByDataVigencia;

	private String parametroPisCofinsByDataVigencia;

	private String pisCofins;

	private String versao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BigDecimal getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(BigDecimal dataInicial) {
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

	public String getIcms() {
		return icms;
	}

	public void setIcms(String icms) {
		this.icms = icms;
	}

	public String getIpi() {
		return ipi;
	}

	public void setIpi(String ipi) {
		this.ipi = ipi;
	}

	public String getNumeroNcm() {
		return numeroNcm;
	}

	public void setNumeroNcm(String numeroNcm) {
		this.numeroNcm = numeroNcm;
	}

	public String getParametroIcmsByDataVigencia() {
		return parametroIcmsByDataVigencia;
	}

	public void setParametroIcmsByDataVigencia(String parametroIcmsByDataVigencia) {
		this.parametroIcmsByDataVigencia = parametroIcmsByDataVigencia;
	}

	public String getParametroIpiByDataVigencia() {
		return parametroIpiByDataVigencia;
	}

	public void setParametroIpiByDataVigencia(String parametroIpiByDataVigencia) {
		this.parametroIpiByDataVigencia = parametroIpiByDataVigencia;
	}

	public String getParametroPisCofinsByDataVigencia() {
		return parametroPisCofinsByDataVigencia;
	}

	public void setParametroPisCofinsByDataVigencia(String parametroPisCofinsByDataVigencia) {
		this.parametroPisCofinsByDataVigencia = parametroPisCofinsByDataVigencia;
	}

	public String getPisCofins() {
		return pisCofins;
	}

	public void setPisCofins(String pisCofins) {
		this.pisCofins = pisCofins;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}
}
