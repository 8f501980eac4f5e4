/*
 * Stores one electronic fiscal note as a JPA entity: its parties, CFOP, items, payment forms,
 * installments, transport and delivery data, tax totals, and the XML and responses exchanged with
 * the tax authority. Most members only hold values, but the item list feeds the derived sums in
 * getValor and getValorII and the check in isNotaComIcmsPartilha. getChaveAcessoSemDV builds the
 * access key without its check digit from the emitter, the emission date, the composite key and
 * codigo. getXmlProcNFe and the cancellation builders join the stored XML fragments into the final
 * documents. podeTransmitir and the is-methods apply fiscal rules to the indicator codes. isSalva,
 * isJaExistente, isBrinde, getXmlProcCancNFe and the contingency and credit getters call services
 * or logged-in-company helpers, so their answers depend on the database and session at call time.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.XMLHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBackupService;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.dominio.modelo.especieVolume.EspecieVolume;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di.DeclaracaoImportacao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada.ChaveAcessoReferenciada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada.NotaProdutorRuralReferenciada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.FinalidadeNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.FormatoDanfeEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.IndicadorIntermediadorNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.IndicadorPresencaNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.TipoFreteNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoEmissaoNfeEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoFaturamentoNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICfop;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IFormaPagamentoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.INotaFiscal;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.Valid;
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
 * Mapped in the notafiscal schema. The indexes cover lookups by company, by emission date, by
 * recipient, and by the emitter-recipient pair. One index also covers series, number, billing type
 * and company id, which are all parts of the embedded key.
 */
@Entity
@Table(schema="notafiscal")
@Indexes({
	@Index(name = "idx_nota_empresa", columnNames = {"empresa_id" }),
	@Index(name = "idx_nota_empresa_emissao", columnNames = {"empresa_id", "dataEmissao" }),
	@Index(name = "idx_nota_emissao", columnNames = {"dataEmissao" }),
	@Index(name = "idx_nota_fiscal", columnNames = {"serie", "numero", "tipoFaturamento", "empresaId" }),
	@Index(name = "idx_dest", columnNames = {"destinatario_id" }),
	@Index(name = "idx_dest_emit", columnNames = {"emitente_id", "destinatario_id" }) 
})
public class NotaFiscal implements Serializable, IDocFiscal, INotaFiscal {

	private static final long serialVersionUID = 3659135679099274247L;

	// Composite key. isSalva treats a note as unsaved unless company id, number, series, billing
	// type and environment are all set, and equals and hashCode compare only this object. It is
	// created here, and getNotaFiscalId creates it again if it has been set to null.
	@EmbeddedId
	@Valid
	private NotaFiscalId notaFiscalId = new NotaFiscalId();

	@Column(length=9)
	private Integer numeroDanfe;

	// Every new note starts as 55. getChaveAcessoSemDV writes the literal 55 and does not read
	// this field, so changing it here does not change the derived key.
	@Column(length=8)
	private String modelo = "55";

	// One-character code. getTipoEmissaoEnum maps only 1 to NORMAL and every other value,
	// including null, to CONTINGENCIA. getChaveAcessoSemDV appends the code unpadded.
	@Column(length=1)
	private String tipoEmissao;

	// Read by isPermitirSemPagamento, where 2, 3 and 4 waive payment, by isNotaComplementarICMS,
	// which checks for 2, and by getFinalidadeNota. New objects start at 1 from the initializer.
	// The column default only applies to inserts that leave the column out.
	@Column(length=1, columnDefinition = "VARCHAR default '1'")
	private String finalidade = "1";

	// Holds the text 1 or 0. isConsumidorFinal and setConsumidorFinalBoolean convert it to and
	// from a boolean.
	@Column(length=1, columnDefinition = "VARCHAR default '1'")
	private String consumidorFinal = "1";

	// Required CFOP. isIdentificadorIntermediador compares its code with an exception list, and
	// isBrinde passes it to CFOPService.
	@ManyToOne(optional = false)
	@JoinColumn(nullable = false)
	@NotNull(message = "Selecione uma natureza.")
	private CFOP natureza;

	@Column
	@Length(max=70, message="Descrição da natureza não deve ultrapassar 70 caracteres.")
	@NotEmpty(message="Informe uma descrição para natureza.")
	private String descricaoNatureza;

	// Fetched eagerly and cascaded. Orphan removal deletes the payment rows of entries dropped
	// from this list, and validation requires at least one entry.
	@OneToMany(mappedBy = "notaFiscal", cascade = { CascadeType.PERSIST, CascadeType.ALL }, orphanRemoval = true, fetch = FetchType.EAGER) 
	@NotEmpty(message = "Informe uma forma de pagamento para a NF-e")
	private List<FormaPagamentoNF> formasPagamento = Lists.newArrayList();

	// A plain list of CNPJ strings returned through the interface getter. Nothing in this class
	// reads or fills it.
	private List<String> cnpjAutoXML = Lists. newArrayList();

	// Installments are sorted by numeroParcela when loaded. getValorTotalDuplicatas sums their
	// values.
	@OneToMany(mappedBy = "notaFiscal", cascade = { CascadeType.PERSIST, CascadeType.ALL }, orphanRemoval = true)
	@OrderBy("numeroParcela")
	private List<DuplicataNota> duplicatas = Lists.newArrayList();

	@OneToMany  
	private List<AutorizacaoXmlNFe> autorizacaoXml = Lists.newArrayList();

	// 44-character key stored as set by callers. getChaveAcessoSemDV derives the first part but
	// never writes to this field. getChaveAcesso returns this field.
	@Column(length=44)
	private String numeroChaveAcesso;
	
	@Column(length=50)
	private String idEnvioApiDominio;

	// Defaults to the moment of construction. The yyMM segment of the access key comes from this
	// date, so moving it to another month changes the derived key.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(nullable = false)
	private Date dataEmissao = new Date();

	@Temporal(TemporalType.TIMESTAMP)
	@Column
	private Date dataCancelamento;

	// The join column accepts null at the database level, but bean validation still rejects a
	// missing emitter. getChaveAcessoSemDV and isMesmoUfDestinatarioEmitente dereference it
	// without a null check.
	@ManyToOne   
	@JoinColumn(nullable = true)
	@NotNull(message = "Selecione um emitente")
	private ClienteFornecedor emitente;

	@Column
	private String digestValue;

	// Required by both the mapping and validation. isMesmoUfDestinatarioEmitente uses its
	// municipality only when enderecoDestinatario is not set.
	@ManyToOne(optional = false)
	@JoinColumn(nullable = false)
	@NotNull(message = "Selecione um destinatário.")
	private ClienteFornecedor destinatario;

	@Column( length = 44)
	@Deprecated
	private String chaveAcessoNfReferenciada;

	// Has no initializer, so it starts null. getChavesAcessoReferenciadas and
	// adicionarChaveAcessoReferenciada create the list on demand.
	@OneToMany(mappedBy = "notaFiscal", orphanRemoval = true, fetch = FetchType.EAGER, cascade = { CascadeType.PERSIST, CascadeType.ALL })
	private List<ChaveAcessoReferenciada> chavesAcessoReferenciadas;

