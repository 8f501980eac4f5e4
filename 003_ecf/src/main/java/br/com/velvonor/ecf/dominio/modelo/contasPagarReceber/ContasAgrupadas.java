/*
 * Persists one grouped settlement of payable or receivable entries: the account and date it was
 * settled on, the interest, fine, discount and change involved, the receipt number and text, an
 * optional generated bank slip and card machine fee percentages. It implements IContaProvisionada
 * so a group can be listed beside single entries. Values that only exist per entry (group, nature,
 * origin, installment) come back null, and the due-date checks feed a display colour. The settled
 * entries are not mapped as a relation but fetched through ContaPagarReceberService on demand, and
 * equality rests on the generated id alone.
 */
package br.com.velvonor.ecf.dominio.modelo.contasPagarReceber;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.remessaRetorno.common.BoletoRetorno;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.wb.swt.ResourceManager;

@Entity
public class ContasAgrupadas implements Serializable, IContaProvisionada {
	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns the id on insert, so it stays null until the first save; equals,
	 * hashCode and getNumeroDocumento all depend on it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private Empresa empresa;

	/**
	 * New groups default to a payment; set RECEBER for a receipt.
	 */
	@Column
	private PagarReceberEnum tipo = PagarReceberEnum.PAGAR;

	@ManyToOne
	private Conta contaBaixa;

	@ManyToOne
	private ClienteFornecedor clienteFornecedor;

	/**
	 * Bean validation rejects a save without this date; getDataPagamento and setDataPagamento read
	 * and write this same field.
	 */
	@Temporal(TemporalType.DATE)
	@NotNull(message = "Informe a data da baixa")
	private Date dataBaixa;

	@Column(precision = 14, scale = 2)
	private BigDecimal valorTotalPago;

	/**
	 * Interest, preference, discount and fine amounts start at zero rather than null, while
	 * valorTotalPago, troco and valorTotalContas have no default and stay null until set.
	 */
	@Column(precision = 14, scale = 2)
	private BigDecimal juros = BigDecimal.ZERO;

	@Column(precision = 14, scale = 2)
	private BigDecimal juroPreferencia = BigDecimal.ZERO;
	@Column(precision = 14, scale = 2)
	private BigDecimal multaPreferencia = BigDecimal.ZERO;

	@Column(precision = 14, scale = 2)
	private BigDecimal desconto = BigDecimal.ZERO;

	@Column(precision = 14, scale = 2)
	private BigDecimal multa = BigDecimal.ZERO;

	@Column(precision = 14, scale = 2)
	private BigDecimal troco;

	@Column
	private Long numeroRecibo;

	@Column
	@Lob
	private String observacao;

	@Column(precision = 14, scale = 2)
	private BigDecimal valorTotalContas;

	@Column
	@Lob
	private String referenteRecibo;

	/**
	 * Persist, merge and remove on the group cascade to its generated bank slip, whose unformatted
	 * number getNossoNumero exposes.
	 */
	@ManyToOne(cascade = CascadeType.ALL)
	private BoletoGerado boletoGerado;

	/**
	 * Held only in memory, like jurosValorOrPercentual and considerarJurosMulta, so its value is
	 * lost when the entity is reloaded.
	 */
	@Transient
	private BoletoRetorno boletoRetorno;

	@Transient
	private BigDecimal jurosValorOrPercentual = BigDecimal.ZERO;

	@Temporal(TemporalType.DATE)
	private Date dataVencimento;

	@Transient
	private boolean considerarJurosMulta = true;

	/**
	 * The column default makes rows inserted outside JPA start as not cancelled, matching the
	 * field initialiser.
	 */
	@Column(columnDefinition = "boolean default false")
	private boolean cancelada = false;

	@Column(columnDefinition = "boolean default false")
	private boolean contaCartaoCredito = false;

	/**
	 * Its columns are stored in this table, and the instance is created with the object, so a new
	 * group already has a Log before any save.
	 */
	@Embedded
	private Log log = new Log();

	/**
	 * The two percentages drive the computed fee getters; the two stored amounts below are
	 * returned only by the SemCalculo getters.
	 */
	@Column(precision = 14, scale = 2)
	private BigDecimal percentualTaxaMaquina = BigDecimal.ZERO;

