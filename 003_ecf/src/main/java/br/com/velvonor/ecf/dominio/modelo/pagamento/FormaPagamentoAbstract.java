/*
 * Holds the payment fields that subclasses inherit as their own mapped columns: payment type and
 * form, money amounts, card data, cheque and credit links, bank account and foreign-currency data.
 * Subclasses must supply getMotivoMovimentacao and can build it from the two protected helpers,
 * which word the form as a receipt or as a payment. The helpers, getDescricaoForma and toString
 * all assemble text from forma, so they need a non-null form.
 */
package br.com.velvonor.ecf.dominio.modelo.pagamento;

import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoSaida;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;

import java.math.BigDecimal;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.Length;

@MappedSuperclass
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class FormaPagamentoAbstract implements IFormaPagamento {

	/**
	 * Enums are stored by constant name, so reordering constants is harmless but renaming one
	 * leaves existing rows holding a name that no longer maps. New payments start as A_VISTA with
	 * DINHEIRO.
	 */
	@Column
	@Enumerated(EnumType.STRING)
	protected TipoPagamentoEnum tipo = TipoPagamentoEnum.A_VISTA;

	@Column
	@Enumerated(EnumType.STRING)
	protected FormaPagamentoEnum forma = FormaPagamentoEnum.DINHEIRO;

	/**
	 * Money columns allow 13 digits with 2 after the point, so up to 11 before it; each amount
	 * starts at zero so sums on a new instance do not meet null.
	 */
	@Column(precision = 13, scale = 2)
	protected BigDecimal desconto = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	protected BigDecimal acrescimo = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	protected BigDecimal valorPago = BigDecimal.ZERO;
	
	/**
	 * Fourteen characters fit a CNPJ written as bare digits, without punctuation.
	 */
	@Column(length = 14)
	protected String cnpjCredenciadora;

	@Column
	@Enumerated(EnumType.STRING)
	protected BandeiraCartaoEnum bandeiraCartao;

	@Column
	@Length(max = 20, message = "Verifique a quantidade de digitos do campo " + " "
			+ "número de autorização de operação (max. 20).")
	protected String numeroTransacao;

	@ManyToOne
	protected MaquinaCartao maquinaCartao;

	/**
	 * Cascade ALL with orphan removal ties this credit outflow to its owner: it is saved and
	 * deleted along with it, and replacing or clearing the field deletes the previous one when the
	 * change is flushed.
	 */
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.REMOVE, CascadeType.ALL }, orphanRemoval = true)
	protected MovimentacaoCreditoSaida movimentacaoCreditoSaida;

	/**
	 * Only merge cascades here, so persisting the owner does not also persist a new
	 * MovimentacaoCreditoEntrada placed in this field.
	 */
	@OneToOne(cascade = CascadeType.MERGE)
	protected MovimentacaoCreditoEntrada vale;

	/**
	 * Private, unlike its neighbours, and without cascade: subclasses reach it only through
	 * getCheque and setCheque, and the cheque is saved on its own.
	 */
	@OneToOne
	private ChequeRecebido cheque;

	@Column(precision = 13, scale = 2)
	protected BigDecimal troco = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	protected BigDecimal valor = BigDecimal.ZERO;


	@ManyToOne
	protected ClienteFornecedor clifor;

	@Column
	@Length(max = 200, message = "A observação deve conter no máximo 200 caracteres")
	protected String observacao;

	@ManyToOne
	protected Conta contaBancaria;

	@Column
	@Enumerated(EnumType.STRING)
	protected MovimentacaoPagamentoOutroEnum movimentacaoOutro;


	/**
	 * Foreign-currency amount and quote rate; both default to zero and use the same 13,2 precision
	 * as the other money fields.
	 */
	@Column(precision = 13, scale = 2)
	protected BigDecimal valorMoedaEstrangeira = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	protected BigDecimal valorCotacaoMoedaEstrangeira = BigDecimal.ZERO;

	@ManyToOne
	protected Moeda moedaEstrangeira;

	/**
	 * Each subclass supplies the movement text; the protected helpers below give the standard
	 * receipt and payment wordings.
	 */
	@Override
	public abstract String getMotivoMovimentacao();

	public TipoPagamentoEnum getTipo() {
		return tipo;
	}

	public void setTipo(TipoPagamentoEnum tipo) {
		this.tipo = tipo;
	}

	@Override
	public FormaPagamentoEnum getForma() {
		return forma;
	}

	@Override
	public void setForma(FormaPagamentoEnum forma) {
		this.forma = forma;
	}

	@Override
	public String getCnpjCredenciadora() {
		return cnpjCredenciadora;
	}

	@Override
	public void setCnpjCredenciadora(String cnpjCredenciadora) {
		this.cnpjCredenciadora = cnpjCredenciadora;
	}

	@Override
	public BandeiraCartaoEnum getBandeiraCartao() {
		return bandeiraCartao;
	}

	@Override
	public void setBandeiraCartao(BandeiraCartaoEnum bandeiraCartao) {
		this.bandeiraCartao = bandeiraCartao;
	}

	@Override
	public String getNumeroTransacao() {
		return numeroTransacao;
	}

	@Override
	public void setNumeroTransacao(String numeroTransacao) {
		this.numeroTransacao = numeroTransacao;
	}

	@Override
	public MaquinaCartao getMaquinaCartao() {
		return maquinaCartao;
	}

	@Override
	public void setMaquinaCartao(MaquinaCartao maquinaCartao) {
		this.maquinaCartao = maquinaCartao;
	}

	@Override
	public BigDecimal getValorPago() {
		return valorPago;
	}

	@Override
	public void setValorPago(BigDecimal valorPago) {
		this.valorPago = valorPago;
	}

	@Override
	public MovimentacaoCreditoSaida getMovimentacaoCreditoSaida() {
		return movimentacaoCreditoSaida;
	}

	@Override
	public void setMovimentacaoCreditoSaida(MovimentacaoCreditoSaida movimentacaoCreditoSaida) {
		this.movimentacaoCreditoSaida = movimentacaoCreditoSaida;
	}

	@Override
	public MovimentacaoCreditoEntrada getVale() {
		return vale;
	}

	@Override
	public void setVale(MovimentacaoCreditoEntrada vale) {
		this.vale = vale;
	}

	@Override
	public BigDecimal getDesconto() {
		return desconto;
	}

	@Override
	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	@Override
	public BigDecimal getAcrescimo() {
		return acrescimo;
	}

	@Override
	public void setAcrescimo(BigDecimal acrescimo) {
		this.acrescimo = acrescimo;
	}

	@Override
	public ChequeRecebido getCheque() {
		return cheque;
	}

	@Override
	public void setCheque(ChequeRecebido cheque) {
		this.cheque = cheque;
	}

	@Override
	public BigDecimal getTroco() {
		return troco;
	}

	@Override
	public void setTroco(BigDecimal troco) {
		this.troco = troco;
	}

	@Override
	public BigDecimal getValor() {
		return valor;
	}

	@Override
	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public ClienteFornecedor getClifor() {
		return clifor;
	}

	public void setClifor(ClienteFornecedor clifor) {
		this.clifor = clifor;
	}

	@Override
	public String getObservacao() {
		return observacao;
	}

	@Override
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	@Override
	public Conta getContaBancaria() {
		return contaBancaria;
	}

	@Override
	public void setContaBancaria(Conta contaBancaria) {
		this.contaBancaria = contaBancaria;
	}

	@Override
	public MovimentacaoPagamentoOutroEnum getMovimentacaoOutro() {
		return movimentacaoOutro;
	}

	@Override
	public void setMovimentacaoOutro(MovimentacaoPagamentoOutroEnum movimentacaoOutro) {
		this.movimentacaoOutro = movimentacaoOutro;
	}

	@Override
	public BigDecimal getValorMoedaEstrangeira() {
		return valorMoedaEstrangeira;
	}

	@Override
	public void setValorMoedaEstrangeira(BigDecimal valorMoedaEstrangeira) {
		this.valorMoedaEstrangeira = valorMoedaEstrangeira;
	}

	@Override
	public BigDecimal getValorCotacaoMoedaEstrangeira() {
		return valorCotacaoMoedaEstrangeira;
	}

	@Override
	public void setValorCotacaoMoedaEstrangeira(BigDecimal valorCotacaoMoedaEstrangeira) {
		this.valorCotacaoMoedaEstrangeira = valorCotacaoMoedaEstrangeira;
	}

	@Override
	public Moeda getMoedaEstrangeira() {
		return moedaEstrangeira;
	}

	@Override
	public void setMoedaEstrangeira(Moeda moedaEstrangeira) {
		this.moedaEstrangeira = moedaEstrangeira;
	}

	/**
	 * Builds the receipt wording from the form's description and appends the observation only when
	 * it has non-whitespace text. Form "X" with observation "obs" gives "Recebimento com X: obs,",
	 * while a blank observation gives "Recebimento com X", so the trailing comma appears only in
	 * the first case.
	 */
	protected String getMotivoMovimentacaoPadrao(){
		StringBuilder sbMotivo = new StringBuilder();
		sbMotivo.append("Recebimento com ");
		sbMotivo.append(getForma().getDescricaoForma());
		if (StringUtils.isNotBlank(getObservacao())) {
			sbMotivo.append(": ").append(getObservacao()).append(",");
		}
		return sbMotivo.toString();
	}

	/**
	 * Same layout as getMotivoMovimentacaoPadrao but with the prefix "Pagamento com "; for form
	 * "X" and a blank observation it returns "Pagamento com X".
	 */
	protected String getMotivoMovimentacaoPadraoNotaEntrada(){
		StringBuilder sbMotivo = new StringBuilder();
		sbMotivo.append("Pagamento com ");
		sbMotivo.append(getForma().getDescricaoForma());
		if (StringUtils.isNotBlank(getObservacao())) {
			sbMotivo.append(": ").append(getObservacao()).append(",");
		}
		return sbMotivo.toString();
	}

	/**
	 * Starts from the form's description and adds a suffix only for the four listed
	 * movimentacaoOutro values. With BANCO and form text "X" it returns "X: Banco", and with a
	 * null movimentacaoOutro it returns "X" alone. It reads the forma field directly, so a null
	 * form throws.
	 */
	@Override
	public String getDescricaoForma() {
		StringBuilder sbDescricao = new StringBuilder();
		sbDescricao.append(forma.getDescricaoForma());
		if (movimentacaoOutro != null) {
			if (movimentacaoOutro.equals(MovimentacaoPagamentoOutroEnum.CAIXA)) {
				sbDescricao.append(": Caixa");
			}
			if (movimentacaoOutro.equals(MovimentacaoPagamentoOutroEnum.BANCO)) {
				sbDescricao.append(": Banco");
			}
			if (movimentacaoOutro.equals(MovimentacaoPagamentoOutroEnum.NAO_MOVIMENTAR)) {
				sbDescricao.append(": Sem movimentação");
			}
			if (movimentacaoOutro.equals(MovimentacaoPagamentoOutroEnum.PROVISIONAR)) {
				sbDescricao.append(": Provisionada");
			}
		}
		return sbDescricao.toString();
	}

	@Override
	public String toString() {
		// Joins the form's code text and the paid amount: form code "1" with valorPago 10.50
		// prints "1 - 10.50". A null code text or amount prints as "null" rather than throwing.
		return new StringBuilder(String.valueOf(getForma().getCodigoDescricao())).append(" - ").append(getValorPago())
				.toString();
	}

}