	@ManyToOne
	@JoinColumn
	private Transportador transportador;

	@ManyToOne
	@JoinColumn
	private Veiculo veiculo;

	// Stored by enum constant name, so renaming a constant stops existing rows from loading. The
	// default is SEM_OCORRENCIA.
	@Column
	@Enumerated(EnumType.STRING)
	private TipoFreteNotaEnum tipoFrete = TipoFreteNotaEnum.SEM_OCORRENCIA;

	@Column(length=15)
	private Integer quantidadeVolumes;

	@ManyToOne
	@JoinColumn
	private EspecieVolume especieVolumes;

	@Column(length=60)
	private String marcaVolumes;

	// The delivery-site fields from here down are independent text columns, not a relation. This
	// class stores them as given and does not check the state, municipality and IBGE code against
	// each other.
	@Column
	private String enderecoLocalDescarga;

	@Column
	private String ufLocalDescarga;
	
	
	@Column
	private String municipioLocalDescarga;
	
	@Column
	private String bairroLocalDescarga;
	@Column
	private String codigoIbgeMuncLocalDesc;
	@Column
	private String numeroLocalDescarga;
	@Column
	private String cepLocalDescarga;
	@Column
	private String razaoSocialLocalDescarga;
	@Column
	private String cpfCnpjLocalDescarga;
	@Column
	private String inscricaoEstLocalDescarga;
	@Column
	private String telefoneLocalDescarga;

	@Column(length=60)
	private String numeracaoVolumes;

	// Weights keep three decimal places, while the money columns below keep two.
	@Column( precision = 15, scale = 3)
	private BigDecimal pesoBruto;

	@Column( precision = 15, scale = 3)
	private BigDecimal pesoLiquido;

	// At least one item is needed to validate. Items load eagerly in posicaoItem order, and this
	// is the list that getValor, getValorII and isNotaComIcmsPartilha walk.
	@OneToMany(mappedBy = "notaFiscal", orphanRemoval = true, fetch = FetchType.EAGER, cascade = { CascadeType.PERSIST, CascadeType.ALL })
	@NotEmpty( message  = "A nota deve conter pelo menos 1 (um) produto adicionado")
	@OrderBy("posicaoItem")
	private List<ItemNotaFiscal> itensNotaFiscal = Lists.newArrayList();

	// Of the three additional-information parts, only this one has a length limit.
	// getInformacoesComplementares joins it with the standard and plugin parts.
	@Column
	@Lob
	@Length(max=700, message="Informações complementares deve conter o máximo 700 caracteres.")
	private String dadosAdicionais;

	@Column
	@Lob
	private String dadosAdicionaisPadrao;

	@Column
	@Lob
	private String dadosAdicionaisPlugin;
	
	@Column
	@Lob
	private String informacoesFisco;

	// Status code of the latest authority response. podeTransmitir reads it to decide whether
	// another transmission is allowed.
	@Column(length=10)
	private String codigoRetorno;

	@Column
	@Lob
	private String mensagemRetorno;

	// Each tax and total amount is stored as the caller sets it. This class never recomputes these
	// amounts from the items.
	@Column( precision = 10, scale = 2 )
	private BigDecimal valorIcms = BigDecimal.ZERO;

	@Column( precision = 10, scale = 2 )
	private BigDecimal baseCalculoIcms = BigDecimal.ZERO;

	@Column( precision = 10, scale = 2 )
	private BigDecimal valorIcmsDiferido = BigDecimal.ZERO;

	@Column( precision = 10, scale = 2 )
	private BigDecimal valorIcmsOperacional = BigDecimal.ZERO;

	@Column( precision = 10, scale = 2 )
	private BigDecimal baseCalculoIcmsST = BigDecimal.ZERO;

	@Column( precision = 10, scale = 2 )
	private BigDecimal valorIcmsST = BigDecimal.ZERO;

	// Products total, returned by getValorTotalProdutos. It is separate from valorTotalNota, which
	// holds the whole-note total.
	@Column( precision = 15, scale = 2 )
	private BigDecimal valorTotal = BigDecimal.ZERO;

	@Column( precision = 10, scale = 2 )
	private BigDecimal valorFrete = BigDecimal.ZERO;

	@Column( precision = 10, scale = 2 )
	private BigDecimal valorSeguro = BigDecimal.ZERO;

	@Column( precision = 10, scale = 2 )
	private BigDecimal valorDesconto = BigDecimal.ZERO;

	@Column( precision = 10, scale = 2 )
	private BigDecimal valorIpi = BigDecimal.ZERO;

	@Column( precision = 10, scale = 2 )
	private BigDecimal valorPis = BigDecimal.ZERO;

	@Column( precision = 10, scale = 2 )
	private BigDecimal valorCofins = BigDecimal.ZERO;

	// Whole-note total, which getValorTotalDocumento reports through the document interface.
	@Column( precision = 15, scale = 2 )
	private BigDecimal valorTotalNota = BigDecimal.ZERO;

	@Column( precision = 15, scale = 2, columnDefinition = "Numeric(15,2) default 0.00")
	private BigDecimal valorTotalNotaPrazo = BigDecimal.ZERO;

	@Column( precision = 10, scale = 2 )
	private BigDecimal valorOutrasDespesas = BigDecimal.ZERO;

	@Column( precision = 10, scale = 2 )
	private BigDecimal valorDesoneracao = BigDecimal.ZERO;

	@Column( precision = 10, scale = 2 )
	private BigDecimal valorTotalTributacao = BigDecimal.ZERO;

	@Column( precision = 13, scale = 2 )
	private BigDecimal valorFundoPobrezaUfDest = BigDecimal.ZERO;

	@Column( precision = 13, scale = 2 )
	private BigDecimal valorIcmsUfDest = BigDecimal.ZERO;

	@Column( precision = 13, scale = 2 )
	private BigDecimal valorIcmsUfRemet = BigDecimal.ZERO;

	@Column( precision = 13, scale = 2 )
	private BigDecimal valorFundoPobreza = BigDecimal.ZERO;

	@Column( precision = 13, scale = 2 )
	private BigDecimal valorFundoPobrezaST = BigDecimal.ZERO;

	@Column( precision = 13, scale = 2 )
	private BigDecimal valorFundoPobrezaSTRet = BigDecimal.ZERO;

	@Column( precision = 13, scale = 2 )
	private BigDecimal valorIpiDevolucao = BigDecimal.ZERO;

	@Column( precision = 13, scale = 2 )
	private BigDecimal valorTroco = BigDecimal.ZERO;

	@Column( precision = 13, scale = 2 )
	private BigDecimal valorTotalPago = BigDecimal.ZERO;

	// Transmission batch. podeTransmitir also tests it, together with a null return code.
	@ManyToOne
	@JoinColumn
	private LoteNfe lote;

	@Embedded
	private Log log = new Log();

	// Note XML loaded lazily as a large object. getXmlProcNFe and getXmlProcCancNFeCompleto embed
	// it verbatim, and getVersaoXmlNota parses it only when versaoXml is empty.
	@Basic(fetch=FetchType.LAZY)
	@Column
	@Lob
	private String conteudoXml;

	// Authorization protocol fragment, placed right after the note in getXmlProcNFe.
	@Column
	@Lob
	private String protocoloNfe;

