/*
 * Records one incoming credit movement for a client: its value, payment form, type and status, the
 * cash register, the originating return or exchange, and an optional link to another incoming
 * movement in valeTroco. Each movement points to its CreditoCliente, which lists it through
 * mappedBy, so this side writes the foreign key. Bean Validation requires a value and a payment
 * form before saving.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoCreditoCliente;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

@Entity
public class MovimentacaoCreditoEntrada implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private Caixa caixaAberto;

	// A client's first credit or vale makes their CreditoCliente, saved with this movement.
	@ManyToOne(cascade = CascadeType.PERSIST)
	private CreditoCliente creditoCliente;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataMovimentacao;

	@ManyToOne
	private DevolucaoTrocaProduto devolucaoTrocaProduto;

	/**
	 * Starts as EmpresaHelper.getEmpresaLogada() at construction and is replaced by the stored
	 * value when JPA loads the row.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String hashVale;

	private String numDocOrigem;

	private String numeroCartaoExterno;

	private String observacao;

	private String origem;

	/**
	 * Stored as the constant's name, so renaming a StatusCreditoValeClienteEnum constant breaks
	 * loading of rows that hold the old name; reordering constants does not.
	 */
	@Enumerated(EnumType.STRING)
	private StatusCreditoValeClienteEnum status;

	/**
	 * Also stored by constant name, with the same rule on renaming.
	 */
	@Enumerated(EnumType.STRING)
	private TipoCreditoValeClienteEnum tipo;

	/**
	 * Primitive, so a new movement starts as false.
	 */
	private boolean valePresente;

	/**
	 * Points to another incoming movement, so movements can chain; with no cascade, the referenced
	 * movement must already be persistent when this one is saved.
	 */
	@ManyToOne
	private MovimentacaoCreditoEntrada valeTroco;

	@NotNull(message = "Informe o valor")
	private BigDecimal valor;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Caixa getCaixaAberto() {
		return caixaAberto;
	}

	public void setCaixaAberto(Caixa caixaAberto) {
		this.caixaAberto = caixaAberto;
	}

	public CreditoCliente getCreditoCliente() {
		return creditoCliente;
	}

	public void setCreditoCliente(CreditoCliente creditoCliente) {
		this.creditoCliente = creditoCliente;
	}

	public Date getDataMovimentacao() {
		return dataMovimentacao;
	}

	public void setDataMovimentacao(Date dataMovimentacao) {
		this.dataMovimentacao = dataMovimentacao;
	}

	public DevolucaoTrocaProduto getDevolucaoTrocaProduto() {
		return devolucaoTrocaProduto;
	}

	public void setDevolucaoTrocaProduto(DevolucaoTrocaProduto devolucaoTrocaProduto) {
		this.devolucaoTrocaProduto = devolucaoTrocaProduto;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getHashVale() {
		return hashVale;
	}

	public void setHashVale(String hashVale) {
		this.hashVale = hashVale;
	}

	public String getNumDocOrigem() {
		return numDocOrigem;
	}

	public void setNumDocOrigem(String numDocOrigem) {
		this.numDocOrigem = numDocOrigem;
	}

	public String getNumeroCartaoExterno() {
		return numeroCartaoExterno;
	}

	public void setNumeroCartaoExterno(String numeroCartaoExterno) {
		this.numeroCartaoExterno = numeroCartaoExterno;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getOrigem() {
		return origem;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
	}

	public StatusCreditoValeClienteEnum getStatus() {
		return status;
	}

	public void setStatus(StatusCreditoValeClienteEnum status) {
		this.status = status;
	}

	public TipoCreditoValeClienteEnum getTipo() {
		return tipo;
	}

	public void setTipo(TipoCreditoValeClienteEnum tipo) {
		this.tipo = tipo;
	}

	public boolean isValePresente() {
		return valePresente;
	}

	public void setValePresente(boolean valePresente) {
		this.valePresente = valePresente;
	}

	public MovimentacaoCreditoEntrada getValeTroco() {
		return valeTroco;
	}

	public void setValeTroco(MovimentacaoCreditoEntrada valeTroco) {
		this.valeTroco = valeTroco;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	/**
	 * Declared after the accessors but mapped like the other fields; with field access its column
	 * name derives from formaPagto, not from the accessor name. Cascade ALL persists, merges and
	 * removes the payment form together with this movement.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@NotNull(message = "Informe a forma de pagamento")
	private FormaPagamentoCreditoCliente formaPagto;

	public FormaPagamentoCreditoCliente getFormaPagamento() {
		return formaPagto;
	}

	public void setFormaPagamento(FormaPagamentoCreditoCliente formaPagamento) {
		this.formaPagto = formaPagamento;
	}
}
