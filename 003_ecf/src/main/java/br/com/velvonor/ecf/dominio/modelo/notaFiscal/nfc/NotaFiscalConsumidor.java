/*
 * JPA entity for one consumer fiscal note, stored in the notafiscal schema. It holds the header
 * fields, the eagerly loaded item and payment lists, the tax and payment totals, and the XML,
 * protocol and cancellation texts returned by transmission. Most members are plain accessors, and
 * the totals are stored values that this class never recomputes. The derived methods build the
 * access key without its check digit, sum item values, and wrap the stored XML with its protocol
 * or cancellation event into an envelope. They also decide whether the XML should be emailed and
 * whether intermediary data applies. Several of them call services or the logged-in company's
 * preferences, so they only work where those are available, and they may run a query on every
 * call.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc;

import br.com.velvonor.ecf.aplicacao.annotations.DestinatarioIsEmissor;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.XMLHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalConsumidorService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBackupService;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.dominio.modelo.especieVolume.EspecieVolume;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.FinalidadeNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.IndicadorIntermediadorNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.IndicadorPresencaNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.TipoFreteNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoFaturamentoNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEmissaoNfceEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICfop;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.INotaFiscalConsumidor;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Indexes cover lookups by company, by emission date and by series and number. Identity for equals
 * and hashCode is the generated id alone, so two notes that have not been saved compare equal.
 */
@Entity
@Table(schema = "notafiscal")
@DestinatarioIsEmissor
@Indexes({
    @Index(name = "idx_nota_consumidor_empresa", columnNames = {"empresa_id"}),
    @Index(name = "idx_nota_consumidor_empresa_emissao", columnNames = {"empresa_id", "dataEmissao"}),
    @Index(name = "idx_nota_consumidor_emissao", columnNames = {"dataEmissao"}),
    @Index(name = "idx_nota_fiscal_consumidor", columnNames = {"serie", "numero", "ambiente, empresa_id"}),
    @Index(name = "idx_nota_fiscal_consumidor_ultimo_numero", columnNames = {"serie", "ambiente, empresa_id"}),
    @Index(name = "idx_nota_fiscal_consumidor_condicional", columnNames = {"consignacaodevolucao_id"})})
public class NotaFiscalConsumidor implements Serializable, IDocFiscal, INotaFiscalConsumidor {

    private static final long serialVersionUID = 3659135679099274247L;
    // Codes compared against tipoEmissao. getTipoEmissaoEnum matches the literal "1", and
    // isNotaOffline matches this "9" and also "8".
    public static final String EMISSAO_NORMAL = "1";
    public static final String EMISSAO_OFFLINE = "9";

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(length = 9)
    private Integer numeroDanfe;

    // Defaults to "65". getChaveAcessoSemDV appends the literal "65" itself and ignores this
    // field, so changing modelo leaves the generated key unchanged.
    @Column(length = 8)
    private String modelo = "65";

    @Column(nullable = false, length = 3)
    @NotNull(message = "Selecione a série.")
    private Integer serie;

    @Column(nullable = false)
    @NotNull(message = "Informe um numero da NFC-e.")
    private Long numero;

    // Defaults to 1. isIdentificadorIntermediador compares its toString() with
    // TipoFaturamentoNotaEnum.SAIDA's code, so it must be non-null there.
    @Column(length = 1, nullable = false)
    @NotNull(message = "Selecione um tipo de emissão.")
    private Integer tipoFaturamento = 1;

    @Column(length = 1)
    private String ambiente;

    @Column(length = 1)
    private String tipoEmissao;

    // Default codes for finalidade, consumidorFinal and indPres are "1". With indPres at "1",
    // isIdentificadorIntermediador returns false until indPres becomes one of "2", "3", "4" or
    // "9".
    @Column(length = 1, columnDefinition = "VARCHAR default '1'")
    private String finalidade = "1";

    @Column(length = 1, columnDefinition = "VARCHAR default '1'")
    private String consumidorFinal = "1";

    @Column(length = 1, columnDefinition = "varchar(1) default '1'")
    private String indPres = "1";

    @Column(length = 50)
    private String idEnvioApiDominio;

    // Required CFOP for the note. getCfop exposes it through the ICfop interface, and
    // isIdentificadorIntermediador reads its codigo, so a null value fails there.
    @ManyToOne(optional = false)
    @JoinColumn(nullable = false)
    @NotNull(message = "Selecione uma natureza.")
    private CFOP natureza;

    @Column
    @Length(max = 70, message = "Descrição da natureza não deve ultrapassar 70 caracteres.")
    private String descricaoNatureza;

    // Deprecated single payment code with a default of 2, still required non-null by both the
    // column and the validator. The per-payment detail is kept in formasPagamentos.
    @Deprecated
    @Column(length = 1, nullable = false)
    @NotNull(message = "Favor informar a forma de pagamento.")
    private Integer formaPagamento = 2;

    @Column(length = 44)
    private String numeroChaveAcesso;

    // Set to the creation time of the instance. getChaveAcessoSemDV formats it as yyMM, so
    // changing it after the key is stored makes the stored key and a rebuilt key disagree.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(nullable = false)
    private Date dataEmissao = new Date();

    // getChaveAcessoSemDV walks emitente to municipio to estado to id and also reads its
    // getCpfCnpj(), so this chain must be fully populated before a key is built.
    @ManyToOne
    @JoinColumn(nullable = true)
    @NotNull(message = "Selecione um emitente")
    private ClienteFornecedor emitente;

    @ManyToOne
    @JoinColumn
    private ClienteFornecedor destinatario;

    // Free-text consumer name stored next to the optional destinatario reference. This lets a note
    // name a consumer without a registered record.
    @Column
    private String nomeDestinatario;

    @Column
    private String cpfDestinatario;

    // Compared against destinatario's email in enviarXmlEmail. A value that differs from the
    // registered email, or any non-empty value when there is no destinatario, makes that method
    // return true.
    @Column
    private String emailDestinatario;

    @Column(length = 44)
    private String chaveAcessoNfReferenciada;

    @ManyToOne
    @JoinColumn
    private Transportador transportador;

    @ManyToOne
    @JoinColumn
    private Veiculo veiculo;

    // Default is 9. getTipoFrete converts it through TipoFreteNotaEnum.getTipoFretePorCodigo.
    @Column(length = 1, nullable = false)
    @NotNull(message = "Selecione um tipo de frete.")
    private Integer fretePorConta = 9;

