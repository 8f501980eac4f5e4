/*
 * Vale persists an advance given to a Funcionario: its amount, date, status and observation. It
 * also holds optional links to a Conta, a ContaPagarReceber and a LancamentoSalario. A new
 * instance starts dated at construction time, worth zero and assigned to the logged-in empresa.
 * Only the funcionário is required by validation. The class holds no logic beyond these defaults
 * and its accessors.
 */
package br.com.velvonor.ecf.dominio.modelo.vale;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

@Entity
public class Vale implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Optional, like contaVale and lancamentoSalario. No constraint stops any of the three from
	 * being null.
	 */
	@ManyToOne
	private ContaPagarReceber contaPagarReceber;

	@ManyToOne
	private Conta contaVale;

	/**
	 * DATE keeps only the day, so the time part of the construction-time default is dropped when
	 * the row is stored.
	 */
	@Temporal(TemporalType.DATE)
	private Date dataVale = new Date();

	/**
	 * Taken from the logged-in company whenever an instance is constructed. setEmpresa overrides
	 * it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Validation fails with "Selecione um funcionário" while this is null.
	 */
	@ManyToOne
	@NotNull(message = "Selecione um funcionário")
	private Funcionario funcionario;

	@ManyToOne
	private LancamentoSalario lancamentoSalario;

	private String observacao;

	/**
	 * Stored as the constant's name, so renaming a Status constant means existing rows no longer
	 * match it.
	 */
	@Enumerated(EnumType.STRING)
	private Status status;

	/**
	 * Starts at BigDecimal.ZERO, so an untouched vale reads as zero rather than null. setValor can
	 * still store null.
	 */
	private BigDecimal valor = BigDecimal.ZERO;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ContaPagarReceber getContaPagarReceber() {
		return contaPagarReceber;
	}

	public void setContaPagarReceber(ContaPagarReceber contaPagarReceber) {
		this.contaPagarReceber = contaPagarReceber;
	}

	public Conta getContaVale() {
		return contaVale;
	}

	public void setContaVale(Conta contaVale) {
		this.contaVale = contaVale;
	}

	public Date getDataVale() {
		return dataVale;
	}

	public void setDataVale(Date dataVale) {
		this.dataVale = dataVale;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Funcionario getFuncionario() {
		return funcionario;
	}

	public void setFuncionario(Funcionario funcionario) {
		this.funcionario = funcionario;
	}

	public LancamentoSalario getLancamentoSalario() {
		return lancamentoSalario;
	}

	public void setLancamentoSalario(LancamentoSalario lancamentoSalario) {
		this.lancamentoSalario = lancamentoSalario;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
}
