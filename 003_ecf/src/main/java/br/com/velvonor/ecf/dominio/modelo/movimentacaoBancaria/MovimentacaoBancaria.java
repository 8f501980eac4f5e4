/*
 * One bank account movement: a value on a date, tied to accounts, its business source (cheques,
 * payables, invoice duplicates, salary entries, vales, grouped bills) and its classification
 * (group, nature, payment form, status, origin). Most references are plain many-to-one links read
 * and set through accessors with no logic of their own; only contaPagarReceber cascades, and only
 * on persist. A reversal is another MovimentacaoBancaria referenced through movimentacaoEstorno,
 * and audit data sits in the embedded Log, stored in this row's table.
 */
package br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.StatusMovimentoEnum;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Embedded;
import javax.persistence.CascadeType;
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
public class MovimentacaoBancaria implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Primitive boolean, false unless set; unlike the references it can never be null.
	 */
	private boolean avulsa;

	@ManyToOne
	private Cheque cheque;

	/**
	 * Stored as free text, not as a link to a cheque; its content is not interpreted here.
	 */
	private String chequeDevolvido;

	@ManyToOne
	private ChequeRecebido chequeRecebido;

	@ManyToOne
	private ClienteFornecedor clienteFornecedor;

	/**
	 * Three separate links to Conta: conta, contaOrigem and contaDestino. Nothing in this class
	 * keeps them consistent, so which ones are set depends on the code that builds the movement.
	 */
	@ManyToOne
	private Conta conta;

	/**
	 * Link to a ContasAgrupadas record, kept apart from the single contaPagarReceber.
	 */
	@ManyToOne
	private ContasAgrupadas contaAgrupada;

	@ManyToOne
	private Conta contaDestino;

	@ManyToOne
	private Conta contaOrigem;

	// The conta a pagar of a vale or salário is new when its movement is made, and is saved with it.
	@ManyToOne(cascade = CascadeType.PERSIST)
	private ContaPagarReceber contaPagarReceber;

	/**
	 * TIMESTAMP keeps the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataMovimentacao;

	/**
	 * Ties the movement to an invoice duplicate; notaFiscalEntrada below is a separate flag stored
	 * on this row, not read from the duplicate.
	 */
	@ManyToOne
	private DuplicataNota duplicataNota;

	/**
	 * Set from EmpresaHelper.getEmpresaLogada() each time an instance is constructed, and replaced
	 * by the stored company when a row is loaded.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Stored by constant name, so a renamed FormaPagamentoEnum constant no longer matches old
	 * rows; tipoPagamento below is a separate Integer with no mapping to this enum here.
	 */
	@Enumerated(EnumType.STRING)
	private FormaPagamentoEnum formaPagamento;

	@ManyToOne
	private GrupoDespesaReceita grupo;

	@ManyToOne
	private LancamentoSalario lancamentoSalario;

	/**
	 * Embedded, so the Log fields are columns of this table; the initializer makes it non-null for
	 * new instances, but setLog accepts null.
	 */
	@Embedded
	private Log log = new Log();

	/**
	 * Self-reference to another movement of this same type; nothing here makes the link two-way,
	 * so the movement it points to does not point back unless it is set there too.
	 */
	@ManyToOne
	private MovimentacaoBancaria movimentacaoEstorno;

	@ManyToOne
	private Natureza natureza;

	private boolean notaFiscalEntrada;

	private String observacao;

	/**
	 * Stored by name like formaPagamento: renaming an OrigemMovimentacaoBancariaEnum or
	 * StatusMovimentoEnum constant breaks matching with stored rows.
	 */
	@Enumerated(EnumType.STRING)
	private OrigemMovimentacaoBancariaEnum origem;

	@Enumerated(EnumType.STRING)
	private StatusMovimentoEnum status;

	/**
	 * Free-form String and Integer codes; their values are set and read elsewhere and are not
	 * checked here.
	 */
	private String tipoMovimentacao;

	private Integer tipoPagamento;

	@ManyToOne
	private Vale vale;

	/**
	 * Starts at BigDecimal.ZERO, so a new movement adds to totals without a null check; setValor
	 * can still store null, and the sign is not constrained.
	 */
	private BigDecimal valor = BigDecimal.ZERO;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isAvulsa() {
		return avulsa;
	}

	public void setAvulsa(boolean avulsa) {
		this.avulsa = avulsa;
	}

	public Cheque getCheque() {
		return cheque;
	}

	public void setCheque(Cheque cheque) {
		this.cheque = cheque;
	}

	public String getChequeDevolvido() {
		return chequeDevolvido;
	}

	public void setChequeDevolvido(String chequeDevolvido) {
		this.chequeDevolvido = chequeDevolvido;
	}

	public ChequeRecebido getChequeRecebido() {
		return chequeRecebido;
	}

	public void setChequeRecebido(ChequeRecebido chequeRecebido) {
		this.chequeRecebido = chequeRecebido;
	}

	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}

	public void setClienteFornecedor(ClienteFornecedor clienteFornecedor) {
		this.clienteFornecedor = clienteFornecedor;
	}

	public Conta getConta() {
		return conta;
	}

	public void setConta(Conta conta) {
		this.conta = conta;
	}

	public ContasAgrupadas getContaAgrupada() {
		return contaAgrupada;
	}

	public void setContaAgrupada(ContasAgrupadas contaAgrupada) {
		this.contaAgrupada = contaAgrupada;
	}

	public Conta getContaDestino() {
		return contaDestino;
	}

	public void setContaDestino(Conta contaDestino) {
		this.contaDestino = contaDestino;
	}

	public Conta getContaOrigem() {
		return contaOrigem;
	}

	public void setContaOrigem(Conta contaOrigem) {
		this.contaOrigem = contaOrigem;
	}

	public ContaPagarReceber getContaPagarReceber() {
		return contaPagarReceber;
	}

	/**
	 * Only persist cascades, so if this movement is saved with merge instead, the merge does not
	 * cascade to the ContaPagarReceber set here.
	 */
	public void setContaPagarReceber(ContaPagarReceber contaPagarReceber) {
		this.contaPagarReceber = contaPagarReceber;
	}

	public Date getDataMovimentacao() {
		return dataMovimentacao;
	}

	public void setDataMovimentacao(Date dataMovimentacao) {
		this.dataMovimentacao = dataMovimentacao;
	}

	public DuplicataNota getDuplicataNota() {
		return duplicataNota;
	}

	public void setDuplicataNota(DuplicataNota duplicataNota) {
		this.duplicataNota = duplicataNota;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public FormaPagamentoEnum getFormaPagamento() {
		return formaPagamento;
	}

	public void setFormaPagamento(FormaPagamentoEnum formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	public GrupoDespesaReceita getGrupo() {
		return grupo;
	}

	public void setGrupo(GrupoDespesaReceita grupo) {
		this.grupo = grupo;
	}

	public LancamentoSalario getLancamentoSalario() {
		return lancamentoSalario;
	}

	public void setLancamentoSalario(LancamentoSalario lancamentoSalario) {
		this.lancamentoSalario = lancamentoSalario;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public MovimentacaoBancaria getMovimentacaoEstorno() {
		return movimentacaoEstorno;
	}

	public void setMovimentacaoEstorno(MovimentacaoBancaria movimentacaoEstorno) {
		this.movimentacaoEstorno = movimentacaoEstorno;
	}

	public Natureza getNatureza() {
		return natureza;
	}

	public void setNatureza(Natureza natureza) {
		this.natureza = natureza;
	}

	public boolean isNotaFiscalEntrada() {
		return notaFiscalEntrada;
	}

	public void setNotaFiscalEntrada(boolean notaFiscalEntrada) {
		this.notaFiscalEntrada = notaFiscalEntrada;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public OrigemMovimentacaoBancariaEnum getOrigem() {
		return origem;
	}

	public void setOrigem(OrigemMovimentacaoBancariaEnum origem) {
		this.origem = origem;
	}

	public StatusMovimentoEnum getStatus() {
		return status;
	}

	public void setStatus(StatusMovimentoEnum status) {
		this.status = status;
	}

	public String getTipoMovimentacao() {
		return tipoMovimentacao;
	}

	public void setTipoMovimentacao(String tipoMovimentacao) {
		this.tipoMovimentacao = tipoMovimentacao;
	}

	public Integer getTipoPagamento() {
		return tipoPagamento;
	}

	public void setTipoPagamento(Integer tipoPagamento) {
		this.tipoPagamento = tipoPagamento;
	}

	public Vale getVale() {
		return vale;
	}

	public void setVale(Vale vale) {
		this.vale = vale;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
}