    @Column(length = 15)
    private Integer quantidadeVolumes;

    @ManyToOne
    @JoinColumn
    private EspecieVolume especieVolumes;

    @Column(length = 60)
    private String marcaVolumes;

    @Column(length = 60)
    private String numeracaoVolumes;

    @Column(precision = 14, scale = 3)
    private BigDecimal pesoBruto;

    @Column(precision = 14, scale = 3)
    private BigDecimal pesoLiquido;

    // Loaded eagerly and ordered by the item's posicaoItem, and the validator rejects an empty
    // list. Because of orphanRemoval, dropping an item from this list deletes its row on the next
    // merge. The foreign key lives on the item side (mappedBy), so each item must point back to
    // this note.
    @OneToMany(mappedBy = "notaFiscalConsumidor", orphanRemoval = true, fetch = FetchType.EAGER,
	    cascade = {CascadeType.PERSIST, CascadeType.ALL})
    @NotEmpty(message = "A nota deve conter pelo menos 1 (um) produto adicionado")
    @OrderBy(value = "posicaoItem")
    private List<ItemNotaFiscalConsumidor> itensNotaFiscalConsumidor = Lists.newArrayList();

    // Same ownership rules as the items. The validator rejects an empty list, and
    // getFormasPagamento exposes the same list through IFormaPagamento.
    @OneToMany(mappedBy = "notaFiscalConsumidor", orphanRemoval = true, fetch = FetchType.EAGER,
	    cascade = {CascadeType.PERSIST, CascadeType.ALL})
    @NotEmpty(message = "A nota deve conter pelo menos uma forma de pagamento")
    private List<FormaPagamentoNFC> formasPagamentos = Lists.newArrayList();

    // Manually entered complementary text. getInformacoesComplementares joins it with
    // dadosAdicionaisPlugin using a single space.
    @Column
    @Lob
    private String dadosAdicionais;

    // Written by setInformacoesComplementares. A value set there is therefore appended after
    // dadosAdicionais instead of replacing it.
    @Column
    @Lob
    private String dadosAdicionaisPlugin;

    @Column(length = 10)
    private String codigoRetorno;

    @Column
    @Lob
    private String mensagemRetorno;

    // Stored tax and value totals, all starting at zero with scale 2. No method here derives them
    // from the items; getValor is the only computed sum.
    @Column(precision = 10, scale = 2)
    private BigDecimal valorIcms = BigDecimal.ZERO;

    @Column(precision = 10, scale = 2)
    private BigDecimal baseCalculoIcms = BigDecimal.ZERO;

    @Column(precision = 10, scale = 2)
    private BigDecimal baseCalculoIcmsST = BigDecimal.ZERO;

    @Column(precision = 10, scale = 2)
    private BigDecimal valorIcmsST = BigDecimal.ZERO;

    @Column(precision = 10, scale = 2)
    private BigDecimal valorTotal = BigDecimal.ZERO;

    @Column(precision = 10, scale = 2)
    private BigDecimal valorTotalPrazo = BigDecimal.ZERO;

    @Column(precision = 10, scale = 2)
    private BigDecimal valorFrete = BigDecimal.ZERO;

    @Column(precision = 10, scale = 2)
    private BigDecimal valorSeguro = BigDecimal.ZERO;

    @Column(precision = 10, scale = 2)
    private BigDecimal valorDesconto = BigDecimal.ZERO;

    @Column(precision = 10, scale = 2)
    private BigDecimal valorPis = BigDecimal.ZERO;

    @Column(precision = 10, scale = 2)
    private BigDecimal valorCofins = BigDecimal.ZERO;

    // Returned as getValorTotalDocumento and shown currency-formatted in toString, which would
    // fail if it were set to null.
    @Column(precision = 10, scale = 2)
    private BigDecimal valorTotalNota = BigDecimal.ZERO;

    @Column(precision = 10, scale = 2)
    private BigDecimal valorOutrasDespesas = BigDecimal.ZERO;

    @Column(precision = 10, scale = 2)
    private BigDecimal valorDesoneracao = BigDecimal.ZERO;

    @Column(precision = 10, scale = 2)
    private BigDecimal valorTotalTributacao = BigDecimal.ZERO;

    // Uses precision 13, unlike the other monetary columns at precision 10. It is exposed through
    // the interface getter and setter.
    @Column(precision = 13, scale = 2)
    private BigDecimal valorTroco = BigDecimal.ZERO;

    @ManyToOne
    @JoinColumn
    private LoteNfce lote;

    // Embedded audit data kept in this note's own row. It starts as a new Log instance.
    @Embedded
    private Log log = new Log();

    // Defaults to "4.00". While it is non-empty, getVersaoXmlNota returns it without parsing
    // conteudoXml.
    @Column
    private String versaoXml = "4.00";

    // The signed note XML, fetched lazily. It is the body of both the nfeProc envelope in
    // getXmlProcNFe and the cancellation envelope in getXmlProcCancNFcCompleto.
    @Basic(fetch = FetchType.LAZY)
    @Column
    @Lob
    private String conteudoXml;

    // Authorization protocol XML. getXmlProcNFe appends it right after conteudoXml inside nfeProc,
    // and a null value is appended as the text "null".
    @Column
    @Lob
    private String protocoloNfe;

    // Full cancellation event XML. When present, it takes precedence over retornoCancNfe in both
    // cancellation envelope methods.
    @Column
    @Lob
    private String protocoloEventoNfe;

    // Raw cancellation response. It is used only when protocoloEventoNfe is empty.
    @Column
    @Lob
    private String retornoCancNfe;

    @Column(length = 15)
    private String numeroProtocolo;

    // The validator accepts 15 to 255 characters. Hibernate's @Length treats null as valid, so
    // notes that are not cancelled pass.
    @Column(length = 255)
    @Length(min = 15, max = 255, message = "O motivo de cancelamento deve" +
	    " ter entre 15 e 255 caracteres.")
    private String motivoCancelamento;

    @Column(length = 255)
    @Length(min = 15, max = 255, message = "O motivo de inutilização deve" +
	    " ter entre 15 e 255 caracteres.")
    private String motivoInutilizacao;

    @Temporal(TemporalType.TIMESTAMP)
    @Column
    private Date dataAutorizacao;

    @Temporal(TemporalType.TIMESTAMP)
    @Column
    private Date dataCancelamento;