	// Cancellation event protocol. When it is non-empty, both cancellation builders use it instead
	// of retornoCancNfe.
	@Column
	@Lob
	private String protocoloEventoNfe;

	@Column
	@Lob
	private String retornoCancNfe;

	@Column(length=15)
	private String numeroProtocolo;

	// The 15 to 255 length rule applies only to non-null values, so a note with no cancellation
	// reason still validates. The same holds for the two fields that follow.
	@Column( length = 255)
	@Length(min=15, max=255, message="O motivo de cancelamento deve ter entre 15 e 255 caracteres.")
	private String motivoCancelamento;

	@Column( length = 255)
	@Length(min=15, max=255, message="O motivo de inutilização deve ter entre 15 e 255 caracteres.")
	private String motivoInutilizacao;

	@Column( length = 255)
	@Length(max=255, message="As observações adicionais devem ter no máximo 255 caracteres.")
	private String observacoesAdicionais;

	@Temporal(value = TemporalType.TIMESTAMP)
	@Column
	private Date dataAutorizacao;

	@Temporal(value = TemporalType.TIMESTAMP)
	private Date dataHoraSaida;

	@Column(length = 1, columnDefinition = "varchar(1) default '1'")
	private String indPres = "1";

	@ManyToOne(optional = false)
	@JoinColumn(nullable = false)
	private Empresa empresa;

	// Initialized from the logged-in user every time an instance is constructed. That includes the
	// no-argument construction the persistence provider performs before filling the object from a
	// row.
	@ManyToOne(optional = false)
	@NotNull(message="Selecione um vendedor.")
	private Usuario vendedor = UsuarioHelper.getUsuarioLogado();

	@Column(columnDefinition="boolean default 'false'")
	private Boolean provisionada = false;
	
	@ManyToOne
	private Funcionario vendedorFuncionario;
 
	// Not persisted. It caches the answer of isSalva after the first completed lookup, so the
	// service is queried at most once per instance for that method.
	@Transient
	private Boolean salva;
	
	// Not persisted. Callers set and read this flag; nothing in this class consults it.
	@Transient
	private boolean duplicandoNfe = false;

	@ManyToOne
	private Estado uFSaidaPais;

	@Column
	private String locDespacho;
	
	@Column
	private String locExporta;
	
	@OneToMany(mappedBy = "notaFiscal", orphanRemoval = true, fetch = FetchType.EAGER,
			cascade=CascadeType.ALL) 
	private List<VendasOrigem> origemVenda;

	@ManyToOne
	private ConsignacaoDevolucao consignacaoDevolucao;

	@OneToMany(mappedBy = "notaFiscal", orphanRemoval = true, fetch = FetchType.EAGER, cascade = { CascadeType.PERSIST, CascadeType.ALL })
	private List<NotaProdutorRuralReferenciada> notasProdutorRuralReferenciadas;

	@Column
	private boolean contranotaProdutorRural = false;

	
	@ManyToOne
	private NotaFiscalEntrada notaFiscalEntrada;
	
	@ManyToOne
	private TabelaPreco tabelaPreco;
	
	// Kept only in memory, so its value is gone once the note is reloaded from the database.
	@Transient
	private String emailDestinatario;

	// When true, isPermitirSemPagamento returns true whatever the finalidade is.
	@Column(columnDefinition = "boolean default false")
	private boolean contabil = false;
	
	// Defaults to 4.00. When non-empty, getVersaoXmlNota returns it before looking inside
	// conteudoXml.
	@Column
	private String versaoXml = "4.00";
	
	// The columnDefinition fixes the database type at Numeric(5,2). It starts at zero in new
	// objects.
	@Column(scale = 5, precision = 2, columnDefinition = "Numeric(5,2) default 0.00")
	private BigDecimal taxaServico = BigDecimal.ZERO;

	@Column( precision = 13, scale = 2, columnDefinition = "Numeric(13,2) default 0.00")
	private BigDecimal valorTaxaServico = BigDecimal.ZERO;

	@Column( precision = 13, scale = 2, columnDefinition = "Numeric(13,2) default 0.00")
	private BigDecimal valorAvulsoOutrasDespesas = BigDecimal.ZERO;
	
	@ManyToOne
	private Endereco enderecoDestinatario;

	@ManyToOne
	private Caixa caixaAberto;
	
	@OneToMany(mappedBy = "notaFiscal", orphanRemoval = true, fetch = FetchType.EAGER,
			cascade={CascadeType.PERSIST, CascadeType.ALL}) 
	private List<ObsContribuinteNfe> observacoesContribuinte;
	
	// Numeric code placed at the end of the key from getChaveAcessoSemDV, left-padded to eight
	// digits. getCodigo and getCodigoNf both return it.
	@Column(nullable = false, columnDefinition = "bigint default 1")
	private Long codigo = 1l;
	
	@ManyToOne
	private GrupoDespesaReceita grupo;
	
	@Transient
	private boolean descontoAutorizado = false;

	@Column(name="dezenas_nota_ms_premiada")
	private String dezenasNotaMSPremiada;
	
	// Kept only in memory, so the link is not restored when the note is reloaded.
	@Transient
	private Orcamento orcamento;

	@Column(columnDefinition = "boolean default false")
	private Boolean isVendaAPrazo = false;
	
	@Column(columnDefinition = "boolean default false")
	private boolean retirada = false;
	
	// Intermediary indicator code, defaulting to 0. getIndicadorIntermediador resolves it through
	// its enum.
	@Column(length = 1, columnDefinition = "varchar(1) default '0'")
	private String indIntermed = "0";

	// Null passes validation, but any value that is set must have exactly 14 characters.
	@Column(length = 14)
	@Length(max = 14, min = 14, message = "CNPJ do Intermediador deve ter 14 digitos")
	private String cnpjIntermed;

	// Null passes validation, but any value that is set must have between 2 and 60 characters.
	@Column(length = 60)
	@Length(max = 60, min = 2, message = "Identificador deve ter entre 2 e 60 caracteres")
	private String identicadorIntermed;
	
	// Has no Java initializer, so a new object holds null here until a caller sets it, whatever
	// the column default is.
	@Column(columnDefinition = "int default 0")
	private Integer qtVezesTransmissao;	

	@Override
	public boolean isDescontoAutorizado() {
		return descontoAutorizado;
	}

	public boolean isVendaAPrazo() {
		return isVendaAPrazo;
	}
	
	public void setVendaAPrazo(boolean isVendaAPrazo) {
		this.isVendaAPrazo = isVendaAPrazo;
	}
	
	@Override
	public void setDescontoAutorizado(boolean descontoAutorizado) {
		this.descontoAutorizado = descontoAutorizado;
	}

	public Integer getNumeroDanfe() {
		return numeroDanfe;
	}
	
