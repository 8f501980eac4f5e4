/*
 * Stores one rate parameter of a MaquinaCartao, described by a number of installments, a credit
 * type and a validity date. It holds a bank fee, an advance fee, an installment surcharge and the
 * expected days to deposit. Rows live in the machine's parametroMaquina list, which saves them
 * with the machine and deletes those removed from it. The class only holds values with defaults
 * and never computes with them.
 */
package br.com.velvonor.ecf.dominio.modelo.maquinaCartao;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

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
public class ParametroMaquina implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Money and rate fields start at BigDecimal.ZERO instead of null, so arithmetic on a new
	 * parameter needs no null checks unless a setter passes null.
	 */
	private BigDecimal acrescimoParcelas = BigDecimal.ZERO;

	private String codigo;

	/**
	 * Starts at the moment of construction, and TIMESTAMP keeps both the date and the time.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataVigencia = new Date();

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * This is the owning side of MaquinaCartao.parametroMaquina; it must point at the machine
	 * whose list holds this row, or the link is not stored.
	 */
	@ManyToOne
	private MaquinaCartao maquinaCartao;

	/**
	 * A new parameter covers one installment and expects deposit after one day until these values
	 * are changed.
	 */
	private Long parcelas = 1L;

	private Long previsaoDiasDeposito = 1L;

	private BigDecimal taxaBancaria = BigDecimal.ZERO;

	private BigDecimal taxaBancariaAdiantamento = BigDecimal.ZERO;

	/**
	 * This field has no default, so validation fails until a TipoCreditoEnum is set; the value is
	 * stored by constant name.
	 */
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe o tipo do crédito")
	private TipoCreditoEnum tipoCredito;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BigDecimal getAcrescimoParcelas() {
		return acrescimoParcelas;
	}

	public void setAcrescimoParcelas(BigDecimal acrescimoParcelas) {
		this.acrescimoParcelas = acrescimoParcelas;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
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

	public MaquinaCartao getMaquinaCartao() {
		return maquinaCartao;
	}

	public void setMaquinaCartao(MaquinaCartao maquinaCartao) {
		this.maquinaCartao = maquinaCartao;
	}

	public Long getParcelas() {
		return parcelas;
	}

	public void setParcelas(Long parcelas) {
		this.parcelas = parcelas;
	}

	public Long getPrevisaoDiasDeposito() {
		return previsaoDiasDeposito;
	}

	public void setPrevisaoDiasDeposito(Long previsaoDiasDeposito) {
		this.previsaoDiasDeposito = previsaoDiasDeposito;
	}

	public BigDecimal getTaxaBancaria() {
		return taxaBancaria;
	}

	public void setTaxaBancaria(BigDecimal taxaBancaria) {
		this.taxaBancaria = taxaBancaria;
	}

	public BigDecimal getTaxaBancariaAdiantamento() {
		return taxaBancariaAdiantamento;
	}

	public void setTaxaBancariaAdiantamento(BigDecimal taxaBancariaAdiantamento) {
		this.taxaBancariaAdiantamento = taxaBancariaAdiantamento;
	}

	public TipoCreditoEnum getTipoCredito() {
		return tipoCredito;
	}

	public void setTipoCredito(TipoCreditoEnum tipoCredito) {
		this.tipoCredito = tipoCredito;
	}
}