    @ManyToOne(optional = false)
    @JoinColumn(nullable = false)
    private Empresa empresa;

    @ManyToOne
    private Funcionario vendedorFuncionario;

    // Cache for isSalva: null means not yet checked. It is not persisted, so every loaded instance
    // checks again.
    @Transient
    private Boolean salva;

    // Runtime flag, never persisted, that starts false on each instance.
    @Transient
    private Boolean duplicandoNfe = false;

    @ManyToOne
    private Estado uFSaidaPais;

    @Column
    private String locDespacho;

    @Column
    private String locExporta;

    // Not persisted, so it reads false on any note loaded from the database until it is set again.
    @Transient
    private boolean isVendaAPrazo;

    @Column
    private String digestValue;

    @Column
    @Lob
    private String chaveConsultaQRCode;

    // Cascade ALL means persisting, merging or removing the note applies the same operation to the
    // linked devolution record.
    @ManyToOne(cascade = CascadeType.ALL)
    private ConsignacaoDevolucao consignacaoDevolucao;

    // In-memory links to orders and service orders, not persisted and starting as empty lists.
    @Transient
    private List<Pedido> pedidos = Lists.newArrayList();

    @Transient
    private List<OrdemServico> ordemServicos = Lists.newArrayList();

    @Transient
    private boolean descontoAutorizado = false;

    @Transient
    private boolean estoqueMinimoAutorizado = false;

    // No initializer, so it stays null on a new instance until setOrigemVenda is called. When
    // loaded, it comes eagerly with orphan removal like the items.
    @OneToMany(mappedBy = "notaFiscalConsumidor", orphanRemoval = true, fetch = FetchType.EAGER,
	    cascade = CascadeType.ALL)
    private List<VendasOrigem> origemVenda;

    @ManyToOne
    private ContaGourmet contaGourmet;

    @ManyToOne
    private TabelaPreco tabelaPreco;

    @Column(columnDefinition = "boolean default false")
    private boolean contabil = false;

    // Cascades only MERGE and PERSIST. Removing the note does not remove the credit entry.
    @OneToOne(cascade = {CascadeType.MERGE, CascadeType.PERSIST})
    private MovimentacaoCreditoEntrada valeTroco;

    // Defaults to zero. The column definition fixes the database type as Numeric(5,2).
    @Column(scale = 5, precision = 2, columnDefinition = "Numeric(5,2) default 0.00")
    private BigDecimal taxaServico = BigDecimal.ZERO;

    @Column(precision = 10, scale = 2)
    private BigDecimal valorTotalJuros = BigDecimal.ZERO;

    @ManyToOne
    private Delivery delivery;

    @ManyToOne
    private Caixa caixaAberto;

    @Column(name = "chave_acesso_substitutiva")
    private String chaveAcessoSubstitutiva;

    // Starts at 1 and fills the last eight positions of getChaveAcessoSemDV. getCodigoNf returns
    // it as well.
    @Column(nullable = false, columnDefinition = "bigint default 1")
    private Long codigo = 1L;

    @ManyToOne
    private GrupoDespesaReceita grupo;

    @Column(name = "dezenas_nota_ms_premiada")
    private String dezenasNotaMSPremiada;
    
    // Defaults to "0". getIndicadorIntermediador maps it to IndicadorIntermediadorNotaEnum.
    @Column(length = 1, columnDefinition = "varchar(1) default '0'")
    private String indIntermed = "0";
    
    // The validator allows exactly 14 characters, while null passes.
    @Column(length = 14)
    @Length(max = 14, min = 14, message = "CNPJ do Intermediador deve ter 14 digitos")
    private String cnpjIntermed;
 
    @Column(length = 60)
    @Length(max = 60, message = "Identificador deve ter no máximo 60 caracteres")
    private String identicadorIntermed;
    
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    private Endereco enderecoCliente;

    @Column(length = 1000)
    @Length(max = 1000, message = "Observação deve ter no máximo 1000 caracteres")
    private String observacoes;

    // The Java field starts null on new instances. The column default only affects the generated
    // DDL.
    @Column(columnDefinition = "int default 0")
    private Integer qtVezesTransmissao;

    public Integer getQtVezesTransmissao() {
        return qtVezesTransmissao;
    }

    public void setQtVezesTransmissao(Integer qtVezesTransmissao) {
        this.qtVezesTransmissao = qtVezesTransmissao;
    }

    public Integer getNumeroDanfe() {
        return numeroDanfe;
    }

    public void setNumeroDanfe(Integer numeroDanfe) {
        this.numeroDanfe = numeroDanfe;
    }

    public String getObservacoes() {
        return observacoes;
    }

    public void setObservacoes(String observacoes) {
        this.observacoes = observacoes;
    }

    public CFOP getNatureza() {
	return natureza;
    }

    public void setNatureza(CFOP natureza) {
	this.natureza = natureza;
    }

    public String getNumeroChaveAcesso() {
	return numeroChaveAcesso;
    }

    public void setNumeroChaveAcesso(String numeroChaveAcesso) {
	this.numeroChaveAcesso = numeroChaveAcesso;
    }

    @Override
    public Date getDataEmissao() {
	return dataEmissao;
    }

    public void setDataEmissao(Date dataEmissao) {
	this.dataEmissao = dataEmissao;
    }

    @Override
    public ClienteFornecedor getEmitente() {
	return emitente;
    }

    public void setEmitente(ClienteFornecedor emitente) {
	this.emitente = emitente;
    }

    @Override
    public ClienteFornecedor getDestinatario() {
	return destinatario;
    }

    @Override
    public void setDestinatario(ClienteFornecedor destinatario) {
	this.destinatario = destinatario;
    }

    public String getCpfDestinatario() {
	return cpfDestinatario;
    }

    public void setCpfDestinatario(String cpfDestinatario) {
	this.cpfDestinatario = cpfDestinatario;
    }

    public String getNomeDestinatario() {
	return nomeDestinatario;
    }

    public void setNomeDestinatario(String nomeDestinatario) {
	this.nomeDestinatario = nomeDestinatario;
    }

    public String getChaveAcessoNfReferenciada() {
	return chaveAcessoNfReferenciada;
    }

    public void setChaveAcessoNfReferenciada(
	    String chaveAcessoNfReferenciada) {
	this.chaveAcessoNfReferenciada = chaveAcessoNfReferenciada;
    }