	@Column(precision = 14, scale = 2)
	private BigDecimal percentualTaxaAntecipacaoMaquina = BigDecimal.ZERO;

	@Column(precision = 14, scale = 2, columnDefinition = "Numeric(14,2) default 0.00")
	private BigDecimal valorTaxaMaquina = BigDecimal.ZERO;

	@Column(precision = 14, scale = 2, columnDefinition = "Numeric(14,2) default 0.00")
	private BigDecimal valorTaxaAntecipacaoMaquina = BigDecimal.ZERO;

	@ManyToOne
	private MaquinaCartao maquinaCartao;

	public Long getId() {
		return id;
	}

	@Override
	public BigDecimal getJuros() {
		return juros;
	}

	public void setJuros(BigDecimal juros) {
		this.juros = juros;
	}

	public BigDecimal getJuroPreferencia() {
		return juroPreferencia;
	}

	public void setJuroPreferencia(BigDecimal juroPreferencia) {
		this.juroPreferencia = juroPreferencia;
	}

	public BigDecimal getMultaPreferencia() {
		return multaPreferencia;
	}

	public void setMultaPreferencia(BigDecimal multaPreferencia) {
		this.multaPreferencia = multaPreferencia;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	@Override
	public BigDecimal getMulta() {
		return multa;
	}

	public void setMulta(BigDecimal multa) {
		this.multa = multa;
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

	public Date getDataBaixa() {
		return dataBaixa;
	}

	public void setDataBaixa(Date dataBaixa) {
		this.dataBaixa = dataBaixa;
	}

	/**
	 * Alias of setDataBaixa, so the settlement date can be set under the interface's payment-date
	 * name.
	 */
	public void setDataPagamento(Date dataBaixa) {
		this.dataBaixa = dataBaixa;
	}

	@Override
	public Date getDataPagamento() {
		return dataBaixa;
	}

	public BigDecimal getValorTotalPago() {
		return valorTotalPago;
	}

	public void setValorTotalPago(BigDecimal valorTotalPago) {
		this.valorTotalPago = valorTotalPago;
	}

	@Override
	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	@Override
	public PagarReceberEnum getTipo() {
		return tipo;
	}

	public void setTipo(PagarReceberEnum tipo) {
		this.tipo = tipo;
	}

	public Conta getContaBaixa() {
		return contaBaixa;
	}

	public void setContaBaixa(Conta contaBaixa) {
		this.contaBaixa = contaBaixa;
	}

	public BigDecimal getTroco() {
		return troco;
	}

	public void setTroco(BigDecimal troco) {
		this.troco = troco;
	}

	public Long getNumeroRecibo() {
		return numeroRecibo;
	}

	public void setNumeroRecibo(Long numeroRecibo) {
		this.numeroRecibo = numeroRecibo;
	}

	@Override
	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}

	public void setClienteFornecedor(ClienteFornecedor clienteFornecedor) {
		this.clienteFornecedor = clienteFornecedor;
	}

	public BigDecimal getValorTotalContas() {
		return valorTotalContas;
	}

	public void setValorTotalContas(BigDecimal valorTotalContas) {
		this.valorTotalContas = valorTotalContas;
	}

	/**
	 * Falls back to observacao when referenteRecibo is null or empty.
	 */
	public String getReferenteRecibo() {
		if (StringUtils.isEmpty(referenteRecibo)) {
			return observacao;
		}
		return referenteRecibo;
	}

	public void setReferenteRecibo(String referenteRecibo) {
		this.referenteRecibo = referenteRecibo;
	}

	/**
	 * Cache of the settled entries: it is transient and starts empty, and an empty list is what
	 * triggers a reload.
	 */
	private transient List<ContaPagarReceber> contas = Lists.newArrayList();

	/**
	 * Queries the service only while the cache is empty. A group whose query also returns nothing
	 * repeats the query on every call, and setContas with a non-empty list skips the query
	 * entirely.
	 */
	public List<ContaPagarReceber> getContasPagarReceber() {
		if (this.contas.isEmpty()) {
			this.contas = new ContaPagarReceberService().findContasBaixadasByContasAgrupada(this);
		}
		return this.contas;
	}

	public void setContas(List<ContaPagarReceber> contas) {
		this.contas = contas;
	}

	/**
	 * Fetches the cash account from ContaService on each call and compares it with the settlement
	 * account; a group with no settlement account returns false.
	 */
	public boolean isCaixaContaBaixa() {
		if (contaBaixa != null) {
			return new ContaService().getContaCaixa().equals(contaBaixa);
		}
		return false;
	}

	/**
	 * The hash depends only on id, matching equals. An unsaved group hashes to 31 * 1 + 0 = 31,
	 * and after saving the hash changes, so a group put in a hash-based set before saving is filed
	 * under a different hash afterwards.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Requires the exact same class and equal ids; two unsaved groups, both with a null id,
	 * compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContasAgrupadas other = (ContasAgrupadas) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public BoletoGerado getBoletoGerado() {
		return boletoGerado;
	}

	public void setBoletoGerado(BoletoGerado boletoGerado) {
		this.boletoGerado = boletoGerado;
	}

	public BoletoRetorno getBoletoRetorno() {
		return boletoRetorno;
	}

	public void setBoletoRetorno(BoletoRetorno boletoRetorno) {
		this.boletoRetorno = boletoRetorno;
	}

	public boolean isContaCartaoCredito() {
		return contaCartaoCredito;
	}

	public void setContaCartaoCredito(boolean contaCartaoCredito) {
		this.contaCartaoCredito = contaCartaoCredito;
	}

	@Override
	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	@Override
	public BigDecimal getValorTotalJurosMulta() {
		// Adds interest and fine to the entries' total and subtracts the combined machine fee.
		// With a total of 100.00, juros 2.00, multa 1.00 and a fee of 4.00, the result is 99.00.
		return getValorTotalContas().add(getJuros()).add(getMulta()).subtract(getValorTotalTaxaMaquina());
	}

	/**
	 * Uses the generated id as the document number, so it is null before the first save.
	 */
	@Override
	public Long getNumeroDocumento() {
		return getId();
	}

	/**
	 * Group, origin document, installment, nature, origin, renegotiation source and issue date
	 * have no group-level value here and return null, while getValor reports valorTotalContas.
	 */
	@Override
	public GrupoDespesaReceita getGrupoDespesaReceita() {
		return null;
	}

	@Override
	public Long getNumeroDocumentoOrigem() {
		return null;
	}

	@Override
	public BigDecimal getValor() {
		return getValorTotalContas();
	}

	@Override
	public Integer getNrParcela() {
		return null;
	}

	@Override
	public Natureza getNatureza() {
		return null;
	}

	@Override
	public Origem getOrigem() {
		return null;
	}

	@Override
	public ContaPagarReceber getContaOrigemReparcelamento() {
		return null;
	}

	@Override
	public Date getDataEmissaoDocumento() {
		return null;
	}

	/**
	 * Returns the unformatted bank-slip number when a slip was generated, otherwise null.
	 */
	@Override
	public String getNossoNumero() {
		if (boletoGerado != null) {
			return boletoGerado.getNossoNumeroSemFormatacao();
		}
		return null;
	}

	public BigDecimal getJurosValorOrPercentual() {
		return jurosValorOrPercentual;
	}

	public void setJurosValorOrPercentual(BigDecimal jurosValorOrPercentual) {
		this.jurosValorOrPercentual = jurosValorOrPercentual;
	}

	public boolean isConsiderarJurosMulta() {
		return considerarJurosMulta;
	}

	public void setConsiderarJurosMulta(boolean considerarJurosMulta) {
		this.considerarJurosMulta = considerarJurosMulta;
	}

	public boolean isCancelada() {
		return cancelada;
	}

	public void setCancelada(boolean cancelada) {
		this.cancelada = cancelada;
	}

	@Override
	public Log getLog() {
		return this.log;
	}

	@Override
	public List<ContaPagarReceber> getChildrens() {
		return new ContaPagarReceberService().findContasBaixarByContasAgrupada(this);
	}

	/**
	 * Both dates have their time cleared before comparing, so a due date earlier than today counts
	 * as overdue but one falling today does not.
	 */
	@Override
	public boolean isVencida() {
		if (DateHelper.zerarHoras(dataVencimento).compareTo(DateHelper.zerarHoras(new Date())) < 0) {
			return true;
		}
		return false;
	}

	/**
	 * True only when the due date, with its time cleared, equals today's date; an overdue date
	 * gives false here.
	 */
	@Override
	public boolean isVencendo() {
		Date dtVencto = DateHelper.zerarHoras(dataVencimento);
		Date dtAtual = DateHelper.zerarHoras(new Date());
		if (dtVencto.compareTo(dtAtual) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Overdue is checked first, so red takes precedence. A date due today gives dark yellow, and
	 * anything later gives black.
	 */
	@Override
	public Color getColorVencto() {
		if (this.isVencida()) {
			return ResourceManager.getColor(SWT.COLOR_RED);
		} else if (this.isVencendo()) {
			return ResourceManager.getColor(SWT.COLOR_DARK_YELLOW);
		}
		return ResourceManager.getColor(SWT.COLOR_BLACK);
	}

	public BigDecimal getPercentualTaxaMaquina() {
		return percentualTaxaMaquina;
	}

	public void setPercentualTaxaMaquina(BigDecimal percentualTaxaMaquina) {
		this.percentualTaxaMaquina = percentualTaxaMaquina;
	}

	public BigDecimal getPercentualTaxaAntecipacaoMaquina() {
		return percentualTaxaAntecipacaoMaquina;
	}

	public void setPercentualTaxaAntecipacaoMaquina(BigDecimal percentualTaxaAntecipacaoMaquina) {
		this.percentualTaxaAntecipacaoMaquina = percentualTaxaAntecipacaoMaquina;
	}

	public void setValorTaxaMaquina(BigDecimal valorTaxaMaquina) {
		this.valorTaxaMaquina = valorTaxaMaquina;
	}

	public void setValorTaxaAntecipacaoMaquina(BigDecimal valorTaxaAntecipacaoMaquina) {
		this.valorTaxaAntecipacaoMaquina = valorTaxaAntecipacaoMaquina;
	}

	public MaquinaCartao getMaquinaCartao() {
		return maquinaCartao;
	}

	public void setMaquinaCartao(MaquinaCartao maquinaCartao) {
		this.maquinaCartao = maquinaCartao;
	}

	/**
	 * A null machine percentage counts as zero, and the anticipation percentage is added as
	 * stored. The summed rate goes to MoneyHelper together with valorTotalContas, so for 2.50 and
	 * 1.50 the helper receives 4.00.
	 */
	@Override
	public BigDecimal getValorTotalTaxaMaquina() {
		BigDecimal taxa = getPercentualTaxaMaquina() != null ? getPercentualTaxaMaquina() : BigDecimal.ZERO;
		taxa = taxa.add(getPercentualTaxaAntecipacaoMaquina());
		return MoneyHelper.calcularValorPercentual(getValor(), taxa);
	}
	
	/**
	 * Uses the same base as getValorTotalTaxaMaquina but with the machine percentage alone,
	 * reading null as zero.
	 */
	@Override
	public BigDecimal getValorTaxaMaquina() {
		BigDecimal taxa = getPercentualTaxaMaquina() != null ? getPercentualTaxaMaquina() : BigDecimal.ZERO;
		return MoneyHelper.calcularValorPercentual(getValor(), taxa);
	}

	/**
	 * Returns the persisted amount as set, without recomputing it from the percentage.
	 */
	public BigDecimal getValorTaxaMaquinaSemCalculo() {
		return valorTaxaMaquina;
	}

	/**
	 * Computes the anticipation fee from its percentage alone over valorTotalContas, passing the
	 * percentage on without any null substitution.
	 */
	@Override
	public BigDecimal getValorTaxaAntecipacaoMaquina() {
		BigDecimal taxa = getPercentualTaxaAntecipacaoMaquina();
		return MoneyHelper.calcularValorPercentual(getValor(), taxa);
	}
	
	/**
	 * Returns the persisted anticipation amount as set, not recomputed.
	 */
	public BigDecimal getValorTaxaAntecipacaoMaquinaSemCalculo() {
		return valorTaxaAntecipacaoMaquina;
	}

}
