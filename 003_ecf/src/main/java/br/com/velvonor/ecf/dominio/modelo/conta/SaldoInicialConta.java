/*
 * Records an opening balance for a Conta: the value, the moment it applies, a note and the owning
 * Empresa. It is a plain mapped record with no logic of its own.
 */
package br.com.velvonor.ecf.dominio.modelo.conta;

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
public class SaldoInicialConta implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Many rows may point to the same Conta; nothing here limits an account to one opening
	 * balance.
	 */
	@ManyToOne
	private Conta conta;

	/**
	 * TIMESTAMP keeps the time of day with the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date data;

	/**
	 * Starts as EmpresaHelper.getEmpresaLogada() when built and is overwritten by the stored value
	 * on load.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String observacao;

	private BigDecimal valor;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Conta getConta() {
		return conta;
	}

	public void setConta(Conta conta) {
		this.conta = conta;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
}
