/*
 * Holds one monthly-fee row of a MaquinaCartao: a fee value with an initial and a final revenue
 * amount, tied to a company. It is created and removed through the machine's mensalidadeMaquina
 * list, which cascades every operation and deletes rows dropped from the list.
 */
package br.com.velvonor.ecf.dominio.modelo.maquinaCartao;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class MensalidadeMaquinaCartao implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Defaults to EmpresaHelper.getEmpresaLogada() at construction and is not copied from the
	 * parent machine, so the two can differ once either one is changed with setEmpresa.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * This is the owning side of MaquinaCartao.mensalidadeMaquina: the stored link comes from this
	 * field, not from list membership, so set it whenever the row is added to the list.
	 */
	@ManyToOne
	private MaquinaCartao maquinaCartao;

	private BigDecimal valorFaturamentoFinal;

	private BigDecimal valorFaturamentoInicial;

	private BigDecimal valorMensalidade;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public BigDecimal getValorFaturamentoFinal() {
		return valorFaturamentoFinal;
	}

	public void setValorFaturamentoFinal(BigDecimal valorFaturamentoFinal) {
		this.valorFaturamentoFinal = valorFaturamentoFinal;
	}

	public BigDecimal getValorFaturamentoInicial() {
		return valorFaturamentoInicial;
	}

	public void setValorFaturamentoInicial(BigDecimal valorFaturamentoInicial) {
		this.valorFaturamentoInicial = valorFaturamentoInicial;
	}

	public BigDecimal getValorMensalidade() {
		return valorMensalidade;
	}

	public void setValorMensalidade(BigDecimal valorMensalidade) {
		this.valorMensalidade = valorMensalidade;
	}
}
