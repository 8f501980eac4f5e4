/*
 * JPA entity for one movement of money on a Caixa: an amount, an entry or exit marker, a payment
 * form, a date, an embedded audit Log and optional many-to-one links to the record behind it, such
 * as a coupon, invoice, service order, cheque, vale, salary entry or another MovimentacaoCaixa.
 * Nothing in the class checks which links are set or how they relate; it carries state only, and
 * only contaPagarReceber and movimentacaoBancaria cascade on persist.
 */
package br.com.velvonor.ecf.dominio.modelo.caixa;

import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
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
public class MovimentacaoCaixa implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * IDENTITY generation keeps id null until the insert runs, so new movements cannot be told
	 * apart by id before saving.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * No cascade here or on the other plain relations: under JPA the flush fails if a referenced
	 * record is new and not yet persisted, so save it first.
	 */
	@ManyToOne
	private AuxiliarServico auxiliarServico;

	@ManyToOne
	private AuxiliarVenda auxiliarVenda;

	/**
	 * The Caixa this movement is booked on; like the other plain links it must already be
	 * persisted when this movement is saved.
	 */
	@ManyToOne
	private Caixa caixa;

	@ManyToOne
	private ChequeRecebido chequeRecebido;

	// The conta a pagar of a vale or salário is new when its movement is made, and is saved with it.
	@ManyToOne(cascade = CascadeType.PERSIST)
	private ContaPagarReceber contaPagarReceber;

	@ManyToOne
	private ContasAgrupadas contasAgrupadas;

	@ManyToOne
	private Cte cte;

	@ManyToOne
	private CupomFiscal cupomFiscal;

	/**
	 * Date and time of the movement; nothing in this class fills it, so it stays null unless
	 * setDataMovimentacao is called.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataMovimentacao;

	@ManyToOne
	private DevolucaoTrocaProduto devolucaoTrocaProduto;

	@ManyToOne
	private DuplicataPagaNota duplicataNota;

	/**
	 * Stored as the constant's name, so renaming a FormaPagamentoEnum constant leaves rows already
	 * saved with a name that no longer loads.
	 */
	@Enumerated(EnumType.STRING)
	private FormaPagamentoEnum formaPagamento;

	/**
	 * Plain text, unlike formaPagamento, so no enum check applies to it.
	 */
	private String formaPagamentoAdiantamento;

	@ManyToOne
	private LancamentoSalario lancamentoSalario;

	/**
	 * Embedded: the Log fields are columns of this entity's own table, and a fresh Log is created
	 * for each new instance.
	 */
	@Embedded
	private Log log = new Log();

	private String motivo;

	// The depósito do caixa hands its new movimentação bancária to this movement, which saves it.
	@ManyToOne(cascade = CascadeType.PERSIST)
	private MovimentacaoBancaria movimentacaoBancaria;

	@ManyToOne
	private MovimentacaoCreditoEntrada movimentacaoCreditoValeEntrada;

	/**
	 * Points at another row of this same table; with no cascade, the referenced movement must be
	 * saved first.
	 */
	@ManyToOne
	private MovimentacaoCaixa movimentacaoExtorno;

	@ManyToOne
	private NotaFiscalServico nfs;

	@ManyToOne
	private NotaFiscalEntrada notaCompra;

	@ManyToOne
	private NotaFiscalConsumidor notaConsumidor;

	@ManyToOne
	private OrdemServico ordemServico;

	/**
	 * Free text with no fixed set of values enforced in this class.
	 */
	private String status;

	/**
	 * Meant to hold TIPOMOVIMENTACAOENTRADA ('E') or TIPOMOVIMENTACAOSAIDA ('S'); the setter
	 * accepts any other character or null as well.
	 */
	private Character tipoMovimentacao;

	@ManyToOne
	private Vale vale;

	/**
	 * Starts at zero, so a new movement's getValor() returns zero rather than null until setValor
	 * replaces it.
	 */
	private BigDecimal valor = BigDecimal.ZERO;

	@ManyToOne
	private NotaFiscal vendaNota;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public AuxiliarServico getAuxiliarServico() {
		return auxiliarServico;
	}

	public void setAuxiliarServico(AuxiliarServico auxiliarServico) {
		this.auxiliarServico = auxiliarServico;
	}

	public AuxiliarVenda getAuxiliarVenda() {
		return auxiliarVenda;
	}

	public void setAuxiliarVenda(AuxiliarVenda auxiliarVenda) {
		this.auxiliarVenda = auxiliarVenda;
	}

	public Caixa getCaixa() {
		return caixa;
	}

	public void setCaixa(Caixa caixa) {
		this.caixa = caixa;
	}

	public ChequeRecebido getChequeRecebido() {
		return chequeRecebido;
	}

	public void setChequeRecebido(ChequeRecebido chequeRecebido) {
		this.chequeRecebido = chequeRecebido;
	}

	public ContaPagarReceber getContaPagarReceber() {
		return contaPagarReceber;
	}

	public void setContaPagarReceber(ContaPagarReceber contaPagarReceber) {
		this.contaPagarReceber = contaPagarReceber;
	}

	public ContasAgrupadas getContasAgrupadas() {
		return contasAgrupadas;
	}

	public void setContasAgrupadas(ContasAgrupadas contasAgrupadas) {
		this.contasAgrupadas = contasAgrupadas;
	}

	public Cte getCte() {
		return cte;
	}

	public void setCte(Cte cte) {
		this.cte = cte;
	}

	public CupomFiscal getCupomFiscal() {
		return cupomFiscal;
	}

	public void setCupomFiscal(CupomFiscal cupomFiscal) {
		this.cupomFiscal = cupomFiscal;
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

	public DuplicataPagaNota getDuplicataNota() {
		return duplicataNota;
	}

	public void setDuplicataNota(DuplicataPagaNota duplicataNota) {
		this.duplicataNota = duplicataNota;
	}

	public FormaPagamentoEnum getFormaPagamento() {
		return formaPagamento;
	}

	public void setFormaPagamento(FormaPagamentoEnum formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	public String getFormaPagamentoAdiantamento() {
		return formaPagamentoAdiantamento;
	}

	public void setFormaPagamentoAdiantamento(String formaPagamentoAdiantamento) {
		this.formaPagamentoAdiantamento = formaPagamentoAdiantamento;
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

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	public MovimentacaoBancaria getMovimentacaoBancaria() {
		return movimentacaoBancaria;
	}

	public void setMovimentacaoBancaria(MovimentacaoBancaria movimentacaoBancaria) {
		this.movimentacaoBancaria = movimentacaoBancaria;
	}

	public MovimentacaoCreditoEntrada getMovimentacaoCreditoValeEntrada() {
		return movimentacaoCreditoValeEntrada;
	}

	public void setMovimentacaoCreditoValeEntrada(MovimentacaoCreditoEntrada movimentacaoCreditoValeEntrada) {
		this.movimentacaoCreditoValeEntrada = movimentacaoCreditoValeEntrada;
	}

	public MovimentacaoCaixa getMovimentacaoExtorno() {
		return movimentacaoExtorno;
	}

	public void setMovimentacaoExtorno(MovimentacaoCaixa movimentacaoExtorno) {
		this.movimentacaoExtorno = movimentacaoExtorno;
	}

	public NotaFiscalServico getNfs() {
		return nfs;
	}

	public void setNfs(NotaFiscalServico nfs) {
		this.nfs = nfs;
	}

	public NotaFiscalEntrada getNotaCompra() {
		return notaCompra;
	}

	public void setNotaCompra(NotaFiscalEntrada notaCompra) {
		this.notaCompra = notaCompra;
	}

	public NotaFiscalConsumidor getNotaConsumidor() {
		return notaConsumidor;
	}

	public void setNotaConsumidor(NotaFiscalConsumidor notaConsumidor) {
		this.notaConsumidor = notaConsumidor;
	}

	public OrdemServico getOrdemServico() {
		return ordemServico;
	}

	public void setOrdemServico(OrdemServico ordemServico) {
		this.ordemServico = ordemServico;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns the stored Character, or null for a movement whose type was never set.
	 */
	public Character getTipoMovimentacao() {
		return tipoMovimentacao;
	}

	/**
	 * No check is made here; pass one of the two constants declared at the end of the class.
	 */
	public void setTipoMovimentacao(Character tipoMovimentacao) {
		this.tipoMovimentacao = tipoMovimentacao;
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

	/**
	 * The amount is stored exactly as given, with no rounding, scale or sign change.
	 */
	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public NotaFiscal getVendaNota() {
		return vendaNota;
	}

	public void setVendaNota(NotaFiscal vendaNota) {
		this.vendaNota = vendaNota;
	}

	/**
	 * Boxed Character constants for tipoMovimentacao; compare them with equals, since the field
	 * holds a Character object.
	 */
	public static final Character TIPOMOVIMENTACAOENTRADA = 'E';
	public static final Character TIPOMOVIMENTACAOSAIDA = 'S';
}
