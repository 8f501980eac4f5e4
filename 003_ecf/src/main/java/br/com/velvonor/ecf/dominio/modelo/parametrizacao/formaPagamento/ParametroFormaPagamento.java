/*
 * Stores, per company, one payment form's terms: discount, interest, instalment count, a compound
 * flag and a type, with forma and tipo saved by constant name. A single flag chooses between
 * percentage and reais. The accessor pairs for usarPorcentagem and usarReais read and write that
 * same field in opposite senses.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ParametroFormaPagamento implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private boolean composto;

	private BigDecimal desconto;

	/**
	 * Set from EmpresaHelper at every construction, so a new row belongs to the company logged in
	 * at that moment.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Stored by the constant's name, so renaming a FormaPagamentoEnum constant would no longer
	 * match saved rows.
	 */
	@Enumerated(EnumType.STRING)
	private FormaPagamentoEnum forma;

	private BigDecimal juros;

	/**
	 * Kept as BigDecimal although it counts instalments.
	 */
	private BigDecimal parcelas;

	@Enumerated(EnumType.STRING)
	private TipoPagamentoParametrosEnum tipo;

	/**
	 * Starts false, so a new row reads as reais until switched.
	 */
	private boolean usarPorcentagem;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isComposto() {
		return composto;
	}

	public void setComposto(boolean composto) {
		this.composto = composto;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public FormaPagamentoEnum getForma() {
		return forma;
	}

	public void setForma(FormaPagamentoEnum forma) {
		this.forma = forma;
	}

	public BigDecimal getJuros() {
		return juros;
	}

	public void setJuros(BigDecimal juros) {
		this.juros = juros;
	}

	public BigDecimal getParcelas() {
		return parcelas;
	}

	public void setParcelas(BigDecimal parcelas) {
		this.parcelas = parcelas;
	}

	public TipoPagamentoParametrosEnum getTipo() {
		return tipo;
	}

	public void setTipo(TipoPagamentoParametrosEnum tipo) {
		this.tipo = tipo;
	}

	public boolean getUsarPorcentagem() {
		return usarPorcentagem;
	}

	public void setUsarPorcentagem(boolean usarPorcentagem) {
		this.usarPorcentagem = usarPorcentagem;
	}

	/**
	 * The "R$" choice, the other of usarPorcentagem.
	 */
	public boolean getUsarReais() {
		return !usarPorcentagem;
	}

	public void setUsarReais(boolean usarReais) {
		// Writes the inverse, so setUsarReais(true) leaves usarPorcentagem false; whichever of the
		// two setters runs last decides the value.
		this.usarPorcentagem = !usarReais;
	}
}