	public void setNumeroDanfe(Integer numeroDanfe) {
		this.numeroDanfe = numeroDanfe;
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

	// When the list is null, creates an empty one and keeps it in the field, so items added to the
	// returned list reach the entity.
	public List<ChaveAcessoReferenciada> getChavesAcessoReferenciadas() {
		if(chavesAcessoReferenciadas == null)
			chavesAcessoReferenciadas = Lists.newArrayList();
		return chavesAcessoReferenciadas;
	}

	public void setChavesAcessoReferenciadas(List<ChaveAcessoReferenciada> chavesAcessoReferenciadas) {
		this.chavesAcessoReferenciadas = chavesAcessoReferenciadas;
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

	public TipoFreteNotaEnum getTipoFrete() {
		return tipoFrete;
	}

	public void setTipoFrete(TipoFreteNotaEnum tipoFrete) {
		this.tipoFrete = tipoFrete;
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

	// Same on-demand creation as the referenced-key list, which lets getValorTotalDuplicatas
	// iterate without a null check.
	public List<DuplicataNota> getDuplicatas() {
		if(duplicatas == null)
			duplicatas = Lists.newArrayList();
		return duplicatas;
	}

	public void setDuplicatas(List<DuplicataNota> duplicatas) {
		this.duplicatas = duplicatas;
	}

	public List<AutorizacaoXmlNFe> getAutorizacaoXml() {
		return autorizacaoXml;
	}

	public void setAutorizacaoXml(List<AutorizacaoXmlNFe> autorizacaoXml) {
		this.autorizacaoXml = autorizacaoXml;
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

	public String getEnderecoLocalDescarga() {
		return enderecoLocalDescarga;
	}

	public void setEnderecoLocalDescarga(String enderecoLocalDescarga) {
		this.enderecoLocalDescarga = enderecoLocalDescarga;
	}

	public String getUfLocalDescarga() {
		return ufLocalDescarga;
	}

	public void setUfLocalDescarga(String ufLocalDescarga) {
		this.ufLocalDescarga = ufLocalDescarga;
	}

	public String getBairroLocalDescarga() {
		return bairroLocalDescarga;
	}

	public void setBairroLocalDescarga(String bairroLocalDescarga) {
		this.bairroLocalDescarga = bairroLocalDescarga;
	}

	public String getMunicipioLocalDescarga() {
		return municipioLocalDescarga;
	}

	public void setMunicipioLocalDescarga(String municipioLocalDescarga) {
		this.municipioLocalDescarga = municipioLocalDescarga;
	}

	public String getCodigoIbgeMuncLocalDesc() {
		return codigoIbgeMuncLocalDesc;
	}

	public void setCodigoIbgeMuncLocalDesc(String codigoIbgeMuncLocalDesc) {
		this.codigoIbgeMuncLocalDesc = codigoIbgeMuncLocalDesc;
	}

	public String getNumeroLocalDescarga() {
		return numeroLocalDescarga;
	}

	public void setNumeroLocalDescarga(String numeroLocalDescarga) {
		this.numeroLocalDescarga = numeroLocalDescarga;
	}

	public String getCepLocalDescarga() {
		return cepLocalDescarga;
	}

	public void setCepLocalDescarga(String cepLocalDescarga) {
		this.cepLocalDescarga = cepLocalDescarga;
	}

	public String getRazaoSocialLocalDescarga() {
		return razaoSocialLocalDescarga;
	}

	public void setRazaoSocialLocalDescarga(String razaoSocialLocalDescarga) {
		this.razaoSocialLocalDescarga = razaoSocialLocalDescarga;
	}

	public String getCpfCnpjLocalDescarga() {
		return cpfCnpjLocalDescarga;
	}

	public void setCpfCnpjLocalDescarga(String cpfCnpjLocalDescarga) {
		this.cpfCnpjLocalDescarga = cpfCnpjLocalDescarga;
	}

	public String getInscricaoEstLocalDescarga() {
		return inscricaoEstLocalDescarga;
	}

	public void setInscricaoEstLocalDescarga(String inscricaoEstLocalDescarga) {
		this.inscricaoEstLocalDescarga = inscricaoEstLocalDescarga;
	}

	public String getTelefoneLocalDescarga() {
		return telefoneLocalDescarga;
	}

	public void setTelefoneLocalDescarga(String telefoneLocalDescarga) {
		this.telefoneLocalDescarga = telefoneLocalDescarga;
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

	public List<ItemNotaFiscal> getItensNotaFiscal() {
		return itensNotaFiscal;
	}

	public void setItensNotaFiscal(List<ItemNotaFiscal> itensNotaFiscal) {
		this.itensNotaFiscal = itensNotaFiscal;
	}

	public String getTipoEmissao() {
		return tipoEmissao;
	}

	public void setTipoEmissao(String tipoEmissao) {
		this.tipoEmissao = tipoEmissao;
	}

	public String getDigestValue() {
		return digestValue;
	}

	public void setDigestValue(String digestValue) {
		this.digestValue = digestValue;
	}

	public String getDescricaoNatureza() {
		return descricaoNatureza;
	}

	public void setDescricaoNatureza(String descricaoNatureza) {
		this.descricaoNatureza = descricaoNatureza;
	}

	public String getDadosAdicionais() {
		return dadosAdicionais;
	}

	public void setDadosAdicionais(String dadosAdicionais) {
		this.dadosAdicionais = dadosAdicionais;
	}

	public String getInformacoesFisco() {
		return informacoesFisco;
	}

	public void setInformacoesFisco(String informacoesFisco) {
		this.informacoesFisco = informacoesFisco;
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

	public BigDecimal getValorFrete() {
		return valorFrete;
	}

	public void setValorFrete(BigDecimal valorFrete) {
		this.valorFrete = valorFrete;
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

	public BigDecimal getValorIpi() {
		return valorIpi;
	}

	public void setValorIpi(BigDecimal valorIpi) {
		this.valorIpi = valorIpi;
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

	public BigDecimal getValorFundoPobrezaUfDest() {
		return valorFundoPobrezaUfDest;
	}

	public void setValorFundoPobrezaUfDest(BigDecimal valorFundoPobrezaUfDest) {
		this.valorFundoPobrezaUfDest = valorFundoPobrezaUfDest;
	}

	public BigDecimal getValorIcmsUfDest() {
		return valorIcmsUfDest;
	}

	public void setValorIcmsUfDest(BigDecimal valorIcmsUfDest) {
		this.valorIcmsUfDest = valorIcmsUfDest;
	}

	public BigDecimal getValorIcmsUfRemet() {
		return valorIcmsUfRemet;
	}

	public void setValorIcmsUfRemet(BigDecimal valorIcmsUfRemet) {
		this.valorIcmsUfRemet = valorIcmsUfRemet;
	}

	public BigDecimal getValorFundoPobreza() {
		return valorFundoPobreza;
	}

	public void setValorFundoPobreza(BigDecimal valorFundoPobreza) {
		this.valorFundoPobreza = valorFundoPobreza;
	}

	public BigDecimal getValorFundoPobrezaST() {
		return valorFundoPobrezaST;
	}

	public void setValorFundoPobrezaST(BigDecimal valorFundoPobrezaST) {
		this.valorFundoPobrezaST = valorFundoPobrezaST;
	}

	public BigDecimal getValorFundoPobrezaSTRet() {
		return valorFundoPobrezaSTRet;
	}

	public void setValorFundoPobrezaSTRet(BigDecimal valorFundoPobrezaSTRet) {
		this.valorFundoPobrezaSTRet = valorFundoPobrezaSTRet;
	}

	public BigDecimal getValorIpiDevolucao() {
		return valorIpiDevolucao;
	}

	public void setValorIpiDevolucao(BigDecimal valorIpiDevolucao) {
		this.valorIpiDevolucao = valorIpiDevolucao;
	}

	@Override
	public BigDecimal getValorTroco() {
		return valorTroco;
	}

	@Override
	public void setValorTroco(BigDecimal valorTroco) {
		this.valorTroco = valorTroco;
	}

	public BigDecimal getValorTotalPago() {
		return valorTotalPago;
	}

	public void setValorTotalPago(BigDecimal valorTotalPago) {
		this.valorTotalPago = valorTotalPago;
	}

	@Override
	public LoteNfe getLote() {
		return lote;
	}

	public void setLote(LoteNfe lote) {
		this.lote = lote;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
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

	public Date getDataHoraSaida() {
		return dataHoraSaida;
	}

	public void setDataHoraSaida(Date dataHoraSaida) {
		this.dataHoraSaida = dataHoraSaida;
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

	public Usuario getVendedor() {
		return vendedor;
	}

	public void setVendedor(Usuario vendedor) {
		this.vendedor = vendedor;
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

	/**
	 * Chave de acesso sem o dígito verificador:
	 * UF + AAMM + CNPJ emitente + modelo + série + número + tipo de emissão + código (8 posições)
	 */
	public String getChaveAcessoSemDV() {
		// Starts with the emitter's state id turned into a string. The emitter, its municipality
		// and its state must all be set, or this line throws NullPointerException.
		String chaveAcesso = emitente.getMunicipio().getEstado().getId().toString();
		// The yyMM pattern adds four digits, year first and then month, taken from dataEmissao in
		// the default time zone.
		chaveAcesso += new SimpleDateFormat("yyMM").format(dataEmissao);
		chaveAcesso += emitente.getCpfCnpj();
		// Writes the literal 55 regardless of the modelo field.
		chaveAcesso += "55";
		// Series is padded to three digits, so series 1 becomes 001.
		chaveAcesso += FormatterHelper.preencherZeroEsquerda(notaFiscalId.getSerie() + "", 3);
		// Number is padded to nine digits, so 123 becomes 000000123. A null number throws here.
		chaveAcesso += FormatterHelper.preencherZeroEsquerda(getNotaFiscalId().getNumero().toString(), 9);
		chaveAcesso += tipoEmissao;
		// codigo is padded to eight digits, so the default 1 becomes 00000001. With a two-digit
		// state id and a 14-digit CNPJ the result has 2+4+14+2+3+9+1+8 = 43 characters.
		chaveAcesso += FormatterHelper.preencherZeroEsquerda(getCodigo().toString(), 8);
		return chaveAcesso;
	}

	// Removes by ItemNotaFiscal equality. Stored totals and the positions of the remaining items
	// are left unchanged.
	public void removerItem(ItemNotaFiscal item) {
		itensNotaFiscal.remove(item);
	}

	// Appends at the end of the list without setting posicaoItem or any back reference to this
	// note.
	public void adicionarItem(ItemNotaFiscal item) {
		itensNotaFiscal.add(item);
	}

	// Recomputes the gross product sum from the items on every call instead of reading valorTotal,
	// and leaves out discount, freight and taxes. For example, items of 2 x 10.50 and 1 x 3.00
	// give 24.00, and an empty list gives zero.
	public BigDecimal getValor() {
		BigDecimal valor = BigDecimal.ZERO;
		for (ItemNotaFiscal item : itensNotaFiscal) {
			// BigDecimal multiply adds the scales of its operands, so a quantity of 2.000 times
			// 10.50 yields 21.00000. The sum therefore carries the largest such scale.
			valor = valor.add(item.getQuantidade().multiply(item.getValorUnitario()));
		}
		return valor;
	}

	// Recreates the key if it was set to null, so callers that go through this getter never see
	// null.
	public NotaFiscalId getNotaFiscalId() {
		if (notaFiscalId == null)
			notaFiscalId = new NotaFiscalId();
		return notaFiscalId;
	}

	public void setNotaFiscalId(NotaFiscalId notaFiscalId) {
		this.notaFiscalId = notaFiscalId;
	}

	public boolean isDuplicandoNfe() {
		return duplicandoNfe;
	}

	public void setDuplicandoNfe(boolean duplicandoNfe) {
		this.duplicandoNfe = duplicandoNfe;
	}

	public Boolean getProvisionada() {
		return provisionada;
	}

	public void setProvisionada(Boolean provisionada) {
		this.provisionada = provisionada;
	}

	public boolean isSalva() {
		// Only an already cached answer skips the lookup.
		if (salva == null) {
			NotaFiscalId id = getNotaFiscalId();
			// An incomplete key returns false without caching it, so a later call made after the
			// key is filled still queries the service.
			if ((id.getEmpresaId() == null) || (id.getNumero() == null) || (id.getSerie() == null) || (id.getTipoFaturamento() == null) || (StringUtils.isEmpty( id.getAmbiente()))) 
				return false;
			// Looks the key up through a new NotaFiscalService and caches the result, found or
			// not. A note saved after this point keeps reporting false on this instance.
			NotaFiscal nota = new NotaFiscalService().findNotaFiscal(id);
			salva = nota != null;
		}
		return salva;
	}

	// Unlike isSalva, queries the service on every call and does not first check that the key is
	// complete.
	public boolean isJaExistente() {
		NotaFiscal nota = null;
		nota = new NotaFiscalService().findNotaFiscal(getNotaFiscalId());
		if(nota != null)
			return true;
		return false;
	}

	// Billing type 0 counts as incoming. If the billing type in the key is null, this throws
	// NullPointerException.
	public boolean isEntrada() {
		return getNotaFiscalId().getTipoFaturamento().equals(0);
	}

	// Decides whether the note may be sent again. Checks run in this order: the system-wide block,
	// an absent return code, then a list of codes that block retransmission.
	public boolean podeTransmitir() {
		if(BloqueioSistemaHelper.isSistemaBloquado())
			return false;
		// A return code that is null or empty means no response has been recorded, so the note may
		// be sent.
		if (codigoRetorno == null || codigoRetorno.equals("") || (lote == null && codigoRetorno == null)) {
			return true;
		} 
		// Any of these seven codes returns false, so 100 blocks retransmission, while a code
		// outside the list, such as 539, returns true.
		if (Arrays.asList(new String[] { "100", "101", "102", "110", "204", "206", "218"}).contains( codigoRetorno)) 
			return false;
		return true;
	}
	
	// Two-way mapping: only 1 is NORMAL. Unknown codes, and a null code, become CONTINGENCIA
	// instead of failing. getTipoEmissaoNota resolves the full enum instead.
	public TipoEmissaoNfeEnum getTipoEmissaoEnum() {
		return "1".equals(getTipoEmissao()) ? TipoEmissaoNfeEnum.NORMAL : TipoEmissaoNfeEnum.CONTINGENCIA;
	}

	// Concatenates the stored strings without parsing or escaping them, note first and protocol
	// second. Both must already be well-formed fragments for the result to be valid XML.
	public String getXmlProcNFe() {
		return new StringBuilder("<nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"")
		.append(getVersaoXmlNota(conteudoXml))
		.append("\">")
		.append(conteudoXml)
		.append(protocoloNfe)
		.append("</nfeProc>")
		.toString();
	}
	
	private String getVersaoXmlNota(String xml) {
		// Because the field defaults to 4.00, the XML below is parsed only when versaoXml has been
		// cleared.
		if (org.apache.commons.lang3.StringUtils.isNotEmpty(versaoXml))
			return versaoXml;
				
		try {
			Document document = XMLHelper.stringToDocument(xml);
			
			Element root = document.getDocumentElement();
			// Takes the versao attribute of the first infNFe element. An empty attribute falls
			// back to 4.00.
			String versao = ((Element) root.getElementsByTagName("infNFe").item(0)).getAttribute("versao");
			return StringUtils.isEmpty(versao) ? "4.00" : versao; 
		} catch (ParserConfigurationException | SAXException | IOException e) {
			return "4.00";
		}
		
	}

	// Reads the backup parameters on every call. Their flag chooses between the full nfeProc,
	// which includes the note itself, and the bare event envelope.
	public String getXmlProcCancNFe() {
		if (new ParametroBackupService().find().isEncaminharXMLCompleto())
			return getXmlProcCancNFeCompleto();
		else
			return getXmlProcCancNFePadrao();
	}
	
	// With no event protocol, wraps retornoCancNfe in a procEventoNFe with version 1.00. Otherwise
	// it returns the stored event protocol unchanged.
	public String getXmlProcCancNFePadrao() {
		if (StringUtils.isEmpty(protocoloEventoNfe))
			return String.format("<procEventoNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"%s\">%s</procEventoNFe>", "1.00", retornoCancNfe);
		return protocoloEventoNfe;
	}
	
	// Always puts conteudoXml first, followed by the event protocol when present or retornoCancNfe
	// otherwise. The nfeProc version is fixed at 1.00 and does not come from getVersaoXmlNota.
	public String getXmlProcCancNFeCompleto() {
		if (StringUtils.isEmpty(protocoloEventoNfe))
			return String.format("<nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"%s\">%s%s</nfeProc>", "1.00", conteudoXml, retornoCancNfe);
		return String.format("<nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"%s\">%s%s</nfeProc>", "1.00", conteudoXml, protocoloEventoNfe);
	}
	
	public Funcionario getVendedorFuncionario() {
		return vendedorFuncionario;
	}

	public void setVendedorFuncionario(Funcionario vendedorFuncionario) {
		this.vendedorFuncionario = vendedorFuncionario;
	}

	@Override
	public Estado getUFSaidaPais() {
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
	
	@Override
	public List<FormaPagamentoNF> getFormasPagamento() {
		return formasPagamento;
	}

	public void setFormasPagamento(List<FormaPagamentoNF> formasPagamento) {
		this.formasPagamento = formasPagamento;
	}

	public BigDecimal getValorIcmsDiferido() {
		return valorIcmsDiferido;
	}

	@Override
	public List<String> getCnpjAutoXML() {
		return cnpjAutoXML;
	}

	public void setCnpjAutoXML(List<String> cnpjAutoXML) {
		this.cnpjAutoXML = cnpjAutoXML;
	}

	public void setValorIcmsDiferido(BigDecimal valorIcmsDiferido) {
		this.valorIcmsDiferido = valorIcmsDiferido;
	}
	
	public BigDecimal getValorIcmsOperacional() {
		return valorIcmsOperacional;
	}

	public void setValorIcmsOperacional(BigDecimal valorIcmsOperacional) {
		this.valorIcmsOperacional = valorIcmsOperacional;
	}

	@Override
	public List<VendasOrigem> getOrigemVenda() {
		return origemVenda;
	}

	public void setOrigemVenda(List<VendasOrigem> origemVenda) {
		this.origemVenda = origemVenda;
	}

	public boolean isContranotaProdutorRural() {
		return contranotaProdutorRural;
	}

	public void setContranotaProdutorRural(boolean contranotaProdutorRural) {
		this.contranotaProdutorRural = contranotaProdutorRural;
	}

	public NotaFiscalEntrada getNotaFiscalEntrada() {
		return notaFiscalEntrada;
	}

	public void setNotaFiscalEntrada(NotaFiscalEntrada notaFiscalEntrada) {
		this.notaFiscalEntrada = notaFiscalEntrada;
	}

	public TabelaPreco getTabelaPreco() {
		return tabelaPreco;
	}

	public void setTabelaPreco(TabelaPreco tabelaPreco) {
		this.tabelaPreco = tabelaPreco;
	}
	
	// Depends only on notaFiscalId, matching equals. Changing the key of a note already held in a
	// hash set, or used as a map key, leaves it stranded in the wrong bucket.
	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + ((notaFiscalId == null) ? 0 : notaFiscalId.hashCode());
		return result;
	}

	// Any NotaFiscal, including a subclass, with an equal key counts as equal whatever its other
	// fields hold. Two notes with null keys are also equal.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof NotaFiscal))
			return false;
		NotaFiscal other = (NotaFiscal) obj;
		if (notaFiscalId == null) {
			if (other.notaFiscalId != null)
				return false;
		} else if (!notaFiscalId.equals(other.notaFiscalId))
			return false;
		return true;
	}

	// Adds the II value of every import declaration on every item. Items without declarations add
	// nothing, so one item with declarations of 5.00 and 7.50 gives 12.50.
	public BigDecimal getValorII() {
		BigDecimal valorII = BigDecimal.ZERO;
		for (ItemNotaFiscal item : itensNotaFiscal)
			for (DeclaracaoImportacao di : item.getDeclaracoesImportacao())
				valorII = valorII.add(di.getValorII());
		return valorII;
	}

	// Stops at the first item that reports ICMS partilha. An empty item list gives false.
	public boolean isNotaComIcmsPartilha() {
		for (ItemNotaFiscal itemNota : itensNotaFiscal) {
			if (itemNota.isItemNotaComIcmsPartilha())
				return true;
		}
		return false;
	}

	// Returns true only when the destination state differs from the emitter's state. It returns
	// false for a missing recipient or a destination whose state sigla is EX.
	public boolean isMesmoUfDestinatarioEmitente() {
		if (destinatario == null)
			return false;

		// A delivery address chosen for this note takes precedence over the recipient's registered
		// municipality.
		Municipio municipioDest = enderecoDestinatario != null ? enderecoDestinatario.getMunicipio() : destinatario.getMunicipio();
		if (municipioDest.getEstado().getSigla().equals("EX"))
			return false;

		// Compares the two Estado objects with equals. The emitter must have a municipality and
		// state here.
		return !emitente.getMunicipio().getEstado().equals(municipioDest.getEstado());
	}

	// True when either the referenced-key list or the producer-note list has entries. A null list
	// counts as empty.
	public boolean isNotaFiscalComNotaReferenciada() {
		if (chavesAcessoReferenciadas != null && !chavesAcessoReferenciadas.isEmpty())
			return true;
		if (notasProdutorRuralReferenciadas != null && !notasProdutorRuralReferenciadas.isEmpty())
			return true;
		return false;
	}

	public boolean isNotaOperacaoPresencialForaEstabelecimento() {
		return "5".equalsIgnoreCase(indPres);
	}

	// Contabil notes, and finalidade 2, 3 or 4, return true. With the defaults, contabil false and
	// finalidade 1, it returns false.
	public boolean isPermitirSemPagamento() {
		if (isContabil() || "2".equals( finalidade) || "4".equals(finalidade) || "3".equals(finalidade))
			return true;
		return false;
	}

	// Calls equalsIgnoreCase on the field value, so a null finalidade throws NullPointerException.
	public boolean isNotaComplementarICMS() {
		return getFinalidade().equalsIgnoreCase("2");
	}

	public boolean isIdentificadorIntermediador() {
		// All four conditions must hold, and indPres is tested first. For the default indPres 1
		// the enum lookups and the CFOP are never reached. Example: indPres 2, billing type SAIDA,
		// finalidade NORMAL and a CFOP outside the exception list gives true.
		if (Arrays.asList(new String[] {"2", "3", "4", "9" }).contains(getIndPres()) &&
				getTipoFaturamentoNota().equals(TipoFaturamentoNotaEnum.SAIDA) &&
				getFinalidadeNota().equals(FinalidadeNotaEnum.NORMAL) && 
				!CFOPService.CFOPS_EXCECAO_INTERMEDIADOR.contains(getNatureza().getCodigo())) 
			return true;
		return false;
	}

	// Creates the producer-note list on first use, so the field is non-null after any add.
	public void adicionarNotaFiscalProdutor(NotaProdutorRuralReferenciada notaFiscalProdutor) {
		if (notasProdutorRuralReferenciadas == null)
			notasProdutorRuralReferenciadas = Lists.newArrayList();
		notasProdutorRuralReferenciadas.add(notaFiscalProdutor);
	}

	// Does nothing while the list has never been created.
	public void removerNotaFiscalProdutor(NotaProdutorRuralReferenciada notaFiscalProdutor) {
		if (notasProdutorRuralReferenciadas == null)
			return;
		notasProdutorRuralReferenciadas.remove(notaFiscalProdutor);
	}

	// Creates the referenced-key list on first use, like getChavesAcessoReferenciadas.
	public void adicionarChaveAcessoReferenciada(ChaveAcessoReferenciada chave) {
		if (chavesAcessoReferenciadas == null)
			chavesAcessoReferenciadas = Lists.newArrayList();
		chavesAcessoReferenciadas.add(chave);
	}

	public void removerChaveAcessoReferenciada(ChaveAcessoReferenciada chave) {
		if (chavesAcessoReferenciadas == null)
			return;
		chavesAcessoReferenciadas.remove(chave);
	}

	public ConsignacaoDevolucao getConsignacaoDevolucao() {
		return consignacaoDevolucao;
	}

	public void setConsignacaoDevolucao(ConsignacaoDevolucao consignacaoDevolucao) {
		this.consignacaoDevolucao = consignacaoDevolucao;
	}

	// Returns the field as it is, which may be null. getChavesAcessoReferenciadas, by contrast,
	// never returns null.
	public List<NotaProdutorRuralReferenciada> getNotasProdutorRuralReferenciadas() {
		return notasProdutorRuralReferenciadas;
	}

	public void setNotasProdutorRuralReferenciadas(List<NotaProdutorRuralReferenciada> notasProdutorRuralReferenciadas) {
		this.notasProdutorRuralReferenciadas = notasProdutorRuralReferenciadas;
	}
	
	// Reports valorTotalNota, the full note total, not the products total held in valorTotal.
	@Override
	public BigDecimal getValorTotalDocumento() {
		return valorTotalNota;
	}

	public String getEmailDestinatario() {
		return emailDestinatario;
	}

	public void setEmailDestinatario(String emailDestinatario) {
		this.emailDestinatario = emailDestinatario;
	}

	// Alias for vendedorFuncionario, so setFuncionario and setVendedorFuncionario write the same
	// field.
	@Override
	public Funcionario getFuncionario() {
		return this.vendedorFuncionario;
	}

	@Override
	public void setFuncionario(Funcionario funcionario) {
		this.vendedorFuncionario = funcionario;		
	}

	public boolean isContabil() {
		return contabil;
	}

	public void setContabil(boolean contabil) {
		this.contabil = contabil;
	}

	public String getVersaoXml() {
		return versaoXml;
	}

	public void setVersaoXml(String versaoXml) {
		this.versaoXml = versaoXml;
	}

	public BigDecimal getTaxaServico() {
		return taxaServico;
	}

	public void setTaxaServico(BigDecimal taxaServico) {
		this.taxaServico = taxaServico;
	}

	public BigDecimal getValorTaxaServico() {
		return valorTaxaServico;
	}

	public void setValorTaxaServico(BigDecimal valorTaxaServico) {
		this.valorTaxaServico = valorTaxaServico;
	}

	public BigDecimal getValorAvulsoOutrasDespesas() {
		return valorAvulsoOutrasDespesas;
	}

	public void setValorAvulsoOutrasDespesas(BigDecimal valorAvulsoOutrasDespesas) {
		this.valorAvulsoOutrasDespesas = valorAvulsoOutrasDespesas;
	}

	public BigDecimal getValorTotalNotaPrazo() {
		return valorTotalNotaPrazo;
	}

	public void setValorTotalNotaPrazo(BigDecimal valorTotalNotaPrazo) {
		this.valorTotalNotaPrazo = valorTotalNotaPrazo;
	}

	public boolean isConsumidorFinalBoolean() {
		return isConsumidorFinal();
	}

	// Maps true to 1 and false to 0, the only two values isConsumidorFinal tells apart.
	public void setConsumidorFinalBoolean(boolean consumidorFinalBoolean) {
		if(consumidorFinalBoolean)
			setConsumidorFinal("1");
		else
			setConsumidorFinal("0");
	}

	// Goes through getDuplicatas, so a null list is replaced by an empty one and yields zero.
	// Installments of 100.00 and 50.00 give 150.00.
	public BigDecimal getValorTotalDuplicatas() {
		BigDecimal totalDuplicatas = BigDecimal.ZERO;
		for(DuplicataNota duplicata : getDuplicatas())
			totalDuplicatas = totalDuplicatas.add(duplicata.getValor());
		return totalDuplicatas;
	}

	// Without a CFOP it answers false without calling the service. Otherwise a new CFOPService
	// decides.
	public boolean isBrinde() {
		if(natureza == null)
			return false;
		return new CFOPService().isCfopBrindeBonificacao(natureza);
	}

	@Override
	public Endereco getEnderecoDestinatario() {
		return enderecoDestinatario;
	}

	public void setEnderecoDestinatario(Endereco enderecoDestinatario) {
		this.enderecoDestinatario = enderecoDestinatario;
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

	public List<ObsContribuinteNfe> getObservacoesContribuinte() {
		return observacoesContribuinte;
	}

	public void setObservacoesContribuinte(List<ObsContribuinteNfe> observacoesContribuinte) {
		this.observacoesContribuinte = observacoesContribuinte;
	}

	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}

	public String getDezenasNotaMSPremiada() {
		return dezenasNotaMSPremiada;
	}

	public void setDezenasNotaMSPremiada(String dezenasNotaMSPremiada) {
		this.dezenasNotaMSPremiada = dezenasNotaMSPremiada;
	}

	// Creates the list even when the argument is null, so the field is non-null afterwards. Null
	// entries themselves are never added.
	public void adicionarObservacaoConstribuinte(ObsContribuinteNfe observacaoContribuinte) {
		if (this.observacoesContribuinte == null)
			observacoesContribuinte = Lists.newArrayList();
		if (observacaoContribuinte != null)
			observacoesContribuinte.add(observacaoContribuinte);
	}

	// Does nothing when the list is null or empty. Otherwise it removes the first entry equal to
	// the argument.
	public void removeObservacaoContribuinte(ObsContribuinteNfe observacaoContribuinte) {
		if (observacoesContribuinte != null && !observacoesContribuinte.isEmpty())
			observacoesContribuinte.remove(observacaoContribuinte);
	}

	@Override
	public GrupoDespesaReceita getGrupo() {
		return grupo;
	}

	@Override
	public void setGrupo(GrupoDespesaReceita grupo) {
		this.grupo = grupo;
	}

	// Reads through getNotaFiscalId, so a null key is replaced by a new, empty one before the
	// series is read.
	public Integer getSerie() {
		return getNotaFiscalId().getSerie();
	}

	public Long getNumero() {
		return getNotaFiscalId().getNumero();
	}

	public String getChaveAcesso() {
		return getNumeroChaveAcesso();
	}
	
	public String getIdEnvioApiDominio() {
		return idEnvioApiDominio;
	}

	public void setIdEnvioApiDominio(String idEnvioApiDominio) {
		this.idEnvioApiDominio = idEnvioApiDominio;
	}

	// Resolves the environment code stored in the key through AmbienteEnum.
	@Override
	public AmbienteEnum getTipoAmbiente() {
		return AmbienteEnum.findAmbienteByCodigo(getNotaFiscalId().getAmbiente());
	}

	@Override
	public ICfop getCfop() {
		return getNatureza();
	}

	public BigDecimal getValorTotalProdutos() {
		return getValorTotal();
	}

	public String getInformacoesComplementares() {
		// Joins dadosAdicionais, dadosAdicionaisPadrao and dadosAdicionaisPlugin with single
		// spaces, replacing only a null dadosAdicionais with empty text. Parts A, B and C give "A
		// B C".
		return new StringBuilder()
			.append(getDadosAdicionais() != null ? getDadosAdicionais() : "")
			.append(" ")
			.append(getDadosAdicionaisPadrao())
			.append(" ")
			.append(getDadosAdicionaisPlugin())
			.toString();
	}
	
	public String getCpfCnpjContabilidade() {
		// Read from the logged-in company's preferences, not from this note, so the answer depends
		// on the session active when it is called.
		return PreferenciaHelper.getPreferenciaEmpresaLogada().getCpfCnpjContabilidade();
	}

	public Date getDataContingencia() {
		// Prefers dataScan and falls back to dataSVC. The preference helper is called twice or
		// three times per invocation.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().getDataScan() != null)
			return PreferenciaHelper.getPreferenciaEmpresaLogada().getDataScan();
		return PreferenciaHelper.getPreferenciaEmpresaLogada().getDataSVC();
	}

	public String getJustificativaContingencia() {
		return PreferenciaHelper.getPreferenciaEmpresaLogada().getJustificativaContingencia();
	}

	public TipoEmissaoNfeEnum getTipoEmissaoNota() {
		// Resolves the full emission-type enum from the code. getTipoEmissaoEnum, in contrast,
		// only distinguishes 1 from everything else.
		return TipoEmissaoNfeEnum.getTipoEmissaoByCodigo(getTipoEmissao());
	}

	public FinalidadeNotaEnum getFinalidadeNota() {
		return FinalidadeNotaEnum.findFinalideByCodigo(getFinalidade());
	}

	public List<? extends IFormaPagamentoDocumentoFiscal> getFormasPagamentos() {
		return getFormasPagamento();
	}

	public TipoFaturamentoNotaEnum getTipoFaturamentoNota() {
		// Turns the key's billing type into text for the enum lookup. A null billing type throws
		// NullPointerException before the lookup.
		return TipoFaturamentoNotaEnum.findTipoFaturamentoByCodigo( this.getNotaFiscalId().getTipoFaturamento().toString());
	}

	public FormatoDanfeEnum getFormatoDanfe() {
		// Every note reports portrait, whatever its other data.
		return FormatoDanfeEnum.RETRATO;
	}	
	
	public boolean isConsumidorFinal() {
		// Calls equals on the field, so a null consumidorFinal throws NullPointerException. Any
		// value other than 1 counts as false.
		return consumidorFinal.equals("1");
	}

	public IndicadorPresencaNotaEnum getIndicadorPresenca() {
		return IndicadorPresencaNotaEnum.getIndicadorPresencaNotaEnumByCodigo(getIndPres());
	}

	public boolean isExibirCreditoICMSPorItem() {
		// Comes from the logged-in company's parameters. With no parameters available it returns
		// false, and the percentage getter below returns null.
		ParametrosEmpresa parametroEmpresa = EmpresaHelper.getParametrosEmpresaLogada(); 
		if(parametroEmpresa != null)
			return parametroEmpresa.getExibirCreditoICMSPorItem();
		return false;
	}

	public BigDecimal getPercentualCreditoICMSSN() {
		ParametrosEmpresa parametroEmpresa = EmpresaHelper.getParametrosEmpresaLogada(); 
		if (parametroEmpresa != null)
			return parametroEmpresa.getPercentualCreditoICMSSN();
		return null;
	}

	public Orcamento getOrcamento() {
		return orcamento;
	}

	public void setOrcamento(Orcamento orcamento) {
		this.orcamento = orcamento;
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
	
	public Long getCodigoNf() {
		// Returns the same field as getCodigo.
		return codigo;
	}

	public void setInformacoesComplementares(String informacoesComplementares) {
		// Writes only the plugin part. getInformacoesComplementares then returns dadosAdicionais
		// and dadosAdicionaisPadrao followed by this text, not this text alone.
		setDadosAdicionaisPlugin(informacoesComplementares);		
	}
	
	public String getDadosAdicionaisPadrao() {
		return dadosAdicionaisPadrao;
	}

	public void setDadosAdicionaisPadrao(String dadosAdicionaisPadrao) {
		this.dadosAdicionaisPadrao = dadosAdicionaisPadrao;
	}

	public String getDadosAdicionaisPlugin() {
		return dadosAdicionaisPlugin;
	}

	public void setDadosAdicionaisPlugin(String dadosAdicionaisPlugin) {
		this.dadosAdicionaisPlugin = dadosAdicionaisPlugin;
	}
	
	public Integer getQtVezesTransmissao() {
		return qtVezesTransmissao;
	}

	public void setQtVezesTransmissao(Integer qtVezesTransmissao) {
		this.qtVezesTransmissao = qtVezesTransmissao;
	}

	public boolean isRetirada() {
		return retirada;
	}

	public void setRetirada(boolean retirada) {
		this.retirada = retirada;
	}
}