    @Override
    public Transportador getTransportador() {
	return transportador;
    }

    @Override
    public Veiculo getVeiculo() {
	return veiculo;
    }

    public void setVeiculo(Veiculo veiculo) {
	this.veiculo = veiculo;
    }

    public void setTransportador(Transportador transportador) {
	this.transportador = transportador;
    }

    public Integer getFretePorConta() {
	return fretePorConta;
    }

    public void setFretePorConta(Integer fretePorConta) {
	this.fretePorConta = fretePorConta;
    }

    public Integer getQuantidadeVolumes() {
	return quantidadeVolumes;
    }

    public void setQuantidadeVolumes(Integer quantidadeVolumes) {
	this.quantidadeVolumes = quantidadeVolumes;
    }

    @Override
    public EspecieVolume getEspecieVolumes() {
	return especieVolumes;
    }

    public void setEspecieVolumes(EspecieVolume especieVolumes) {
	this.especieVolumes = especieVolumes;
    }

    public String getMarcaVolumes() {
	return marcaVolumes;
    }

    public void setMarcaVolumes(String marcaVolumes) {
	this.marcaVolumes = marcaVolumes;
    }

    public String getNumeracaoVolumes() {
	return numeracaoVolumes;
    }

    public void setNumeracaoVolumes(String numeracaoVolumes) {
	this.numeracaoVolumes = numeracaoVolumes;
    }

    public BigDecimal getPesoBruto() {
	return pesoBruto;
    }

    public void setPesoBruto(BigDecimal pesoBruto) {
	this.pesoBruto = pesoBruto;
    }

    public BigDecimal getPesoLiquido() {
	return pesoLiquido;
    }

    public void setPesoLiquido(BigDecimal pesoLiquido) {
	this.pesoLiquido = pesoLiquido;
    }

    public List<ItemNotaFiscalConsumidor> getItensNotaFiscalConsumidor() {
	return itensNotaFiscalConsumidor;
    }

    public void setItensNotaFiscalConsumidor(
	    List<ItemNotaFiscalConsumidor> itensNotaFiscalConsumidor) {
	this.itensNotaFiscalConsumidor = itensNotaFiscalConsumidor;
    }

    public List<FormaPagamentoNFC> getFormasPagamentos() {
	return formasPagamentos;
    }

    public void setFormasPagamentos(List<FormaPagamentoNFC> formasPagamentos) {
	this.formasPagamentos = formasPagamentos;
    }

    public String getTipoEmissao() {
	return tipoEmissao;
    }

    public void setTipoEmissao(String tipoEmissao) {
	this.tipoEmissao = tipoEmissao;
    }

    public String getDescricaoNatureza() {
	return descricaoNatureza;
    }

    public void setDescricaoNatureza(String descricaoNatureza) {
	this.descricaoNatureza = descricaoNatureza;
    }

    public Integer getFormaPagamento() {
	return formaPagamento;
    }

    public void setFormaPagamento(Integer formaPagamento) {
	this.formaPagamento = formaPagamento;
    }

    public String getDadosAdicionais() {
	return dadosAdicionais;
    }

    public void setDadosAdicionais(String dadosAdicionais) {
	this.dadosAdicionais = dadosAdicionais;
    }

    @Override
    public String getModelo() {
	return modelo;
    }

    public void setModelo(String modelo) {
	this.modelo = modelo;
    }

    public String getCodigoRetorno() {
	return codigoRetorno;
    }

    public String getMensagemRetorno() {
	return mensagemRetorno;
    }

    public void setCodigoRetorno(String codigoRetorno) {
	this.codigoRetorno = codigoRetorno;
    }

    public void setMensagemRetorno(String mensagemRetorno) {
	this.mensagemRetorno = mensagemRetorno;
    }

    public BigDecimal getValorIcms() {
	return valorIcms;
    }

    public void setValorIcms(BigDecimal valorIcms) {
	this.valorIcms = valorIcms;
    }

    public BigDecimal getBaseCalculoIcms() {
	return baseCalculoIcms;
    }

    public void setBaseCalculoIcms(BigDecimal baseCalculoIcms) {
	this.baseCalculoIcms = baseCalculoIcms;
    }

    public BigDecimal getBaseCalculoIcmsST() {
	return baseCalculoIcmsST;
    }

    public void setBaseCalculoIcmsST(BigDecimal baseCalculoIcmsST) {
	this.baseCalculoIcmsST = baseCalculoIcmsST;
    }

    public BigDecimal getValorIcmsST() {
	return valorIcmsST;
    }

    public void setValorIcmsST(BigDecimal valorIcmsST) {
	this.valorIcmsST = valorIcmsST;
    }

    public BigDecimal getValorTotal() {
	return valorTotal;
    }

    public void setValorTotal(BigDecimal valorTotal) {
	this.valorTotal = valorTotal;
    }

    public BigDecimal getValorTotalPrazo() {
	return valorTotalPrazo;
    }

    public void setValorTotalPrazo(BigDecimal valorTotalPrazo) {
	this.valorTotalPrazo = valorTotalPrazo;
    }

    public BigDecimal getValorFrete() {
	return valorFrete;
    }

    public void setValorFrete(BigDecimal valorFrete) {
	this.valorFrete = valorFrete;
    }

    public String getIdEnvioApiDominio() {
	return idEnvioApiDominio;
    }


    public void setIdEnvioApiDominio(String idEnvioApiDominio) {
	this.idEnvioApiDominio = idEnvioApiDominio;
    }


    public BigDecimal getValorSeguro() {
	return valorSeguro;
    }

    public void setValorSeguro(BigDecimal valorSeguro) {
	this.valorSeguro = valorSeguro;
    }

    public BigDecimal getValorDesconto() {
	return valorDesconto;
    }

    public void setValorDesconto(BigDecimal valorDesconto) {
	this.valorDesconto = valorDesconto;
    }

    public BigDecimal getValorPis() {
	return valorPis;
    }

    public void setValorPis(BigDecimal valorPis) {
	this.valorPis = valorPis;
    }

    public BigDecimal getValorCofins() {
	return valorCofins;
    }

    public void setValorCofins(BigDecimal valorCofins) {
	this.valorCofins = valorCofins;
    }

    public BigDecimal getValorTotalNota() {
	return valorTotalNota;
    }

    public void setValorTotalNota(BigDecimal valorTotalNota) {
	this.valorTotalNota = valorTotalNota;
    }

