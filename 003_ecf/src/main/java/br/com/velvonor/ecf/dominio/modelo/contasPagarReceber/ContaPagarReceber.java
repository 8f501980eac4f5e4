/*
 * Persistent JPA entity for one payable or receivable entry: an amount with a due date, category,
 * group and counterparty, optionally tied to the fiscal or commercial document that produced it
 * (NF-e, NFC-e, NFS-e/RPS, CT-e, CF-e, sale, service order, boleto, cheque and others). Besides
 * plain accessors, it derives values on each call: overdue status and its SWT colour from
 * dataVencimento, card-machine fees from the stored percentages, the net paid value, and the
 * amount with interest and fine. Fee amounts are stored fields, and atualizarValoresTaxasMaquina
 * must refresh them from the percentages and valor before atualizarValorPago or
 * getValorTotalJurosMulta read them. Document number and issue date are resolved by fixed
 * precedence over the linked documents. Identity and hashing rest only on the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.contasPagarReceber;

import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.parametroBoleto.ParametroBoleto;
import br.com.velvonor.ecf.dominio.modelo.pedido.FormaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;
import br.com.velvonor.remessaRetorno.common.BoletoRetorno;

import com.google.common.collect.Lists;
import com.ibm.icu.text.DateFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.wb.swt.ResourceManager;
import org.hibernate.validator.constraints.Length;

/**
 * Mapped as a table with a unique database index on numeroDocumento, so a repeated numeroDocumento
 * value is rejected by the database on insert or update, not by bean validation.
 */
@Entity
@Indexes(value = { @Index(name = "idx_numero_documento", columnNames = { "numeroDocumento" }, unique = true) })
public class ContaPagarReceber implements Serializable, IContaProvisionada {
    // Fixed serialization id: keep it when changing fields so that serialized instances stay
    // readable, or change it on purpose to reject them.
    private static final long     serialVersionUID = -3728679473544911721L;

    // Public text labels for document kinds, one for each kind of document this entry can be
    // linked to or numbered by.
    public static final String    NFE               = "NF-e";
    public static final String    BOLETO            = "Boleto";
    public static final String    OUTROS            = "Outros";
    public static final String    NFCE              = "NFC-e";
    public static final String    NFSE              = "NFS-e";
    public static final String    AUXILIAR_SERVICO  = "Auxiliar de Serviço";
    public static final String    AUXILIAR_VENDA    = "Auxiliar de Venda";
    public static final String    ORDEM_SERVICO     = "Ordem de Serviço";
    public static final String    DEVOLUCAO_TROCA   = "Devolução/Troca";
    public static final String    CTE               = "CT-e";
    public static final String    CFE_SAT           = "CF-e SAT";
    public static final String    CONTA_GOURMET     = "Conta gourmet";
    public static final String    MENSALIDADE_MAQUINA_CARTAO = "Mensalidade máquina cartão";
    public static final String    PEDIDO = "Pedido";

    // Identity column assigned by the database on insert. It stays null until then, and equals and
    // hashCode depend on it.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long                  id;

    @ManyToOne
    private Empresa               empresa;

    // Stored by ordinal position, so inserting or reordering PagarReceberEnum constants silently
    // changes the meaning of existing rows. New instances default to PAGAR.
    @Column
    @Enumerated(EnumType.ORDINAL)
    private PagarReceberEnum      tipo             = PagarReceberEnum.PAGAR;

    // Embedded value whose columns are stored in this entity's own table. Each new instance starts
    // with its own Log.
    @Embedded
    private Log                   log              = new Log();

    @ManyToOne
    private Origem                origem;

    // Settlement account. isCaixaContaBaixa compares it against the cash account.
    @ManyToOne
    private Conta                 contaBaixa;

    // grupoDespesaReceita, natureza, dataVencimento, valor and nrParcela all carry @NotNull, so
    // bean validation rejects the entity with the given message when any of them is null.
    @ManyToOne
    @NotNull(message = "Informe um grupo")
    private GrupoDespesaReceita   grupoDespesaReceita;

    @ManyToOne
    @NotNull(message = "Informe uma categoria")
    private Natureza              natureza;

    @Column
    private String                descricaoConta;

    // Defaults to the moment of construction. The column keeps only the date part, and isVencida,
    // isVencendo and the card-advance checks all compare against this field.
    @Temporal(TemporalType.DATE)
    @NotNull(message = "Informe a data de vencimento")
    private Date                  dataVencimento   = new Date();

    // Gross amount, with two decimal places and up to 14 digits in total. The fee, net-paid and
    // interest calculations all start from it. atualizarValorPago and the getValorConta... methods
    // dereference it directly, so they throw NullPointerException when it is null.
    @Column(precision = 14, scale = 2)
    @NotNull(message = "Informe um valor")
    private BigDecimal            valor;

    // Starts at 1 for a single instalment.
    @Column
    @NotNull(message = "Informe a quantidade de parcelas")
    private Integer               nrParcela        = 1;

    @Column
    private Integer               intervaloParcela;

    // Net amount. atualizarValorPago overwrites it with valor minus both stored card fees.
    @Column(precision = 14, scale = 2)
    private BigDecimal            valorPago;

