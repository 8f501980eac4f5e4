/*
 * Records one exchange-rate quote: a value for a Moeda at a timestamp, owned by a company, with
 * bean-validation messages for the two required fields.
 */
package br.com.velvonor.ecf.dominio.modelo.moeda;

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
import javax.validation.constraints.NotNull;

@Entity
public class Cotacao implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * TIMESTAMP keeps the time of day, so two quotes on the same date stay distinct; nothing here
	 * sets or requires this field.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataCotacao;

	/**
	 * Defaults to the company from EmpresaHelper.getEmpresaLogada() when the object is built,
	 * until setEmpresa or a loaded row replaces it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	@ManyToOne
	@NotNull(message = "Selecione uma moeda")
	private Moeda moeda;

	/**
	 * No scale or sign rule is set here; the value is stored as given, and only null is rejected
	 * when validation runs.
	 */
	@NotNull(message = "Informe um valor")
	private BigDecimal valor;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDataCotacao() {
		return dataCotacao;
	}

	public void setDataCotacao(Date dataCotacao) {
		this.dataCotacao = dataCotacao;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Moeda getMoeda() {
		return moeda;
	}

	public void setMoeda(Moeda moeda) {
		this.moeda = moeda;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
}