    public BigDecimal getValorOutrasDespesas() {
	return valorOutrasDespesas;
    }

    public void setValorOutrasDespesas(BigDecimal valorOutrasDespesas) {
	this.valorOutrasDespesas = valorOutrasDespesas;
    }

    public BigDecimal getValorDesoneracao() {
	return valorDesoneracao;
    }

    public void setValorDesoneracao(BigDecimal valorDesoneracao) {
	this.valorDesoneracao = valorDesoneracao;
    }

    public BigDecimal getValorTotalTributacao() {
	return valorTotalTributacao;
    }

    public void setValorTotalTributacao(BigDecimal valorTotalTributacao) {
	this.valorTotalTributacao = valorTotalTributacao;
    }

    @Override
    public BigDecimal getValorTroco() {
	return valorTroco;
    }

    @Override
    public void setValorTroco(BigDecimal valorTroco) {
	this.valorTroco = valorTroco;
    }

    public Log getLog() {
	return log;
    }

    public void setLog(Log log) {
	this.log = log;
    }

    @Override
    public LoteNfce getLote() {
	return lote;
    }

    public void setLote(LoteNfce lote) {
	this.lote = lote;
    }

    public String getVersaoXml() {
	return versaoXml;
    }

    public void setVersaoXml(String versaoXml) {
	this.versaoXml = versaoXml;
    }

    public String getConteudoXml() {
	return conteudoXml;
    }

    public void setConteudoXml(String conteudoXml) {
	this.conteudoXml = conteudoXml;
    }

    public String getProtocoloNfe() {
	return protocoloNfe;
    }

    public void setProtocoloNfe(String protocoloNfe) {
	this.protocoloNfe = protocoloNfe;
    }

    public String getProtocoloEventoNfe() {
	return protocoloEventoNfe;
    }

    public void setProtocoloEventoNfe(String protocoloEventoNfe) {
	this.protocoloEventoNfe = protocoloEventoNfe;
    }

    public String getRetornoCancNfe() {
	return retornoCancNfe;
    }

    public void setRetornoCancNfe(String retornoCancNfe) {
	this.retornoCancNfe = retornoCancNfe;
    }

    public String getNumeroProtocolo() {
	return numeroProtocolo;
    }

    public void setNumeroProtocolo(String numeroProtocolo) {
	this.numeroProtocolo = numeroProtocolo;
    }

    public String getMotivoCancelamento() {
	return motivoCancelamento;
    }

    public void setMotivoCancelamento(String motivoCancelamento) {
	this.motivoCancelamento = motivoCancelamento;
    }

    public String getMotivoInutilizacao() {
	return motivoInutilizacao;
    }

    public void setMotivoInutilizacao(String motivoInutilizacao) {
	this.motivoInutilizacao = motivoInutilizacao;
    }

    public Date getDataAutorizacao() {
	return dataAutorizacao;
    }

    public void setDataAutorizacao(Date dataAutorizacao) {
	this.dataAutorizacao = dataAutorizacao;
    }

    public String getIndPres() {
	return indPres;
    }

    public void setIndPres(String indPres) {
	this.indPres = indPres;
    }

    public Empresa getEmpresa() {
	return empresa;
    }

    public void setEmpresa(Empresa empresa) {
	this.empresa = empresa;
    }

    public String getFinalidade() {
	return finalidade;
    }

    public void setFinalidade(String finalidade) {
	this.finalidade = finalidade;
    }

    public String getConsumidorFinal() {
	return consumidorFinal;
    }

    public void setConsumidorFinal(String consumidorFinal) {
	this.consumidorFinal = consumidorFinal;
    }

    public Long getId() {
	return id;
    }

    public void setId(Long id) {
	this.id = id;
    }

    public Integer getSerie() {
	return serie;
    }

    public void setSerie(Integer serie) {
	this.serie = serie;
    }

    public Long getNumero() {
	return numero;
    }

    public void setNumero(Long numero) {
	this.numero = numero;
    }

    public Integer getTipoFaturamento() {
	return tipoFaturamento;
    }

    public void setTipoFaturamento(Integer tipoFaturamento) {
	this.tipoFaturamento = tipoFaturamento;
    }

    public String getAmbiente() {
	return ambiente;
    }

    public void setAmbiente(String ambiente) {
	this.ambiente = ambiente;
    }

    public ConsignacaoDevolucao getConsignacaoDevolucao() {
	return consignacaoDevolucao;
    }

    public void setConsignacaoDevolucao(
	    ConsignacaoDevolucao consignacaoDevolucao) {
	this.consignacaoDevolucao = consignacaoDevolucao;
    }

    // Concatenates, in order: the emitter's state id, dataEmissao as yyMM, the emitter's CPF/CNPJ,
    // the literal "65", serie padded by preencherZeroEsquerda to width 3, numero to width 9,
    // tipoEmissao as is, and codigo to width 8. No check digit is appended. serie, numero, codigo,
    // tipoEmissao, dataEmissao and the emitente chain must all be set. A null tipoEmissao would be
    // appended as "null".
    public String getChaveAcessoSemDV() {
	StringBuilder chaveAcesso = new StringBuilder();
	chaveAcesso.append(this.emitente.getMunicipio().getEstado()
		.getId().toString());
	chaveAcesso.append(new SimpleDateFormat("yyMM").format(
		this.dataEmissao));
	chaveAcesso.append(this.emitente.getCpfCnpj());
	chaveAcesso.append("65");
	chaveAcesso.append(FormatterHelper
		.preencherZeroEsquerda(String.valueOf(this.serie), 3));
	chaveAcesso.append(FormatterHelper.preencherZeroEsquerda(
		this.numero.toString(), 9));
	chaveAcesso.append(this.tipoEmissao);
	chaveAcesso.append(FormatterHelper.preencherZeroEsquerda(
		this.codigo.toString(), 8));
	return chaveAcesso.toString();
    }

    // Sums quantidade times valorUnitario over all items, ignoring discounts and stored totals.
    // Example: items 2 x 10.50 and 1 x 3.00 give 24.00. An empty list gives ZERO.
    public BigDecimal getValor() {
	BigDecimal valor = BigDecimal.ZERO;
	for (ItemNotaFiscalConsumidor item : this.itensNotaFiscalConsumidor) {
	    valor = valor.add(item.getQuantidade().multiply(
		    item.getValorUnitario()));
	}
	return valor;
    }

