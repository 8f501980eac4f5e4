/*
 * JPA entity recording one advance against an OrdemServico, holding a date, a payment form, an
 * amount and a balance, with an optional link to a credit movement. The company defaults to the
 * logged-in one at construction. valor and saldo are stored independently, and nothing in this
 * class derives one from the other or keeps saldo within valor.
 */
package br.com.velvonor.ecf.dominio.modelo.ordemServico;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;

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

@Entity
public class AdiantamentoOrdemServico implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataAdiantamento;

	/**
	 * Evaluated on every construction, including when JPA instantiates the entity to load it; the
	 * stored value then replaces it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Stored by constant name, so renaming a FormaPagamentoEnum constant breaks existing rows.
	 */
	@Enumerated(EnumType.STRING)
	private FormaPagamentoEnum forma;

	/**
	 * Nullable many-to-one; nothing in this class requires it to be set.
	 */
	@ManyToOne
	private MovimentacaoCreditoEntrada movimentacaoCreditoValeEntrada;

	@ManyToOne
	private OrdemServico ordemServico;

	/**
	 * Null until set, like valor, so arithmetic on either must guard against null.
	 */
	private BigDecimal saldo;

	private BigDecimal valor;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDataAdiantamento() {
		return dataAdiantamento;
	}

	public void setDataAdiantamento(Date dataAdiantamento) {
		this.dataAdiantamento = dataAdiantamento;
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

	public MovimentacaoCreditoEntrada getMovimentacaoCreditoValeEntrada() {
		return movimentacaoCreditoValeEntrada;
	}

	public void setMovimentacaoCreditoValeEntrada(MovimentacaoCreditoEntrada movimentacaoCreditoValeEntrada) {
		this.movimentacaoCreditoValeEntrada = movimentacaoCreditoValeEntrada;
	}

	public OrdemServico getOrdemServico() {
		return ordemServico;
	}

	public void setOrdemServico(OrdemServico ordemServico) {
		this.ordemServico = ordemServico;
	}

	public BigDecimal getSaldo() {
		return saldo;
	}

	public void setSaldo(BigDecimal saldo) {
		this.saldo = saldo;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
}
