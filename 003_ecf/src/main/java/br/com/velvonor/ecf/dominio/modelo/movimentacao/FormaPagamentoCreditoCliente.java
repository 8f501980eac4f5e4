/*
 * Stores one payment method used for a customer credit entry (MovimentacaoCreditoEntrada): the
 * method, card, cheque, bank account or other movement it used, its value and its instalments. The
 * instalments are owned rows: setParcelas rebuilds them from calculated ParcelaPagamento objects,
 * and the cascade and orphan removal on parcelas carry those changes to the database when this
 * entity is saved.
 */
package br.com.velvonor.ecf.dominio.modelo.movimentacao;

import br.com.velvonor.ecf.aplicacao.view.ParcelaPagamento;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity
public class FormaPagamentoCreditoCliente implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * A free-text brand kept beside the bandeiraCartao enum; nothing here keeps the two in step.
	 */
	private String bandeira;

	/**
	 * Stored by constant name, so renaming a BandeiraCartaoEnum, FormaPagamentoEnum or
	 * MovimentacaoPagamentoOutroEnum constant leaves old rows holding names that no longer match
	 * any constant.
	 */
	@Enumerated(EnumType.STRING)
	private BandeiraCartaoEnum bandeiraCartao;

	@ManyToOne
	private ChequeRecebido cheque;

	private String cnpjCredenciadora;

	@ManyToOne
	private Conta contaBancaria;

	@Enumerated(EnumType.STRING)
	private FormaPagamentoEnum forma;

	@ManyToOne
	private MaquinaCartao maquinaCartao;

	@ManyToOne
	private MovimentacaoCreditoEntrada movCredito;

	@Enumerated(EnumType.STRING)
	private MovimentacaoPagamentoOutroEnum movimentacaoOutro;

	private String numeroTransacao;

	private BigDecimal valor;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getBandeira() {
		return bandeira;
	}

	public void setBandeira(String bandeira) {
		this.bandeira = bandeira;
	}

	public BandeiraCartaoEnum getBandeiraCartao() {
		return bandeiraCartao;
	}

	public void setBandeiraCartao(BandeiraCartaoEnum bandeiraCartao) {
		this.bandeiraCartao = bandeiraCartao;
	}

	public ChequeRecebido getCheque() {
		return cheque;
	}

	public void setCheque(ChequeRecebido cheque) {
		this.cheque = cheque;
	}

	public String getCnpjCredenciadora() {
		return cnpjCredenciadora;
	}

	public void setCnpjCredenciadora(String cnpjCredenciadora) {
		this.cnpjCredenciadora = cnpjCredenciadora;
	}

	public Conta getContaBancaria() {
		return contaBancaria;
	}

	public void setContaBancaria(Conta contaBancaria) {
		this.contaBancaria = contaBancaria;
	}

	public FormaPagamentoEnum getForma() {
		return forma;
	}

	public void setForma(FormaPagamentoEnum forma) {
		this.forma = forma;
	}

	public MaquinaCartao getMaquinaCartao() {
		return maquinaCartao;
	}

	public void setMaquinaCartao(MaquinaCartao maquinaCartao) {
		this.maquinaCartao = maquinaCartao;
	}

	public MovimentacaoCreditoEntrada getMovCredito() {
		return movCredito;
	}

	public void setMovCredito(MovimentacaoCreditoEntrada movCredito) {
		this.movCredito = movCredito;
	}

	public MovimentacaoPagamentoOutroEnum getMovimentacaoOutro() {
		return movimentacaoOutro;
	}

	public void setMovimentacaoOutro(MovimentacaoPagamentoOutroEnum movimentacaoOutro) {
		this.movimentacaoOutro = movimentacaoOutro;
	}

	public String getNumeroTransacao() {
		return numeroTransacao;
	}

	public void setNumeroTransacao(String numeroTransacao) {
		this.numeroTransacao = numeroTransacao;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	/**
	 * Unidirectional one-to-many: the foreign key formapagamentocreditocliente_id lives in the
	 * instalment table, and cascade ALL with orphan removal means instalments taken out of this
	 * list are deleted when the change is saved.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "formapagamentocreditocliente_id")
	private List<ParcelaPagamentoCreditoCliente> parcelas = Lists.newArrayList();

	public List<ParcelaPagamentoCreditoCliente> getParcelas() {
		return parcelas;
	}

	/**
	 * Replaces the instalments with entities copied from the calculated ones.
	 */
	public void setParcelas(List<ParcelaPagamento> parcelasPagamento) {
		// Clears the mapped list in place instead of assigning a new one, so the provider sees the
		// removals and deletes the old rows. Example: three stored instalments replaced by two
		// calculated ones leave two new id-less entities, inserted on save, and the three old rows
		// removed. An empty argument removes them all; the argument must not be null, as the loop
		// runs after the clear.
		parcelas.clear();
		for (ParcelaPagamento parcela : parcelasPagamento) {
			// Copies only number, due date and value; the Date object is shared with the source,
			// not duplicated.
			ParcelaPagamentoCreditoCliente nova = new ParcelaPagamentoCreditoCliente();
			nova.setNumeroParcela(parcela.getNumeroParcela());
			nova.setDataVencimento(parcela.getDataVencimento());
			nova.setValor(parcela.getValor());
			parcelas.add(nova);
		}
	}
}