    public Boolean getDuplicandoNfe() {
	return duplicandoNfe;
    }

    public void setDuplicandoNfe(Boolean duplicandoNfe) {
	this.duplicandoNfe = duplicandoNfe;
    }

    public List<Pedido> getPedidos() {
	return pedidos;
    }

    public void setPedidos(List<Pedido> pedidos) {
	this.pedidos = pedidos;
    }

    // Without an id, returns false at once and leaves the cache empty. With an id, it looks the
    // note up once and caches whether it was found. Later calls reuse that answer even if the
    // database changes.
    public boolean isSalva() {
	if (this.salva == null) {
	    if (this.id == null) {
		return false;
	    }
	    NotaFiscalConsumidor nota = new NotaFiscalConsumidorService()
		    .findNotaFiscal(this.id);

	    // Since id is non-null on this path, this reduces to salva = (nota != null).
	    this.salva = nota == null && this.id != null ? false : true;

	}
	return this.salva;
    }

    // Unlike isSalva, this queries on every call and caches nothing, so it reflects the current
    // database state.
    public boolean isJaExistente() {
	NotaFiscalConsumidor nota = null;
	nota = new NotaFiscalConsumidorService().findNotaFiscal(this.id);
	if (nota != null) {
	    return true;
	}
	return false;
    }

    // Fixed mapping: "1" gives NORMAL, "9" or "8" gives CONTINGENCIA_OFFLINE, and any other
    // non-null code gives null. Codes other than "1" reach isNotaOffline, which needs tipoEmissao
    // to be non-null.
    public TipoEmissaoNfceEnum getTipoEmissaoEnum() {
	return "1".equals(this.tipoEmissao) ? TipoEmissaoNfceEnum.NORMAL
		: isNotaOffline() ? TipoEmissaoNfceEnum.CONTINGENCIA_OFFLINE
			: null;
    }

    // True only for "9" (EMISSAO_OFFLINE) or "8". tipoEmissao is dereferenced directly, so it must
    // be set before this is called.
    public boolean isNotaOffline() {
	return (tipoEmissao.equalsIgnoreCase(EMISSAO_OFFLINE) || tipoEmissao
		.equalsIgnoreCase("8")) ? true : false;
    }