    // The columnDefinition gives rows inserted outside JPA a database default of zero, and the
    // Java initialiser gives new instances zero too. Setters can still store null, which
    // getValorTotalJurosMulta tolerates for juros and multa.
    @Column(precision = 14, scale = 2, columnDefinition = "Numeric(14,2) default 0.00")
    private BigDecimal            juros            = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2)
    private BigDecimal            juroPreferencia  = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2)
    private BigDecimal            multaPreferencia = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2, columnDefinition = "Numeric(14,2) default 0.00")
    private BigDecimal            desconto         = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2, columnDefinition = "Numeric(14,2) default 0.00")
    private BigDecimal            multa            = BigDecimal.ZERO;

    // Percentages of valor charged by the card machine and for advance receipt.
    // atualizarValorTaxaMaquina and getValorAntecipacaoContaCartao turn them into amounts through
    // MoneyHelper.calcularValorPercentual.
    @Column(precision = 14, scale = 2, columnDefinition = "Numeric(14,2) default 0.00")
    private BigDecimal percentualTaxaMaquina = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2, columnDefinition = "Numeric(14,2) default 0.00")
    private BigDecimal percentualTaxaAntecipacaoMaquina = BigDecimal.ZERO;

    // Stored fee amounts that are not recalculated on read. They change only through their setters
    // or atualizarValoresTaxasMaquina, so after valor, a percentage or dataPagamento changes they
    // stay stale until that method runs.
    @Column(precision = 14, scale = 2, columnDefinition = "Numeric(14,2) default 0.00")
    private BigDecimal valorTaxaMaquina = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2, columnDefinition = "Numeric(14,2) default 0.00")
    private BigDecimal valorTaxaAntecipacaoMaquina = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2)
    private BigDecimal troco;

    @Temporal(TemporalType.DATE)
    private Date                  dataPagamento;

    @Column
    @Lob
    private String                observacao;

    // Number and issue-date pairs for each document kind (NF-e here, then CT-e, RPS, NFC-e, CF-e,
    // service order and other document) are kept as plain columns beside the entity links.
    // getNumeroDocumentoOrigem and getDataEmissaoDocumento read these columns, not the linked
    // entities, for most kinds.
    @Temporal(TemporalType.DATE)
    private Date                  dtEmissaoNfe;

    @Column
    private Long                  numeroNfe;

    @Temporal(TemporalType.DATE)
    private Date                  dtEmissaoCte;

    @Column
    private Long                  numeroCte;

    @Column
    private Long numeroAuxVenda;

    // Bean validation caps it at 50 characters. getNossoNumero falls back to the linked boleto
    // when it is null.
    @Column
    @Length(max = 50, message = "O nosso número deve ter no máximo 50 caracteres")
    private String                nossoNumero;

    @Temporal(TemporalType.DATE)
    private Date                  dtEmissaoBoleto;

    @ManyToOne
    private ClienteFornecedor     clienteFornecedor;

    // Name and address stored as text beside the clienteFornecedor link. Nothing in this class
    // keeps them in step with that entity.
    @Column
    private String                nomeClifor;

    @Column
    private String                enderecoClifor;

    @Column
    private Long                  numeroRecibo;

    @ManyToOne
    private ContasAgrupadas       contaAgrupada;

    @ManyToOne
    private ParametroBoleto       parametroBoleto;

    // Covered by the unique index declared on the class. The display methods print it first and
    // fall back to it on error.
    @Column
    private Long                  numeroDocumento;

    // Explicit join column names chequeRecebido_id and cheque_id, so renaming these fields does
    // not rename the columns.
    @ManyToOne
    @JoinColumn(name = "chequeRecebido_id")
    private ChequeRecebido        chequeRecebido;

    @ManyToOne
    @JoinColumn(name = "cheque_id")
    private Cheque                cheque;

    @ManyToOne
    private DuplicataNota         duplicataNota;

    @ManyToOne
    private NotaFiscal            notaFiscal;

    // Loaded together with this entry. Merge and refresh on this entry cascade to the Vale, and
    // the same holds for the LancamentoSalario below. Persist and remove do not cascade.
    @ManyToOne(fetch = FetchType.EAGER, cascade = { CascadeType.MERGE, CascadeType.REFRESH })
    private Vale                 vale;

    @ManyToOne(fetch = FetchType.EAGER, cascade = { CascadeType.MERGE, CascadeType.REFRESH })
    private LancamentoSalario     salario;

    // Self-reference to the entry this one was re-instalmented from, exposed to IContaProvisionada
    // through getContaOrigemReparcelamento.
    @ManyToOne
    private ContaPagarReceber     contaOrigemReparcelamento;

    @ManyToOne
    private NotaFiscalEntrada     notaFiscalEntrada;

    @ManyToOne
    private NotaFiscalConsumidor  notaFiscalConsumidor;

    @ManyToOne
    private NotaFiscalServico  notaFiscalServico;

    @ManyToOne
    private AuxiliarServico  auxiliarServico;

    // Fetched eagerly, so it is already loaded together with the entry.
    @ManyToOne(fetch = FetchType.EAGER)
    private FormaPagamentoPedido formaPagamentoPedido;

    @Column
    private Long numeroRps;

    @Temporal(TemporalType.DATE)
    private Date dtEmissaoRps;

    @Column
    private Long numeroNfce;

    @Temporal(TemporalType.DATE)
    private Date dtEmissaoNfce;

    @ManyToOne
    private Cte cte;

    // Stored by constant name, so renaming a FormaPagamentoEnum constant breaks existing rows,
    // while reordering the constants is harmless.
    @Enumerated(EnumType.STRING)
    private FormaPagamentoEnum formaPagamento;

    // Transient flag that is never stored, so it lives only in memory. The copy constructor
    // carries it over.
    @Transient
    private boolean reparcelar = false;

    // Cancellation flag with a database default of false. motivoCancelamento is its companion text
    // field.
    @Column(columnDefinition = "boolean default false")
    private boolean cancelada = false;

    @ManyToOne
    private AuxiliarVenda auxiliarVenda;

    @ManyToOne
    private OrdemServico ordemServico;

    @ManyToOne
    private DevolucaoTrocaProduto devolucaoTroca;

    // Cascade ALL: persisting, merging, refreshing or removing this entry does the same to the
    // linked MovimentacaoCreditoEntrada.
    @ManyToOne(cascade = CascadeType.ALL)
    private MovimentacaoCreditoEntrada valeCredito;

    @Column
    private Long numeroCfe;

    @Temporal(TemporalType.DATE)
    private Date dtEmissaoCfe;

    @Column
    private Long numeroOrdemServico;

    @Temporal(TemporalType.DATE)
    private Date dataOrdemServico;

    @ManyToOne
    private CupomFiscal cupomFiscal;

    @Column
    @Lob
    private String referenteRecibo;

    @ManyToOne
    private BoletoGerado boletoGerado;

    // Transient bank-return data, kept in memory only and absent after the entity is reloaded.
    @Transient
    private BoletoRetorno boletoRetorno;

    @Column
    private Long numeroOutroDoc;

    @Temporal(TemporalType.DATE)
    private Date dtEmissaoOutroDoc;

    @ManyToOne(fetch = FetchType.EAGER)
    private FormaPagamentoContaGourmet formaPagamentoAdiantamento;

    // Owned by the contaPagarReceber field of HistoricoContaPagarReceber (mappedBy) and loaded
    // lazily. Cascading saves new history rows, and orphanRemoval deletes a row once it is removed
    // from this list. CascadeType.PERSIST is already part of ALL.
    @OneToMany(mappedBy = "contaPagarReceber", orphanRemoval = true, cascade = { CascadeType.ALL,
            CascadeType.PERSIST }, fetch = FetchType.LAZY)
    private List<HistoricoContaPagarReceber> historicos = Lists.newArrayList();

    @ManyToOne
    private MaquinaCartao maquinaCartao;

    @Column
    private Long numeroGrupoParcelas;

    @Column
    private String motivoCancelamento;

    // Read and written through isAcertoEntregador and setAcertoEntregador. Because the field name
    // itself starts with "is", bean-style tools that go by the accessors see a property named
    // acertoEntregador.
    @Column(columnDefinition = "boolean default false")
    private boolean isAcertoEntregador = false;

    // No-argument constructor needed by JPA to instantiate the entity. All defaults come from the
    // field initialisers.
    public ContaPagarReceber() {

    }

    // Field-by-field copy that shares every referenced object with the source: the same Log, the
    // same historicos list, the same Date objects and the same id. The copy therefore equals the
    // source, and edits to the shared list or Dates show through both. A null argument throws
    // NullPointerException on the first assignment.
    public ContaPagarReceber(final ContaPagarReceber conta) {
        id = conta.id;
        empresa = conta.empresa;
        tipo = conta.tipo;
        log = conta.log;
        origem = conta.origem;
        contaBaixa = conta.contaBaixa;
        grupoDespesaReceita = conta.grupoDespesaReceita;
        natureza = conta.natureza;
        descricaoConta = conta.descricaoConta;
        dataVencimento = conta.dataVencimento;
        valor = conta.valor;
        nrParcela = conta.nrParcela;
        intervaloParcela = conta.intervaloParcela;
        valorPago = conta.valorPago;
        juros = conta.juros;
        juroPreferencia = conta.juroPreferencia;
        multaPreferencia = conta.multaPreferencia;
        desconto = conta.desconto;
        multa = conta.multa;
        percentualTaxaMaquina = conta.percentualTaxaMaquina;
        percentualTaxaAntecipacaoMaquina = conta.percentualTaxaAntecipacaoMaquina;
        valorTaxaMaquina = conta.valorTaxaMaquina;
        valorTaxaAntecipacaoMaquina = conta.valorTaxaAntecipacaoMaquina;
        troco= conta.troco;
        dataPagamento = conta.dataPagamento;
        observacao = conta.observacao;
        dtEmissaoNfe = conta.dtEmissaoNfe;
        numeroNfe = conta.numeroNfe;
        dtEmissaoCte = conta.dtEmissaoCte;
        numeroCte = conta.numeroCte;
        numeroAuxVenda = conta.numeroAuxVenda;
        nossoNumero = conta.nossoNumero;
        dtEmissaoBoleto = conta.dtEmissaoBoleto;
        clienteFornecedor = conta.clienteFornecedor;
        nomeClifor = conta.nomeClifor;
        enderecoClifor = conta.enderecoClifor;
        numeroRecibo = conta.numeroRecibo;
        contaAgrupada = conta.contaAgrupada;
        parametroBoleto = conta.parametroBoleto;
        numeroDocumento = conta.numeroDocumento;
        chequeRecebido = conta.chequeRecebido;
        cheque = conta.cheque;
        duplicataNota = conta.duplicataNota;
        notaFiscal = conta.notaFiscal;
        vale = conta.vale;
        salario = conta.salario;
        contaOrigemReparcelamento = conta.contaOrigemReparcelamento;
        notaFiscalEntrada = conta.notaFiscalEntrada;
        notaFiscalConsumidor = conta.notaFiscalConsumidor;
        notaFiscalServico = conta.notaFiscalServico;
        auxiliarServico = conta.auxiliarServico;
        formaPagamentoPedido = conta.formaPagamentoPedido;
        numeroRps = conta.numeroRps;
        dtEmissaoRps = conta.dtEmissaoRps;
        numeroNfce = conta.numeroNfce;
        dtEmissaoNfce = conta.dtEmissaoNfce;
        cte = conta.cte;
        formaPagamento = conta.formaPagamento;
        reparcelar = conta.reparcelar;
        cancelada = conta.cancelada;
        auxiliarVenda = conta.auxiliarVenda;
        ordemServico = conta.ordemServico;
        devolucaoTroca = conta.devolucaoTroca;
        valeCredito = conta.valeCredito;
        numeroCfe = conta.numeroCfe;
        dtEmissaoCfe = conta.dtEmissaoCfe;
        numeroOrdemServico = conta.numeroOrdemServico;
        dataOrdemServico = conta.dataOrdemServico;
        cupomFiscal = conta.cupomFiscal;
        referenteRecibo = conta.referenteRecibo;
        boletoGerado = conta.boletoGerado;
        boletoRetorno = conta.boletoRetorno;
        numeroOutroDoc = conta.numeroOutroDoc;
        dtEmissaoOutroDoc = conta.dtEmissaoOutroDoc;
        historicos = conta.historicos;
        maquinaCartao = conta.maquinaCartao;
        numeroGrupoParcelas = conta.numeroGrupoParcelas;
        motivoCancelamento = conta.motivoCancelamento;
    }

    @Override
    public Log getLog() {
        return log;
    }

    public void setLog(final Log log) {
        this.log = log;
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(final Empresa empresa) {
        this.empresa = empresa;
    }

    @Override
    public PagarReceberEnum getTipo() {
        return tipo;
    }

    public void setTipo(final PagarReceberEnum tipo) {
        this.tipo = tipo;
    }

    public Conta getContaBaixa() {
        return contaBaixa;
    }

    public void setContaBaixa(final Conta contaBaixa) {
        this.contaBaixa = contaBaixa;
    }

    @Override
    public Natureza getNatureza() {
        return natureza;
    }

    public void setNatureza(final Natureza natureza) {
        this.natureza = natureza;
    }

    @Override
    public GrupoDespesaReceita getGrupoDespesaReceita() {
        return grupoDespesaReceita;
    }

    public void setGrupoDespesaReceita(final GrupoDespesaReceita grupoDespesaReceita) {
        this.grupoDespesaReceita = grupoDespesaReceita;
    }

    @Override
    public Date getDataVencimento() {
        return dataVencimento;
    }

    public void setDataVencimento(final Date dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    @Override
    public BigDecimal getValor() {
        return valor;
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

    public void setValor(final BigDecimal valor) {
        this.valor = valor;
    }

    public BigDecimal getValorPago() {
        return valorPago;
    }

    public void setValorPago(final BigDecimal valorPago) {
        this.valorPago = valorPago;
    }

    public BigDecimal getTroco() {
        return troco;
    }

    public void setTroco(BigDecimal troco) {
        this.troco = troco;
    }

    @Override
    public Date getDataPagamento() {
        return dataPagamento;
    }

    public void setDataPagamento(final Date dataPagamento) {
        this.dataPagamento = dataPagamento;
    }

    @Override
    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(final String observacao) {
        this.observacao = observacao;
    }

    public String getDescricaoConta() {
        return descricaoConta;
    }

    public void setDescricaoConta(final String descricaoConta) {
        this.descricaoConta = descricaoConta;
    }

    @Override
    public Origem getOrigem() {
        return origem;
    }

    public void setOrigem(final Origem origem) {
        this.origem = origem;
    }

    public Date getDtEmissaoNfe() {
        return dtEmissaoNfe;
    }

    public void setDtEmissaoNfe(final Date dtEmissaoNfe) {
        this.dtEmissaoNfe = dtEmissaoNfe;
    }

    public Long getNumeroNfe() {
        return numeroNfe;
    }

    public void setNumeroNfe(final Long numeroNfe) {
        this.numeroNfe = numeroNfe;
    }

    // Prefers the stored nossoNumero even when a boleto is linked. Only when that field is null
    // does it ask the BoletoGerado for its unformatted nosso número. With neither present it
    // returns null.
    @Override
    public String getNossoNumero() {
        if (nossoNumero != null) {
            return nossoNumero;
        } else if (boletoGerado != null) {
            return boletoGerado.getNossoNumeroSemFormatacao();
        }
        return null;
    }

    public void setNossoNumero(String nossoNumero) {
        this.nossoNumero = nossoNumero;
    }

    @Override
    public ClienteFornecedor getClienteFornecedor() {
        return clienteFornecedor;
    }

    public void setClienteFornecedor(final ClienteFornecedor clienteFornecedor) {
        this.clienteFornecedor = clienteFornecedor;
    }

    public Long getNumeroRecibo() {
        return numeroRecibo;
    }

    public void setNumeroRecibo(final Long numeroRecibo) {
        this.numeroRecibo = numeroRecibo;
    }

    @Override
    public Integer getNrParcela() {
        return nrParcela;
    }

    public void setNrParcela(final Integer nrParcela) {
        this.nrParcela = nrParcela;
    }

    public ContasAgrupadas getContaAgrupada() {
        return contaAgrupada;
    }

    public void setContaAgrupada(final ContasAgrupadas contaAgrupada) {
        this.contaAgrupada = contaAgrupada;
    }

    public Date getDtEmissaoBoleto() {
        return dtEmissaoBoleto;
    }

    public void setDtEmissaoBoleto(final Date dtEmissaoBoleto) {
        this.dtEmissaoBoleto = dtEmissaoBoleto;
    }

    public Integer getIntervaloParcela() {
        return intervaloParcela;
    }

    public void setIntervaloParcela(final Integer intervaloParcela) {
        this.intervaloParcela = intervaloParcela;
    }

    public ParametroBoleto getParametroBoleto() {
        return parametroBoleto;
    }

    public void setParametroBoleto(final ParametroBoleto parametroBoleto) {
        this.parametroBoleto = parametroBoleto;
    }

    @Override
    public Long getNumeroDocumento() {
        return numeroDocumento;
    }

    public void setNumeroDocumento(final Long numeroDocumento) {
        this.numeroDocumento = numeroDocumento;
    }

    public ChequeRecebido getChequeRecebido() {
        return chequeRecebido;
    }

    public void setChequeRecebido(final ChequeRecebido chequeRecebido) {
        this.chequeRecebido = chequeRecebido;
    }

    public Cheque getCheque() {
        return cheque;
    }

    public void setCheque(final Cheque cheque) {
        this.cheque = cheque;
    }

    public DuplicataNota getDuplicataNota() {
        return duplicataNota;
    }

    public void setDuplicataNota(final DuplicataNota duplicataNota) {
        this.duplicataNota = duplicataNota;
    }

    public NotaFiscal getNotaFiscal() {
        return notaFiscal;
    }

    public void setNotaFiscal(final NotaFiscal notaFiscal) {
        this.notaFiscal = notaFiscal;
    }

    @Override
    public ContaPagarReceber getContaOrigemReparcelamento() {
        return contaOrigemReparcelamento;
    }

    public void setContaOrigemReparcelamento(final ContaPagarReceber contaOrigemReparcelamento) {
        this.contaOrigemReparcelamento = contaOrigemReparcelamento;
    }

    public NotaFiscalEntrada getNotaFiscalEntrada() {
        return notaFiscalEntrada;
    }

    public void setNotaFiscalEntrada(final NotaFiscalEntrada notaFiscalComprada) {
        notaFiscalEntrada = notaFiscalComprada;
    }

    public NotaFiscalConsumidor getNotaFiscalConsumidor() {
        return notaFiscalConsumidor;
    }

    public void setNotaFiscalConsumidor(final NotaFiscalConsumidor notaFiscalConsumidor) {
        this.notaFiscalConsumidor = notaFiscalConsumidor;
    }

    public String getNomeClifor() {
        return nomeClifor;
    }

    public void setNomeClifor(final String nomeClifor) {
        this.nomeClifor = nomeClifor;
    }

    public String getEnderecoClifor() {
        return enderecoClifor;
    }

    public void setEnderecoClifor(final String enderecoClifor) {
        this.enderecoClifor = enderecoClifor;
    }

    public boolean isReparcelar() {
        return reparcelar;
    }

    public void setReparcelar(final boolean reparcelar) {
        this.reparcelar = reparcelar;
    }

    public Vale getVale() {
        return vale;
    }

    public void setVale(final Vale vale) {
        this.vale = vale;
    }

    public LancamentoSalario getSalario() {
        return salario;
    }

    public void setSalario(final LancamentoSalario salario) {
        this.salario = salario;
    }

    public Long getNumeroNfce() {
        return numeroNfce;
    }

    public void setNumeroNfce(final Long numeroNfce) {
        this.numeroNfce = numeroNfce;
    }

    public Date getDtEmissaoNfce() {
        return dtEmissaoNfce;
    }

    public void setDtEmissaoNfce(Date dtEmissaoNfce) {
        this.dtEmissaoNfce = dtEmissaoNfce;
    }

    public boolean isCancelada() {
        return cancelada;
    }

    public void setCancelada(boolean cancelada) {
        this.cancelada = cancelada;
    }

    public AuxiliarVenda getAuxiliarVenda() {
        return auxiliarVenda;
    }

    public void setAuxiliarVenda(AuxiliarVenda auxiliarVenda) {
        this.auxiliarVenda = auxiliarVenda;
    }

    public FormaPagamentoEnum getFormaPagamento() {
        return formaPagamento;
    }

    public void setFormaPagamento(FormaPagamentoEnum formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public OrdemServico getOrdemServico() {
        return ordemServico;
    }

    public void setOrdemServico(OrdemServico ordemServico) {
        this.ordemServico = ordemServico;
    }

    @Override
    public BigDecimal getJuros() {
        return juros;
    }

    public void setJuros(BigDecimal juros) {
        this.juros = juros;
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

    public DevolucaoTrocaProduto getDevolucaoTroca() {
        return devolucaoTroca;
    }

    public void setDevolucaoTroca(DevolucaoTrocaProduto devolucaoTroca) {
        this.devolucaoTroca = devolucaoTroca;
    }

    public Date getDtEmissaoCte() {
        return dtEmissaoCte;
    }

    public void setDtEmissaoCte(final Date dtEmissaoCte) {
        this.dtEmissaoCte = dtEmissaoCte;
    }

    public Long getNumeroCte() {
        return numeroCte;
    }

    public void setNumeroCte(final Long numeroCte) {
        this.numeroCte = numeroCte;
    }
    public Cte getCte() {
        return cte;
    }

    public void setCte(Cte cte) {
        this.cte = cte;
    }

    public NotaFiscalServico getNotaFiscalServico() {
        return notaFiscalServico;
    }

    public void setNotaFiscalServico(NotaFiscalServico notaFiscalServico) {
        this.notaFiscalServico = notaFiscalServico;
    }

    public Date getDtEmissaoRps() {
        return dtEmissaoRps;
    }

    public void setDtEmissaoRps(Date dtEmissaoRps) {
        this.dtEmissaoRps = dtEmissaoRps;
    }

    public Long getNumeroRps() {
        return numeroRps;
    }

    public void setNumeroRps(Long numeroRps) {
        this.numeroRps = numeroRps;
    }

    public AuxiliarServico getAuxiliarServico() {
        return auxiliarServico;
    }

    public void setAuxiliarServico(AuxiliarServico auxiliarServico) {
        this.auxiliarServico = auxiliarServico;
    }

    public String getMotivoCancelamento() {
        return motivoCancelamento;
    }

    public void setMotivoCancelamento(String motivoCancelamento) {
        this.motivoCancelamento = motivoCancelamento;
    }

    // The hash depends only on id and works out to 31 + id.hashCode(), or 31 for an unsaved entry.
    // An entry put in a HashSet before persisting therefore sits in a different bucket once its id
    // is generated.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (id == null ? 0 : id.hashCode());
        return result;
    }

    // Equality uses the id and the exact runtime class. Two unsaved entries, both with null ids,
    // count as equal. An instance of a subclass never equals a plain ContaPagarReceber, even with
    // the same id.
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ContaPagarReceber other = (ContaPagarReceber) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    // Builds "tipo - fantasy name - value - due date - natureza", plus " - observação" when
    // present. It uses the default locale's currency format and ICU's default date format. A
    // missing client or natureza leaves an empty slot, so with no client the text reads "<tipo> -
    // - <valor> - ..." with two spaces. tipo, valor and dataVencimento must be non-null or the
    // call throws.
    public String getTipoDescricaoValor() {
        return new StringBuilder(String.valueOf(tipo.getDescricao())).append(" - ").append(clienteFornecedor != null ? clienteFornecedor.getNomeFantasia() : "").append(" - ")
                .append(NumberFormat.getCurrencyInstance().format(valor)).append(" - ").append(DateFormat.getDateInstance().format(dataVencimento)).append(" - ")
                .append(natureza != null ? natureza.getDescricao() : "").append(observacao != null ? new StringBuilder(" - ").append(observacao).toString() : "")
                .toString();
    }

    // Puts the number first, then the value, due date, natureza and the optional observação. Any
    // exception while building it, such as a null natureza or valor, is logged through log4j and
    // replaced by the bare document number. That fallback calls toString on numeroDocumento, so it
    // needs the number to be non-null. In the normal path a null number prints as "null".
    public String getNumDataDescricaoValor() {
        try {
            return numeroDocumento + " - " + NumberFormat.getCurrencyInstance().format(valor) + " - " + DateFormat.getDateInstance().format(dataVencimento) + " - "
                    + natureza.getDescricao() + (observacao != null ? new StringBuilder(" - ").append(observacao).toString() : "");
        } catch (final Exception e) {
            Logger.getLogger(ContaPagarReceber.class).error(e.getMessage(), e);
            return numeroDocumento.toString();
        }

    }

    // Same pattern as getNumDataDescricaoValor, but it inserts the client's getNome, not the
    // fantasy name, before natureza. A null clienteFornecedor just drops that segment, while a
    // null natureza sends the call to the fallback.
    public String getNumDataValorCliente() {
        try {
            return numeroDocumento + " - " + NumberFormat.getCurrencyInstance().format(valor) + " - " + DateFormat.getDateInstance().format(dataVencimento)
                    + (clienteFornecedor != null ? new StringBuilder(" - ").append(clienteFornecedor.getNome()).toString() : "") + " - " + natureza.getDescricao()
                    + (observacao != null ? new StringBuilder(" - ").append(observacao).toString() : "");
        } catch (final Exception e) {
            Logger.getLogger(ContaPagarReceber.class).error(e.getMessage(), e);
            return numeroDocumento.toString();
        }

    }

    // Overdue means the due date comes strictly before today, once both have passed through
    // DateHelper.zerarHoras. An entry due today is not overdue; isVencendo covers it instead. Paid
    // or cancelled status is not consulted, so a settled entry with a past date still reports
    // true.
    @Override
    public boolean isVencida() {
        final Date dtVencto = DateHelper.zerarHoras(dataVencimento);
        if (dtVencto.compareTo(DateHelper.zerarHoras(new Date())) < 0) {
            return true;
        }
        return false;
    }

    // True only when the processed due date and the processed current date compare equal. The
    // current date is read at each call, so the result changes when the day changes.
    @Override
    public boolean isVencendo() {
        final Date dtVencto = DateHelper.zerarHoras(dataVencimento);
        final Date dtAtual = DateHelper.zerarHoras(new Date());
        if (dtVencto.compareTo(dtAtual) == 0) {
            return true;
        }
        return false;
    }

    // Red for overdue, dark yellow for due today, black otherwise. The two checks cannot both be
    // true, so their order only decides which runs first. The colours come from
    // ResourceManager.getColor with SWT colour constants.
    @Override
    public Color getColorVencto() {
        if (isVencida()) {
            return ResourceManager.getColor(SWT.COLOR_RED);
        }
        if (isVencendo()) { return ResourceManager.getColor(SWT.COLOR_DARK_YELLOW); }
        return ResourceManager.getColor(SWT.COLOR_BLACK);
    }

    // Short label "tipo - value - Observação: text". When there is no observação the label ends in
    // "Observação: ". valor must be non-null for the currency format.
    public String getInfoContasVencidas() {
        return new StringBuilder(String.valueOf(tipo.getDescricao())).append(" - ").append(DecimalFormat.getCurrencyInstance().format(valor)).append(" - Observação: ")
                .append(observacao != null ? observacao : "").toString();
    }

    public MovimentacaoCreditoEntrada getValeCredito() {
        return valeCredito;
    }

    public void setValeCredito(MovimentacaoCreditoEntrada valeCredito) {
        this.valeCredito = valeCredito;
    }

    public Long getNumeroCfe() {
        return numeroCfe;
    }

    public void setNumeroCfe(Long numeroCfe) {
        this.numeroCfe = numeroCfe;
    }

    public Date getDtEmissaoCfe() {
        return dtEmissaoCfe;
    }

    public void setDtEmissaoCfe(Date dtEmissaoSat) {
        this.dtEmissaoCfe = dtEmissaoSat;
    }

    public Long getNumeroOrdemServico() {
        return numeroOrdemServico;
    }

    public void setNumeroOrdemServico(Long numeroOrdemServico) {
        this.numeroOrdemServico = numeroOrdemServico;
    }

    public Date getDataOrdemServico() {
        return dataOrdemServico;
    }

    public void setDataOrdemServico(Date dataOrdemServico) {
        this.dataOrdemServico = dataOrdemServico;
    }

    public CupomFiscal getCupomFiscal() {
        return cupomFiscal;
    }

    public void setCupomFiscal(CupomFiscal cupomFiscal) {
        this.cupomFiscal = cupomFiscal;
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

    public Long getNumeroOutroDoc() {
        return numeroOutroDoc;
    }

    public void setNumeroOutroDoc(Long numeroOutroDoc) {
        this.numeroOutroDoc = numeroOutroDoc;
    }

    public Date getDtEmissaoOutroDoc() {
        return dtEmissaoOutroDoc;
    }

    public void setDtEmissaoOutroDoc(Date dtEmissaoOutroDoc) {
        this.dtEmissaoOutroDoc = dtEmissaoOutroDoc;
    }

    public FormaPagamentoContaGourmet getFormaPagamentoAdiantamento() {
        return formaPagamentoAdiantamento;
    }

    public void setFormaPagamentoAdiantamento(FormaPagamentoContaGourmet formaPagamentoAdiantamento) {
        this.formaPagamentoAdiantamento = formaPagamentoAdiantamento;
    }

    public Long getNumeroGrupoParcelas() {
        return numeroGrupoParcelas;
    }

    public void setNumeroGrupoParcelas(Long numeroGrupoParcelas) {
        this.numeroGrupoParcelas = numeroGrupoParcelas;
    }

    // Returns the managed list itself. Removing an element from it lets orphanRemoval delete that
    // history row when changes are flushed.
    public List<HistoricoContaPagarReceber> getHistoricos() {
        return historicos;
    }

    public void setHistoricos(List<HistoricoContaPagarReceber> historicos) {
        this.historicos = historicos;
    }

    // Creates the list on first use if it was set to null. It does not set the back-reference on
    // the history item, and with mappedBy the link column is written from the
    // HistoricoContaPagarReceber side. That field has to be set there for the row to be tied to
    // this entry.
    public void addHistorico(HistoricoContaPagarReceber historico) {
        if (historicos == null) {
            historicos = Lists.newArrayList();
        }
        historicos.add(historico);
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

    @Override
    public BigDecimal getValorTaxaMaquina() {
        return valorTaxaMaquina;
    }

    public void setValorTaxaAntecipacaoMaquina(BigDecimal valorTaxaAntecipacaoMaquina) {
        this.valorTaxaAntecipacaoMaquina = valorTaxaAntecipacaoMaquina;
    }

    @Override
    public BigDecimal getValorTaxaAntecipacaoMaquina() {
        return valorTaxaAntecipacaoMaquina;
    }

    public MaquinaCartao getMaquinaCartao() {
        return maquinaCartao;
    }

    public void setMaquinaCartao(MaquinaCartao maquinaCartao) {
        this.maquinaCartao = maquinaCartao;
    }

    // Refreshes both stored fee amounts from the current valor, percentages and dates. Call it
    // after changing any of these and before atualizarValorPago, which reads only the stored
    // amounts. The two steps are independent, so their order does not matter.
    public void atualizarValoresTaxasMaquina() {
        atualizarValorTaxaMaquina();
        atualizarValorTaxaAntecipacaoMaquina();
    }

    // A null percentage counts as zero. MoneyHelper.calcularValorPercentual applied to valor and
    // that rate becomes the stored fee, replacing any value set through setValorTaxaMaquina.
    public void atualizarValorTaxaMaquina() {
        BigDecimal taxa = getPercentualTaxaMaquina() != null ? getPercentualTaxaMaquina() : BigDecimal.ZERO;
        this.valorTaxaMaquina = MoneyHelper.calcularValorPercentual(getValor(), taxa);
    }

    // Stores the advance fee as computed at this moment. It depends on dataPagamento, or on the
    // current clock while dataPagamento is null.
    public void atualizarValorTaxaAntecipacaoMaquina() {
        this.valorTaxaAntecipacaoMaquina = getValorAntecipacaoContaCartao();
    }

    // Net paid value is valor minus the two stored fee amounts; for example, valor 100.00 with
    // fees 3.00 and 1.50 gives 95.50. It throws NullPointerException if valor or either fee field
    // is null, and it uses stale fees unless atualizarValoresTaxasMaquina ran first.
    public void atualizarValorPago() {
        this.valorPago = valor.subtract(valorTaxaMaquina).subtract(valorTaxaAntecipacaoMaquina);
    }

    // Uses the stored valorTaxaMaquina. getValorContaComAntecipacao, by contrast, recomputes its
    // fee on every call.
    public BigDecimal getValorContaComTaxaMaquina() {
        return getValor().subtract(getValorTaxaMaquina());
    }

    public BigDecimal getValorContaComAntecipacao() {
        return getValor().subtract(getValorAntecipacaoContaCartao());
    }

    // Adds the machine percentage to the advance percentage that currently applies, then takes a
    // single percentage of valor. For example, 2.5 and 1.5 pass a combined 4.0 to
    // calcularValorPercentual. Once payment is not before the due date, the advance part is zero
    // and only 2.5 is used. This works from the percentages, not from the stored fee fields.
    @Override
    public BigDecimal getValorTotalTaxaMaquina() {
        BigDecimal taxa = getPercentualTaxaMaquina() != null ? getPercentualTaxaMaquina() : BigDecimal.ZERO;
        taxa = taxa.add(getTaxaAntecipacaoContaCartao());
        return MoneyHelper.calcularValorPercentual(getValor(), taxa);
    }

    // Returns the advance percentage only when payment comes strictly before the due date, using
    // the current time while there is no payment date. Otherwise, or when the due date or the
    // percentage is null, it returns zero. For example, due on the 10th and paid on the 5th yields
    // the percentage, while paid on the 10th yields zero. A dataVencimento loaded from its DATE
    // column has no time of day, but new Date() does, so an unpaid entry due today already counts
    // as not early.
    public BigDecimal getTaxaAntecipacaoContaCartao() {
        if (getDataVencimento() != null && getPercentualTaxaAntecipacaoMaquina() != null) {
            Date dataPagamento = getDataPagamento();
            // The local dataPagamento shadows the field, which is left unchanged.
            if(getDataPagamento() == null) {
                dataPagamento = new Date();
            }
            if (dataPagamento.compareTo(getDataVencimento()) < 0) {
                return getPercentualTaxaAntecipacaoMaquina();
            } else {
                return BigDecimal.ZERO;
            }
        }
        return BigDecimal.ZERO;
    }

    // Formatted by FormatterHelper.parseDateToString. getDataVencimentoFormatado uses ICU's
    // default date format for the current locale instead.
    public String getDataVencimentoFormatadoPadrao() {
        return FormatterHelper.parseDateToString(dataVencimento);
    }

    public String getDataVencimentoFormatado() {
        return DateFormat.getDateInstance().format(dataVencimento);
    }

    // Formats getDataEmissaoDocumento, which returns null when none of its five issue dates is
    // set.
    public String getDataEmissaoDocumentoFormatado() {
        return DateFormat.getDateInstance().format(getDataEmissaoDocumento());
    }

    public String getDataEmissaoDocumentoFormatadoPadrao() {
        return FormatterHelper.parseDateToString(getDataEmissaoDocumento());
    }

    // Applies the same date rule as getTaxaAntecipacaoContaCartao but returns an amount: the
    // advance percentage applied to valor through MoneyHelper.calcularValorPercentual. It returns
    // zero when payment is not early or the due date or percentage is missing.
    public BigDecimal getValorAntecipacaoContaCartao() {
        if (getDataVencimento() != null && getPercentualTaxaAntecipacaoMaquina() != null) {
            Date dataPagamento = getDataPagamento() == null ? new Date() : getDataPagamento();
            if (dataPagamento.compareTo(getDataVencimento()) < 0) {
                return MoneyHelper.calcularValorPercentual(getValor(), getPercentualTaxaAntecipacaoMaquina());
            } else {
                return BigDecimal.ZERO;
            }
        }
        return BigDecimal.ZERO;
    }

    // Falls back to observacao when referenteRecibo is null or empty, so receipt text comes from
    // observacao unless this field is filled. setReferenteRecibo stores only its own field.
    public String getReferenteRecibo() {
        if(StringUtils.isEmpty(referenteRecibo)) {
            return observacao;
        }
        return referenteRecibo;
    }

    public void setReferenteRecibo(String referenteRecibo) {
        this.referenteRecibo = referenteRecibo;
    }

    public Long getNumeroAuxVenda() {
        return numeroAuxVenda;
    }

    public void setNumeroAuxVenda(Long numeroAuxVenda) {
        this.numeroAuxVenda = numeroAuxVenda;
    }

    // Tolerates nulls, unlike getTipoDescricaoValor: valor, natureza and the group may be null,
    // but tipo may not. Natureza brings its own trailing " - ", so the text reads "tipo - valor -
    // N - G - Observação: obs". Without natureza, only G follows the value dash.
    @Override
    public String toString() {
        return new StringBuilder(String.valueOf(tipo.getDescricao())).append(" - ").append(valor != null ? DecimalFormat.getCurrencyInstance().format(valor) : "").append(" - ")
                .append(natureza != null ? new StringBuilder(String.valueOf(natureza.getDescricao())).append(" - ").toString() : "")
                .append(grupoDespesaReceita != null ? grupoDespesaReceita.getDescricao() : "").append(" - Observação: ").append(observacao != null ? observacao : "")
                .toString();
    }

    // Both methods call equals on tipo, so a null tipo throws NullPointerException.
    public boolean isPagar() {
        return tipo.equals(PagarReceberEnum.PAGAR);
    }

    public boolean isReceber() {
        return tipo.equals(PagarReceberEnum.RECEBER);
    }

    public boolean isAcertoEntregador() {
        return isAcertoEntregador;
    }

    public void setAcertoEntregador(boolean isAcertoEntregador) {
        this.isAcertoEntregador = isAcertoEntregador;
    }

    // True when the settlement account equals the one returned by getContaCaixa on a newly created
    // ContaService. A service is created on every call, except when contaBaixa is null.
    public boolean isCaixaContaBaixa() {
        if(contaBaixa != null) {
            return contaBaixa.equals(new ContaService().getContaCaixa());
        }
        return false;
    }

    // Net value plus charges: valor less the stored machine and advance fees through
    // MoneyHelper.subtrair, then plus juros and multa, with null treated as zero. If the
    // subtractions leave 196.00, juros 5.00 and a null multa give 201.00.
    @Override
    public BigDecimal getValorTotalJurosMulta() {
        BigDecimal valorConta = MoneyHelper.subtrair(MoneyHelper.subtrair(getValor(), getValorTaxaMaquina()), getValorTaxaAntecipacaoMaquina());
        return valorConta.add(getJuros() == null ? BigDecimal.ZERO : getJuros())
                .add(getMulta() == null ? BigDecimal.ZERO : getMulta());
    }

    public FormaPagamentoPedido getFormaPagamentoPedido() {
        return formaPagamentoPedido;
    }

    public void setFormaPagamentoPedido(FormaPagamentoPedido formaPagamentoPedido) {
        this.formaPagamentoPedido = formaPagamentoPedido;
    }

    // Precedence is NF-e, then NFC-e, then RPS, then the sale, then the service order, then the
    // cupom. The first number found wins, so an entry with both NF-e and RPS numbers reports the
    // NF-e. A sale yields the AuxiliarVenda id, a service order its getNumeroOrdem, and a cupom
    // the numeroCfe column, which can still be null.
    @Override
    public Long getNumeroDocumentoOrigem() {
        if (getNumeroNfe() != null) {
            return getNumeroNfe();
        } else if (getNumeroNfce() != null) {
            return getNumeroNfce();
        } else if (getNumeroRps() != null) {
            return getNumeroRps();
        } else if (getAuxiliarVenda() != null) {
            return getAuxiliarVenda().getId();
        } else if (getOrdemServico() != null) {
            return getOrdemServico().getNumeroOrdem();
        } else if (getCupomFiscal() != null) {
            return getNumeroCfe();
        }
        return null;
    }

    // Uses its own precedence: NF-e, NFC-e, RPS, service-order date, then the other document. It
    // does not read the CT-e or CF-e dates. Its choice can therefore come from a different
    // document than the one getNumeroDocumentoOrigem picks.
    @Override
    public Date getDataEmissaoDocumento() {
        if (getDtEmissaoNfe() != null) {
            return getDtEmissaoNfe();
        } else if (getDtEmissaoNfce() != null) {
            return getDtEmissaoNfce();
        } else if (getDtEmissaoRps() != null) {
            return getDtEmissaoRps();
        } else if (getDataOrdemServico() != null) {
            return getDataOrdemServico();
        } else if (getDtEmissaoOutroDoc() != null) {
            return getDtEmissaoOutroDoc();
        }
        return null;
    }

    // Returns null rather than an empty list, so callers of getChildrens through
    // IContaProvisionada have to handle null for this type.
    @Override
    public List<ContaPagarReceber> getChildrens() {
        return null;
    }

}