    // Builds nfeProc as the signed XML followed by the authorization protocol. The versao
    // attribute comes from getVersaoXmlNota, which normally returns the versaoXml field.
    public String getXmlProcNFe() {
	return new StringBuilder(
		"<nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"")
		.append(this.getVersaoXmlNota(this.conteudoXml))
		.append("\">").append(this.conteudoXml)
		.append(this.protocoloNfe).append("</nfeProc>").toString();
    }

    // Prefers the stored versaoXml. Only when that is empty does it parse the XML, read the versao
    // attribute of the first infNFe element, and fall back to "4.00" when the attribute is empty
    // or parsing fails.
    private String getVersaoXmlNota(String xml) {
	if (StringUtils.isNotEmpty(this.versaoXml)) {
	    return this.versaoXml;
	}

	try {

	    Document document = XMLHelper.stringToDocument(xml);

	    // Searches the descendants of the root element for infNFe and takes the first match.
	    String versao = ((Element) document.getDocumentElement()
		    .getElementsByTagName("infNFe").item(0))
		    .getAttribute("versao");

	    if (StringUtils.isEmpty(versao)) {
		versao = "4.00";
	    }

	    return versao;

	} catch (ParserConfigurationException | SAXException | IOException e) {
	    // Parse and I/O failures are not rethrown; the envelope is still built with version
	    // "4.00".
	    return "4.00";
	}
    }

    // Looks up the backup parameters on every call. isEncaminharXMLCompleto selects the envelope
    // that also embeds the original note XML; otherwise only the cancellation event is returned.
    public String getXmlProcCancNFe() {

	if (new ParametroBackupService().find().isEncaminharXMLCompleto()) {

	    return this.getXmlProcCancNFcCompleto();

	}
	return this.getXmlProcCancNFcPadrao();

    }

    // When protocoloEventoNfe is empty, wraps retornoCancNfe in procEventoNFe with versao "1.00".
    // Otherwise it returns protocoloEventoNfe unchanged, assuming it is already a complete event
    // document.
    public String getXmlProcCancNFcPadrao() {

	if (StringUtils.isEmpty(this.protocoloEventoNfe)) {

	    return String
		    .format("<procEventoNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"%s\">%s</procEventoNFe>",
			    "1.00", this.retornoCancNfe);

	}
	return this.protocoloEventoNfe;
    }

    // Always returns an nfeProc with versao "1.00" that holds conteudoXml followed by either
    // protocoloEventoNfe or, when that is empty, retornoCancNfe.
    public String getXmlProcCancNFcCompleto() {

	if (StringUtils.isEmpty(this.protocoloEventoNfe)) {

	    return String
		    .format("<nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"%s\">%s%s</nfeProc>",
			    "1.00", this.conteudoXml, this.retornoCancNfe);

	}
	return String
		.format("<nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"%s\">%s%s</nfeProc>",
			"1.00", this.conteudoXml, this.protocoloEventoNfe);
    }

    // Returns true in three cases checked in order. First, a registered recipient with an email
    // and a different non-blank typed email. Second, no registered recipient and a non-empty typed
    // email. Third, automatic sending is enabled in the logged-in company's preferences and the
    // registered recipient has a non-blank email.
    public boolean enviarXmlEmail() {
    // The comparison ignores case, so typing the same address in different letter case does not by
    // itself trigger sending.
    if (this.destinatario != null && this.destinatario.getEmail() != null && StringUtils.isNotBlank(emailDestinatario) && !emailDestinatario.equalsIgnoreCase(destinatario.getEmail() )){
        return true;
    } else if (this.destinatario == null && emailDestinatario != null && !emailDestinatario.isEmpty()){
        return true;
    } else if (PreferenciaHelper.getPreferenciaEmpresaLogada().getEnvioAutomaticoDanfeNfc() && this.destinatario != null && StringUtils.isNotBlank(this.destinatario.getEmail())) {
    	return true;
    }
    return false;
}

    public Funcionario getVendedorFuncionario() {
	return vendedorFuncionario;
    }

    public void setVendedorFuncionario(Funcionario vendedorFuncionario) {
	this.vendedorFuncionario = vendedorFuncionario;
    }

    public Estado getUFSaidaPais_2() {
	return uFSaidaPais;
    }

    public void setUFSaidaPais(Estado uFSaidaPais) {
	this.uFSaidaPais = uFSaidaPais;
    }

    public String getLocDespacho() {
	return locDespacho;
    }

    public void setLocDespacho(String xLocDespacho) {
	this.locDespacho = xLocDespacho;
    }

    public String getLocExporta() {
	return locExporta;
    }

    public void setLocExporta(String xLocExporta) {
	this.locExporta = xLocExporta;
    }

    public String getDigestValue() {
	return digestValue;
    }

    public void setDigestValue(String digestValue) {
	this.digestValue = digestValue;
    }

    public String getChaveConsultaQRCode() {
	return chaveConsultaQRCode;
    }

    public void setChaveConsultaQRCode(String chaveConsultaQRCode) {
	this.chaveConsultaQRCode = chaveConsultaQRCode;
    }

    public List<OrdemServico> getOrdemServicos() {
	return ordemServicos;
    }

    public void setOrdemServicos(List<OrdemServico> ordemServicos) {
	this.ordemServicos = ordemServicos;
    }

    public String getEmailDestinatario() {
	return emailDestinatario;
    }

    public void setEmailDestinatario(String emailDestinatario) {
	this.emailDestinatario = emailDestinatario;
    }

    @Override
    public List<VendasOrigem> getOrigemVenda() {
	return origemVenda;
    }

    public void setOrigemVenda(List<VendasOrigem> origemVenda) {
	this.origemVenda = origemVenda;
    }

    public ContaGourmet getContaGourmet() {
	return contaGourmet;
    }

    public void setContaGourmet(ContaGourmet contaGourmet) {
	this.contaGourmet = contaGourmet;
    }

    public TabelaPreco getTabelaPreco() {
	return tabelaPreco;
    }

    public void setTabelaPreco(TabelaPreco tabelaPreco) {
	this.tabelaPreco = tabelaPreco;
    }

    @Override
    public boolean isDescontoAutorizado() {
	return descontoAutorizado;
    }

    @Override
    public void setDescontoAutorizado(boolean descontoAutorizado) {
	this.descontoAutorizado = descontoAutorizado;
    }

    public boolean isEstoqueMinimoAutorizado() {
	return estoqueMinimoAutorizado;
    }

    public void setEstoqueMinimoAutorizado(boolean estoqueMinimoAutorizado) {
	this.estoqueMinimoAutorizado = estoqueMinimoAutorizado;
    }

    public MovimentacaoCreditoEntrada getValeTroco() {
	return valeTroco;
    }

    public void setValeTroco(MovimentacaoCreditoEntrada valeTroco) {
	this.valeTroco = valeTroco;
    }

    public BigDecimal getTaxaServico() {
	return taxaServico;
    }

    public void setTaxaServico(BigDecimal taxaServico) {
	this.taxaServico = taxaServico;
    }

    public BigDecimal getValorTotalJuros() {
	return valorTotalJuros;
    }

    public void setValorTotalJuros(BigDecimal valorTotalJuros) {
	this.valorTotalJuros = valorTotalJuros;
    }

    public boolean isVendaAPrazo() {
	return isVendaAPrazo;
    }

    public void setVendaAPrazo(boolean isVendaAPrazo) {
	this.isVendaAPrazo = isVendaAPrazo;
    }

    // Relies on equals, which compares items by whatever equality ItemNotaFiscalConsumidor
    // defines. orphanRemoval then deletes the removed item when the note is merged.
    public void removerItem(ItemNotaFiscalConsumidor item) {
	this.itensNotaFiscalConsumidor.remove(item);
    }

    // Appends to the list only. The item's back-reference to this note must be set by the caller,
    // because the mapping is owned by the item side.
    public void adicionarItem(ItemNotaFiscalConsumidor item) {
	this.itensNotaFiscalConsumidor.add(item);
    }
    
    // Same rule as adicionarItem: the payment's notaFiscalConsumidor field must point here for the
    // link to be stored.
    public void adicionarFormaPagamento(FormaPagamentoNFC forma) {
	this.formasPagamentos.add(forma);
    }
    
    public void removerFormaPagamento(FormaPagamentoNFC forma) {
	this.formasPagamentos.remove(forma);
    }

    public boolean isContabil() {
	return contabil;
    }

    public void setContabil(boolean contabil) {
	this.contabil = contabil;
    }

    public Delivery getDelivery() {
	return delivery;
    }

    public void setDelivery(Delivery delivery) {
	this.delivery = delivery;
    }

    public String getChaveAcessoSubstitutiva() {
	return chaveAcessoSubstitutiva;
    }

    public void setChaveAcessoSubstitutiva(String chaveAcessoSubstitutiva) {
	this.chaveAcessoSubstitutiva = chaveAcessoSubstitutiva;
    }

    // Hashes only the id, with 31 as the multiplier and 1 as the seed; a null id contributes 0.
    // The hash changes once the identity column assigns an id, which matters for notes placed in
    // hash-based collections before saving.
    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + (id == null ? 0 : id.hashCode());
	return result;
    }

    // Equal when both have the same id, or both ids are null and the classes match exactly. A
    // subclass instance never equals a NotaFiscalConsumidor.
    @Override
    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
	}
	if (obj == null) {
	    return false;
	}
	if (getClass() != obj.getClass()) {
	    return false;
	}
	NotaFiscalConsumidor other = (NotaFiscalConsumidor) obj;
	if (id == null) {
	    if (other.id != null) {
		return false;
	    }
	} else if (!id.equals(other.id)) {
	    return false;
	}
	return true;
    }

    // Formats dataEmissao and valorTotalNota with the JVM's default locale.
    @Override
    public String toString() {
	return new StringBuilder("NotaFiscalConsumidor [id=")
		.append(this.id)
		.append(", serie=")
		.append(this.serie)
		.append(", numero=")
		.append(this.numero)
		.append(", ambiente=")
		.append(this.ambiente)
		.append(", dataEmissao=")
		.append(DateFormat.getDateTimeInstance().format(this.dataEmissao))
		.append(", valorTotalNota=")
		.append(NumberFormat.getCurrencyInstance().format(
			this.valorTotalNota)).append("]").toString();
    }

    @Override
    public BigDecimal getValorTotalDocumento() {

	return this.valorTotalNota;
    }

    @Override
    public Funcionario getFuncionario() {

	return this.vendedorFuncionario;
    }

    @Override
    public void setFuncionario(Funcionario funcionario) {

	this.vendedorFuncionario = funcionario;
    }

    public Date getDataCancelamento() {
	return dataCancelamento;
    }

    public void setDataCancelamento(Date dataCancelamento) {
	this.dataCancelamento = dataCancelamento;
    }

    @Override
    public Caixa getCaixaAberto() {
	return caixaAberto;
    }

    @Override
    public void setCaixaAberto(Caixa caixaAberto) {
	this.caixaAberto = caixaAberto;
    }

    public Long getCodigo() {
	return codigo;
    }

    public void setCodigo(Long codigo) {
	this.codigo = codigo;
    }

    @Override
    public GrupoDespesaReceita getGrupo() {
	return grupo;
    }

    @Override
    public void setGrupo(GrupoDespesaReceita grupo) {
	this.grupo = grupo;
    }

    public String getDezenasNotaMSPremiada() {
	return dezenasNotaMSPremiada;
    }

    public void setDezenasNotaMSPremiada(String dezenasNotaMSPremiada) {
	this.dezenasNotaMSPremiada = dezenasNotaMSPremiada;
    }

    // Returns null, not an empty list, so callers of the interface must handle null.
    @Override
    public List<String> getCnpjAutoXML() {
	return null;
    }

    @Override
    public List<? extends IFormaPagamento> getFormasPagamento() {
	return this.getFormasPagamentos();
    }

    public ICfop getCfop() {
	return this.getNatureza();
    }

    // Returns the stored valorTotal, not the item sum computed by getValor.
    public BigDecimal getValorTotalProdutos() {
	return this.getValorTotal();
    }

    // Always joins the two texts with one space, replacing nulls with empty strings. For example,
    // "A" and null give "A ", and two nulls give " ".
    public String getInformacoesComplementares() {
	return new StringBuilder(
		(this.getDadosAdicionais() != null) ? this
			.getDadosAdicionais() : "")
		.append(" ")
		.append((this.getDadosAdicionaisPlugin() != null) ? this
			.getDadosAdicionaisPlugin() : "").toString();
    }

    // Writes only dadosAdicionaisPlugin. A following get returns dadosAdicionais, a space, then
    // this value.
    public void setInformacoesComplementares(String informacoesComplementares) {
	this.setDadosAdicionaisPlugin(informacoesComplementares);
    }

    // This value and the two after it come from the logged-in company's preferences, not from
    // fields of this note. The result depends on who is logged in when the method is called.
    public String getCpfCnpjContabilidade() {
	return PreferenciaHelper.getPreferenciaEmpresaLogada()
		.getCpfCnpjContabilidade();
    }

    public Date getDataContingencia() {
	return PreferenciaHelper.getPreferenciaEmpresaLogada().getDataScan();
    }

    public String getJustificativaContingencia() {
	return PreferenciaHelper.getPreferenciaEmpresaLogada()
		.getJustificativaContingencia();
    }

    // Delegates to the enum's own lookup by code, unlike getTipoEmissaoEnum's fixed mapping. The
    // two can disagree for codes other than "1", "8" and "9".
    public TipoEmissaoNfceEnum getTipoEmissaoNota() {
	return TipoEmissaoNfceEnum.getTipoEmissaoByCodigo(this.getTipoEmissao());
    }

    // Converts the stored ambiente code through AmbienteEnum. The following getters do the same
    // for finalidade and frete codes.
    @Override
    public AmbienteEnum getTipoAmbiente() {
	return AmbienteEnum.findAmbienteByCodigo(this.getAmbiente());
    }

    public FinalidadeNotaEnum getFinalidadeNota() {
	return FinalidadeNotaEnum.findFinalideByCodigo(this.getFinalidade());
    }

    public TipoFreteNotaEnum getTipoFrete() {
	return TipoFreteNotaEnum.getTipoFretePorCodigo(this.getFretePorConta());
    }

    public String getChaveAcesso() {
	return this.getNumeroChaveAcesso();
    }

    public String getIndIntermed() {
        return indIntermed;
    }

    public void setIndIntermed(String indIntermed) {
        this.indIntermed = indIntermed;
    }

    public String getCnpjIntermed() {
        return cnpjIntermed;
    }

    public void setCnpjIntermed(String cnpjIntermed) {
        this.cnpjIntermed = cnpjIntermed;
    }

    public String getIdenticadorIntermed() {
        return identicadorIntermed;
    }

    public void setIdenticadorIntermed(String identicadorIntermed) {
        this.identicadorIntermed = identicadorIntermed;
    }

    public IndicadorIntermediadorNotaEnum getIndicadorIntermediador() {
	return IndicadorIntermediadorNotaEnum.getIndicadorIntermediadorNotaEnumByCodigo(this.getIndIntermed());
    }

    public IndicadorPresencaNotaEnum getIndicadorPresenca() {
	return IndicadorPresencaNotaEnum.getIndicadorPresencaNotaEnumByCodigo(this.getIndPres());
    }

    public Long getCodigoNf() {
        return codigo;
    }

    public Endereco getEnderecoCliente() {
        return enderecoCliente;
    }

    public void setEnderecoCliente(Endereco enderecoCliente) {
        this.enderecoCliente = enderecoCliente;
    }

    public String getDadosAdicionaisPlugin() {
	return dadosAdicionaisPlugin;
    }

    public void setDadosAdicionaisPlugin(String dadosAdicionaisPlugin) {
	this.dadosAdicionaisPlugin = dadosAdicionaisPlugin;
    }
    
    // True only when all four hold: indPres is "2", "3", "4" or "9"; tipoFaturamento as text
    // equals the SAIDA code; the finalidade maps to NORMAL; and the CFOP code is not in
    // CFOPService.CFOPS_EXCECAO_INTERMEDIADOR. With the defaults, indPres "1" makes it false.
    public boolean isIdentificadorIntermediador() {
        if(Arrays.asList("2", "3", "4", "9").contains(this.getIndPres())
                && this.getTipoFaturamento().toString().equals(TipoFaturamentoNotaEnum.SAIDA.getCodigo())
                && this.getFinalidadeNota().equals(FinalidadeNotaEnum.NORMAL)
                && !CFOPService.CFOPS_EXCECAO_INTERMEDIADOR.contains(this.getNatureza().getCodigo())){
            return true;
        }else {
            return false;
        }
    }
}
