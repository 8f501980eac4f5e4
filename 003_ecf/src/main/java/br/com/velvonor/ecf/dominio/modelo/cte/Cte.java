/*
 * Persistent record for a CT-e transport document, mapped to the "cte" schema. It holds the
 * parties, route, cargo, ICMS values, linked documents and the results of transmission and
 * authorization. Most members are plain accessors. The helpers build the access-key prefix, wrap
 * the stored XML in a cteProc envelope, merge cargo quantities, choose the paying party from
 * tipoTomador, and decide whether ICMS is shared between states. Field initializers read the
 * logged-in user and company when the object is constructed. isSalvo, isJaExistente and
 * getRetornoCancCte query services, so they touch the database rather than only this object's
 * state.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.services.CteService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBackupService;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.cte.documentoAnterior.DocumentoAnterior;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.AmbienteConhecimentoTransporteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.CstIcmsCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.FormaEmissaoCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoDocumentoCteSubstituidoEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoDocumentosCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoServicoCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoTomadorCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.ModalRodoviario;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TProtCTe;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TRetConsReciCTe;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IFormaPagamentoDocumentoFiscal;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Optional;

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
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.Length;

/**
 * The table takes the default name inside schema "cte". The methods marked Override satisfy
 * IDocFiscal, and several of them return null, false or nothing, because this document carries no
 * such data.
 */
@Entity
@Table(schema = "cte")
public class Cte implements Serializable, IDocFiscal {

	private static final long serialVersionUID = -2405299159344814300L;

	/**
	 * Generated by the database on insert, so it stays null until the first persist. equals,
	 * hashCode and isSalvo all depend on it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne(optional = false)
	@NotNull(message = "Informe o CFOP.")
	private CFOP cfop;

	@Column(length = 60, nullable = false)
	@Length(max = 60, message = "A natureza deve contér no máximo 60 caracteres!")
	@NotNull(message = "Favor informar a natureza da operação.")
	private String natureza;

	/**
	 * Defaults to "57", but getChaveAcessoSemDV writes the literal "57" and never reads this
	 * field.
	 */
	@Column(length = 2)
	private String modelo = "57";

	@Column(nullable = false, length = 3)
	@NotNull(message = "Selecione a série.")
	private Integer serie;

	@Column(length = 3, nullable = false)
	@NotNull(message = "Favor informar o número do CT-e.")
	private Long numero;

	/**
	 * Initialized to the moment of construction. Its year and month feed the access key through
	 * the yyMM segment in getChaveAcessoSemDV.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(nullable = false)
	private Date dataEmissao = new Date();

	/**
	 * Stored as the numeric code of the enum constant, not as the constant itself.
	 * getChaveAcessoSemDV appends this value directly into the key.
	 */
	@Column(length = 1, nullable = false)
	@NotNull(message = "Favor informar a forma de emissão do CT-e.")
	private Integer formaEmissao = FormaEmissaoCteEnum.NORMAL.getCodigo();

	/**
	 * Holds the environment code as text and defaults to the HOMOLOGACAO code. getTipoAmbiente
	 * turns it back into an AmbienteEnum, and isJaExistente uses it together with numero to look
	 * up records.
	 */
	@Column(length = 1)
	private String ambiente = AmbienteConhecimentoTransporteEnum.HOMOLOGACAO.getCodigo();

	/**
	 * Stored by ordinal, so the position of each TipoCteEnum constant is what lands in the column.
	 * Reordering or inserting constants would change the meaning of rows already saved.
	 */
	@Column(length = 1, nullable = false)
	@NotNull(message = "Favor informar o tipo do CT-e.")
	@Enumerated(EnumType.ORDINAL)
	private TipoCteEnum tipoCTE = TipoCteEnum.NORMAL;

	@Column(length = 1, nullable = false)
	@NotNull(message = "Favor informar a identificacao do processo de emissão do CT-e.")
	private Integer identProcesso = 0;

	@Column(length = 44)
	@Length(max = 44, message = "Verifique a quantidade de digitos da chave de acesso referenciada.")
	private String chaveCteReferenciada;

	@Column(length=50)
	private String idEnvioApiDominio;

	@ManyToOne(optional = false)
	@NotNull(message = "Informe o município de envio.")
	private Municipio municipioEnvio;

	@Column(length = 2, nullable = false)
	private String modal = "01";

	/**
	 * Also stored by ordinal, so the order of the enum constants must stay stable.
	 */
	@Column(length = 1, nullable = false)
	@NotNull(message = "Favor informar o tipo do serviço")
	@Enumerated(EnumType.ORDINAL)
	private TipoServicoCteEnum tipoServico = TipoServicoCteEnum.NORMAL;
	
	@ManyToOne(optional = false)
	@NotNull(message = "Informe o município de início da prestação.")
	private Municipio municipioInicio;
	
	@ManyToOne(optional = false)
	@NotNull(message = "Informe o município de término da prestação.")
	private Municipio municipioTermino;
	
	@Column(length = 1, nullable = false)
	@NotNull(message = "Favor informar o tipo do serviço")
	private Integer retirada = 1;
	
	@Column(length = 160)
	@Length(max = 160, message = "Detalhes da retirada deve contér no máximo 160 caracteres!")
	private String detalheRetira;
	
	@Temporal(TemporalType.TIMESTAMP)	
	@Column	
	private Date dataContingencia;
	
	@Temporal(TemporalType.TIMESTAMP)	
	@Column	
	private Date dataCancelamento;
	
	/**
	 * Hibernate's Length constraint accepts null, so the 15-character minimum only applies once
	 * some text is set.
	 */
	@Column	
	@Length(min = 15, max = 256, message = "A justificativa da entrada em contingência deve ter no mínimo 15 e máximo 256 carcteres")
	private String motivoContingencia;
	
	@Column(columnDefinition = "boolean default false")
	private boolean globalizado = false;
	
	@Column	
	@Length(min = 15, max = 256, message = "A observação para CT-e globalizado deve ter no mínimo 15 e máximo 256 carcteres")
	private String observacoesGlobalizado;
	
	/**
	 * Loaded eagerly along with the Cte. orphanRemoval deletes observations that are removed from
	 * this list. CascadeType.ALL already includes PERSIST.
	 */
	@OneToMany(mappedBy = "cte", orphanRemoval = true, fetch = FetchType.EAGER, cascade = { CascadeType.PERSIST, CascadeType.ALL })
	private List<ObsContribuinteCte> observacoesContribuinte;

	@OneToMany(mappedBy = "cte", orphanRemoval = true, fetch = FetchType.EAGER, cascade = { CascadeType.PERSIST, CascadeType.ALL })
	private List<ObsFiscoCte> observacoesFisco;
	
	/**
	 * Chooses which party getClienteTomador returns, so it must be non-null before that method is
	 * called.
	 */
	@Column(length=1, nullable=false)
	@Enumerated(EnumType.ORDINAL)
	@NotNull(message="Informe o tomador da prestação de serviço")
	private TipoTomadorCteEnum tipoTomador;
	
	/**
	 * Returned by getClienteTomador only when tipoTomador matches none of the four named roles.
	 */
	@ManyToOne
	private ClienteFornecedor tomador;
	
	@ManyToOne
	private Endereco enderecoTomador;
	
	@Lob
	@Length(max = 2000, message = "Observações gerais deve contér no máximo 2000 caracteres!")	
	private String observacoesGerais;
	
	@Column(length=15)
	@Length(max=15, message="Informações adicional ao transporte deve contér no máximo 15 caracteres!")
	private String infoAdicionalTransporte;

	@Column(length=30)
	@Length(max=30, message="Informações adicional referente ao serviço deve contér no máximo 30 caracteres!")
	private String infoAdicionalServico;

	/**
	 * Filled from the logged-in user each time the object is constructed, including when JPA
	 * instantiates it for loading. In that case the stored value then replaces it.
	 */
	@ManyToOne
	private Usuario usuario = UsuarioHelper.getUsuarioLogado();

	@ManyToOne
	private ClienteFornecedor emitente;	

	@ManyToOne
	private ClienteFornecedor remetente;

	@ManyToOne
	private Endereco enderecoRemetente;

	/**
	 * Free-text copies of the sender's name and document. When they are not blank, they take
	 * precedence over the linked remetente in getRemetenteNome and getRemetenteCpfCnpj.
	 */
	@Column	
	private String razaoSocialRemetente;
	
	@Column	
	private String cnpjRemetente;
	
	@Column(length=1, nullable=false)
	@Enumerated(EnumType.ORDINAL)	
	private TipoDocumentosCteEnum tipoDocumento = TipoDocumentosCteEnum.NFE;
	
	/**
	 * These lists use the default lazy fetching, and the owning side of each link is the child's
	 * cte field. A child only becomes linked once its cte is set.
	 */
	@OneToMany(mappedBy="cte", cascade={CascadeType.ALL, CascadeType.PERSIST}, orphanRemoval=true)
	private List<NotaFiscalCte> notasFiscais;
	
	@OneToMany(mappedBy="cte", cascade={CascadeType.ALL, CascadeType.PERSIST}, orphanRemoval=true)	
	private List<OutroDocumento> outrosDocumentos;

	@OneToMany(mappedBy="cte", cascade={CascadeType.ALL, CascadeType.PERSIST}, orphanRemoval=true)	
	private List<NotaProdutorCte> notasFiscaisProdutor;

	@ManyToOne
	private ClienteFornecedor expeditor;

	@ManyToOne
	private Endereco enderecoExpedidor;
	
	@ManyToOne
	private ClienteFornecedor recebedor;

	@ManyToOne	
	private Endereco enderecoRecebedor;	

	@ManyToOne
	private ClienteFornecedor destinatario;

	@ManyToOne
	private Endereco enderecoDestinatario;

	/**
	 * Free-text recipient data that takes precedence over the linked destinatario in
	 * getDestinatarioNome and getDestinatarioCpfCnpj.
	 */
	@Column	
	private String razaoSocialDestinatario;
	
	@Column	
	private String cnpjDestinatario;
	
	/**
	 * Serves as the document total through getValorTotalDocumento and is formatted as currency in
	 * both summary strings.
	 */
	@Column(precision = 13, scale = 2)
	@NotNull(message = "Informe o valor da prestação de serviço.")
	private BigDecimal valorPrestacaoServico;
	
	@Column(precision=13, scale=2)
	@NotNull(message = "Informe o valor recebido.")
	private BigDecimal valorRecebido;
	
	@OneToMany(mappedBy="cte", cascade={CascadeType.ALL, CascadeType.PERSIST}, orphanRemoval=true)
	private List<ItemServico> itensServicos;
	
	/**
	 * A non-null column that keeps its "NN" default. It has no accessors, and the current ICMS
	 * situation lives in cstIcmsCte.
	 */
	@Deprecated
	@Column(length=2, nullable=false)
	private String cstIcms = "NN";
	
	/**
	 * Stored by constant name, so renaming a constant breaks existing rows, while reordering the
	 * constants does not.
	 */
	@Column	
	@Enumerated(EnumType.STRING)
	private CstIcmsCteEnum cstIcmsCte = CstIcmsCteEnum.ICMS_00;	

	@Column(precision = 6, scale = 2)
	private BigDecimal aliquotaIcms;
	
	@Column(precision = 13, scale = 2)
	private BigDecimal valorIcms;
	
	@Column(precision = 13, scale = 2)
	private BigDecimal valorBcIcms;

	@Column(precision = 6, scale = 2)
	private BigDecimal percRedBcIcms;
	
	@Column(precision = 13, scale = 2)
	private BigDecimal valorCreditoIcms;
	
	@Column(length=2000)
	private String infoAdicionalFisco;	

	@Column(precision = 13, scale = 2)
	private BigDecimal valorCarga = BigDecimal.ZERO;
	
	@Column(length=60)
	@Length(max=60, message="Descrição do produto predominante deve contér no máximo 60 caracteres!")
	private String produtoPredominante;
	
	@Column(length=30)
	@Length(max=30, message="Outras informações da carga deve contér no máximo 30 caracteres!")
	private String outrasInfCarga;	
	
	/**
	 * Entries are meant to be added through adicionarQuantidadeCarga, which merges lines with the
	 * same codigoMedida and tipoMedida.
	 */
	@OneToMany(mappedBy="cte", cascade={CascadeType.ALL, CascadeType.PERSIST}, orphanRemoval=true)
	private List<QuantidadeCarga> quantidadesCargas;

	/**
	 * CascadeType.ALL includes REMOVE, so deleting this Cte also removes the linked
	 * DocumentoAnterior.
	 */
	@ManyToOne(cascade={CascadeType.ALL, CascadeType.PERSIST})
	private DocumentoAnterior documentoAnterior;
	
	@Column
	@Enumerated(EnumType.STRING)
	private TipoDocumentoCteSubstituidoEnum tipoDocumentoCteSubstituto;	
	
	@Column(name="tomado_alterado_ctesubstituto", columnDefinition="boolean default false")	
	private boolean tomadorAlteradoCteSubstituto = false;	
	
	@Column(length=44)
	@Length(max = 44, message = "Verifique a quantidade de digitos da chave de acesso cte a ser substituído.")	
	private String chaveAcessoSubstituicao;
	
	@Column
	private Boolean tomadorContribuinteIcms = true;
	
	@Column(length=44)
	@Length(max = 44, message = "Verifique a quantidade de digitos da chave de acesso cte tomador.")
	private String chaveAcessoCteTomador;
	
	@Column(length=44)	
	@Length(max = 44, message = "Verifique a quantidade de digitos da chave de acesso nfe tomador.")
	private String chaveAcessoNfeTomador;
	
	@Column(length=14)	
	@Length(max=14, message="CNPJ do tomador inválido (máximo 14)")
	private String cnpjEmitenteDoc;
	
	@Column(length=2)
	private Integer modeloDoc;
	
	@Column(length=3)
	private Integer serieDoc;
	
	@Column(length=3)
	private Integer subserieDoc;
	
	@Column(length=6)	
	private Integer numeroDoc;
	
	@Column(precision = 13, scale = 2)
	private BigDecimal valorDoc = BigDecimal.ZERO;

	@Temporal(TemporalType.DATE)
	private Date dataEmissaoDoc;
	
	/**
	 * When these keys are set they must be exactly 44 characters long. A null value still passes
	 * the Length check.
	 */
	@Column(length=44)
	@Length(max=44, min=44, message="Verifique a quantidade de digitos da chave de acesso anulação.")	
	private String chaveAcessoAnulacao;

	@Column(length=44)
	@Length(max=44, min=44, message="Verifique a quantidade de digitos da chave de acesso do CT-e Complementado.")	
	private String chaveAcessoCteComplementado;
	
	@Column(length=44)
	@Length(max=44, min=44, message="Verifique a quantidade de digitos da chave de acesso anulada.")	
	private String chaveAcessoAnulado;
	
	@Temporal(TemporalType.DATE)
	private Date dataDeclaracaoTomador;

	/**
	 * Starts as a new, unsaved instance. The ALL cascade persists it together with the Cte.
	 */
	@ManyToOne(cascade=CascadeType.ALL)
	private ModalRodoviario modalRodoviario = new ModalRodoviario();
	
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();
	
	/**
	 * Must be exactly 44 characters when present. buscaProtocolo matches protocol replies against
	 * this value.
	 */
	@Column
	@Length(max=44, min=44, message="Verifique a quantidade de digitos da chave de acesso.")
	private String chaveAcesso;
	
	@Column(nullable=false)
	private String versaoModal = "4.00";	
	
	@Lob
	private String xmlModal;	
	
	/**
	 * Embedded, so its fields are stored as columns of this entity's own table.
	 */
	@Embedded
	private Log log = new Log();	
	
	@ManyToOne
	@JoinColumn
	private LoteCte lote;
	
	/**
	 * The authorization protocol XML, appended after conteudoXml by getXmlProcCTe and used as the
	 * fallback in getXmlProcCancCTeCompleto.
	 */
	@Column
	@Lob
	private String protocoloCte;
	
	/**
	 * The raw cancellation reply. Read it through getRetornoCancCte, which may return an envelope
	 * instead.
	 */
	@Column
	@Lob
	private String retornoCancCte;
	
	@Column(length=255)
	@Length(min=15, max=255, message="O motivo de cancelamento deve ter entre 15 e 255 caracteres.")
	private String motivoCancelamento;
	
	@Column(length=255)	
	@Length(min=15, max=255, message="O motivo de inutilização deve ter entre 15 e 255 caracteres.")
	private String motivoInutilizacao;
	
	@Temporal(TemporalType.TIMESTAMP)
	@Column	
	private Date dataAutorizacao;
	
	@Column(length=15)	
	private String numeroProtocolo;
	
	@Column(length=10)
	private String codigoRetorno;
	
	@Column	
	@Lob
	private String mensagemRetorno;
	
	/**
	 * The document XML itself, always the first part of both cteProc envelopes.
	 */
	@Column
	@Lob
	private String conteudoXml;
	
	/**
	 * Caches the result of isSalvo. It is not persisted, so it is empty again on every freshly
	 * loaded instance.
	 */
	@Transient
	private Boolean salva;	
	
	/**
	 * Values for sharing ICMS between the start and end states. Whether they apply is decided by
	 * isCteComIcmsPartilha.
	 */
	@Column(precision=13, scale=2)
	private BigDecimal valorBcIcmsUfFin;
	
	@Column(precision=6, scale=4)
	private BigDecimal percFCPUfFim;
	
	@Column(precision=6, scale=2)
	private BigDecimal aliquotaUfFim;
	
	@Column(precision=6, scale=2)
	private BigDecimal aliquotaUFInter;
	
	@Column(precision=6, scale=2)
	private BigDecimal aliquotaUFInterPart;
	
	@Column(precision=13, scale=2)
	private BigDecimal valorFcpFim;
	
	@Column(precision=13, scale=2)
	private BigDecimal valorICMSUfFimPart;
	
	@Column(precision=13, scale=2)
	private BigDecimal valorICMSUfInicPart;		
	
	@Column(precision=13, scale=2)
	private BigDecimal valorTroco = BigDecimal.ZERO;	
	
	@ManyToOne
	private Funcionario vendedorFuncionario;	
	
	/**
	 * Loaded eagerly and initialized to an empty list, so getFormasPagamento never returns null on
	 * a new instance.
	 */
	@OneToMany(mappedBy="cte", cascade = CascadeType.ALL, orphanRemoval = true, fetch=FetchType.EAGER)
	private List<FormaPagamentoCTE> formasPagamento = Lists.newArrayList();	

	@Column(precision=13, scale=2)
	private BigDecimal valorTotalPago = BigDecimal.ZERO;
	
	@Column(columnDefinition = "boolean default 'false'")
	private Boolean provisionado = false;
	
	/**
	 * Not persisted. It is only a flag carried in memory while the object is in use.
	 */
	@Transient
	private boolean duplicando = false;
	
	@ManyToOne
	private Caixa caixaAberto;	
	
	@Column
	private String qrCode;
	
	/**
	 * Starts as null in Java. The column default only applies when the database fills the column
	 * itself.
	 */
	@Column(columnDefinition="int default 0")
	private Integer qtVezesTransmissao;
	
	public Integer getQtVezesTransmissao() {
		return qtVezesTransmissao;
	}

	public void setQtVezesTransmissao(Integer qtVezesTransmissao) {
		this.qtVezesTransmissao = qtVezesTransmissao;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public CFOP getCfop() {
		return cfop;
	}

	public void setCfop(CFOP cfop) {
		this.cfop = cfop;
	}	

	public String getNatureza() {
		return natureza;
	}

	public void setNatureza(String natureza) {
		this.natureza = natureza;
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

	@Override
	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public Integer getFormaEmissao() {
		return formaEmissao;
	}

	public void setFormaEmissao(Integer formaEmissao) {
		this.formaEmissao = formaEmissao;
	}

	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}

	public TipoCteEnum getTipoCTE() {
		return tipoCTE;
	}

	public void setTipoCTE(TipoCteEnum tipoCTE) {
		this.tipoCTE = tipoCTE;
	}

	public Integer getIdentProcesso() {
		return identProcesso;
	}

	public void setIdentProcesso(Integer identProcesso) {
		this.identProcesso = identProcesso;
	}

	public String getChaveCteReferenciada() {
		return chaveCteReferenciada;
	}

	public void setChaveCteReferenciada(String chaveCteReferenciada) {
		this.chaveCteReferenciada = chaveCteReferenciada;
	}

	public Municipio getMunicipioEnvio() {
		return municipioEnvio;
	}

	public void setMunicipioEnvio(Municipio municipioEnvio) {
		this.municipioEnvio = municipioEnvio;
	}

	public String getModal() {
		return modal;
	}

	public void setModal(String modal) {
		this.modal = modal;
	}

	public TipoServicoCteEnum getTipoServico() {
		return tipoServico;
	}

	public void setTipoServico(TipoServicoCteEnum tipoServico) {
		this.tipoServico = tipoServico;
	}
	
	public Municipio getMunicipioInicio() {
		return municipioInicio;
	}

	public void setMunicipioInicio(Municipio municipioInicio) {
		this.municipioInicio = municipioInicio;
	}

	public Municipio getMunicipioTermino() {
		return municipioTermino;
	}

	public void setMunicipioTermino(Municipio municipioTermino) {
		this.municipioTermino = municipioTermino;
	}
	
	public Integer getRetirada() {
		return retirada;
	}

	public void setRetirada(Integer retirada) {
		this.retirada = retirada;
	}

	public String getDetalheRetira() {
		return detalheRetira;
	}

	public void setDetalheRetira(String detalheRetira) {
		this.detalheRetira = detalheRetira;
	}
	
	public List<ObsContribuinteCte> getObservacoesContribuinte() {
		return observacoesContribuinte;
	}

	public void setObservacoesContribuinte(List<ObsContribuinteCte> observacoesContribuinte) {
		this.observacoesContribuinte = observacoesContribuinte;
	}

	public List<ObsFiscoCte> getObservacoesFisco() {
		return observacoesFisco;
	}

	public void setObservacoesFisco(List<ObsFiscoCte> observacoesFisco) {
		this.observacoesFisco = observacoesFisco;
	}
	
	public TipoTomadorCteEnum getTipoTomador() {
		return tipoTomador;
	}

	public void setTipoTomador(TipoTomadorCteEnum tipoTomador) {
		this.tipoTomador = tipoTomador;
	}
	
	public ClienteFornecedor getTomador() {
		return tomador;
	}

	public void setTomador(ClienteFornecedor tomador) {
		this.tomador = tomador;
	}
	
	public String getInfoAdicionalTransporte() {
		return infoAdicionalTransporte;
	}

	public void setInfoAdicionalTransporte(String infoAdicionalTransporte) {
		this.infoAdicionalTransporte = infoAdicionalTransporte;
	}

	public String getInfoAdicionalServico() {
		return infoAdicionalServico;
	}

	public void setInfoAdicionalServico(String infoAdicionalServico) {
		this.infoAdicionalServico = infoAdicionalServico;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public ClienteFornecedor getRemetente() {
		return remetente;
	}

	public void setRemetente(ClienteFornecedor remetente) {
		this.remetente = remetente;
	}
	
	public String getRazaoSocialRemetente() {
		return razaoSocialRemetente;
	}

	public void setRazaoSocialRemetente(String razaoSocialRemetente) {
		this.razaoSocialRemetente = razaoSocialRemetente;
	}
	
	public String getCnpjRemetente() {
		return cnpjRemetente;
	}

	public void setCnpjRemetente(String cnpjRemetente) {
		this.cnpjRemetente = cnpjRemetente;
	}	

	public List<NotaFiscalCte> getNotasFiscais() {
		return notasFiscais;
	}
	
	public void setNotasFiscais(List<NotaFiscalCte> notasFiscais) {
		this.notasFiscais = notasFiscais;
	}

	public List<OutroDocumento> getOutrosDocumentos() {
		return outrosDocumentos;
	}

	public void setOutrosDocumentos(List<OutroDocumento> outrosDocumentos) {
		this.outrosDocumentos = outrosDocumentos;
	}

	public List<NotaProdutorCte> getNotasFiscaisProdutor() {
		return notasFiscaisProdutor;
	}

	public void setNotasFiscaisProdutor(List<NotaProdutorCte> notasFiscaisProdutor) {
		this.notasFiscaisProdutor = notasFiscaisProdutor;
	}

	public ClienteFornecedor getExpeditor() {
		return expeditor;
	}

	public void setExpeditor(ClienteFornecedor expeditor) {
		this.expeditor = expeditor;
	}

	public String getIdEnvioApiDominio() {
		return idEnvioApiDominio;
	}

	public void setIdEnvioApiDominio(String idEnvioApiDominio) {
		this.idEnvioApiDominio = idEnvioApiDominio;
	}

	public ClienteFornecedor getRecebedor() {
		return recebedor;
	}

	public void setRecebedor(ClienteFornecedor recebedor) {
		this.recebedor = recebedor;
	}

	@Override
	public ClienteFornecedor getDestinatario() {
		return destinatario;
	}

	@Override
	public void setDestinatario(ClienteFornecedor destinatario) {
		this.destinatario = destinatario;
	}	

	public String getCnpjDestinatario() {
		return cnpjDestinatario;
	}

	public void setCnpjDestinatario(String cnpjDestinatario) {
		this.cnpjDestinatario = cnpjDestinatario;
	}

	public BigDecimal getValorPrestacaoServico() {
		return valorPrestacaoServico;
	}

	public void setValorPrestacaoServico(BigDecimal valorPrestacaoServico) {
		this.valorPrestacaoServico = valorPrestacaoServico;
	}

	public BigDecimal getValorRecebido() {
		return valorRecebido;
	}

	public void setValorRecebido(BigDecimal valorRecebido) {
		this.valorRecebido = valorRecebido;
	}
	
	public List<ItemServico> getItensServicos() {
		return itensServicos;
	}

	public void setItensServicos(List<ItemServico> itensServicos) {
		this.itensServicos = itensServicos;
	}
	
	public CstIcmsCteEnum getCstIcmsCte() {
		return cstIcmsCte;
	}

	public void setCstIcmsCte(CstIcmsCteEnum cstIcmsCte) {
		this.cstIcmsCte = cstIcmsCte;
	}
	
	public BigDecimal getAliquotaIcms() {
		return aliquotaIcms;
	}

	public void setAliquotaIcms(BigDecimal aliquotaIcms) {
		this.aliquotaIcms = aliquotaIcms;
	}

	public BigDecimal getValorIcms() {
		return valorIcms;
	}

	public void setValorIcms(BigDecimal valorIcms) {
		this.valorIcms = valorIcms;
	}

	public BigDecimal getValorBcIcms() {
		return valorBcIcms;
	}

	public void setValorBcIcms(BigDecimal valorBcIcms) {
		this.valorBcIcms = valorBcIcms;
	}

	public BigDecimal getPercRedBcIcms() {
		return percRedBcIcms;
	}

	public void setPercRedBcIcms(BigDecimal percRedBcIcms) {
		this.percRedBcIcms = percRedBcIcms;
	}

	public BigDecimal getValorCreditoIcms() {
		return valorCreditoIcms;
	}

	public void setValorCreditoIcms(BigDecimal valorCreditoIcms) {
		this.valorCreditoIcms = valorCreditoIcms;
	}

	public String getInfoAdicionalFisco() {
		return infoAdicionalFisco;
	}

	public void setInfoAdicionalFisco(String infoAdicionalFisco) {
		this.infoAdicionalFisco = infoAdicionalFisco;
	}	

	public BigDecimal getValorCarga() {
		return valorCarga;
	}

	public void setValorCarga(BigDecimal valorCarga) {
		this.valorCarga = valorCarga;
	}

	public String getProdutoPredominante() {
		return produtoPredominante;
	}

	public void setProdutoPredominante(String produtoPredominante) {
		this.produtoPredominante = produtoPredominante;
	}

	public String getOutrasInfCarga() {
		return outrasInfCarga;
	}

	public void setOutrasInfCarga(String outrasInfCarga) {
		this.outrasInfCarga = outrasInfCarga;
	}	

	public List<QuantidadeCarga> getQuantidadesCargas() {
		return quantidadesCargas;
	}

	public void setQuantidadesCargas(List<QuantidadeCarga> quantidadesCargas) {
		this.quantidadesCargas = quantidadesCargas;
	}

	public DocumentoAnterior getDocumentoAnterior() {
		return documentoAnterior;
	}

	public void setDocumentoAnterior(DocumentoAnterior documentoAnterior) {
		this.documentoAnterior = documentoAnterior;
	}	

	public Boolean getTomadorContribuinteIcms() {
		return tomadorContribuinteIcms;
	}

	public void setTomadorContribuinteIcms(Boolean tomadorContribuinteIcms) {
		this.tomadorContribuinteIcms = tomadorContribuinteIcms;
	}

	public String getChaveAcessoCteTomador() {
		return chaveAcessoCteTomador;
	}

	public void setChaveAcessoCteTomador(String chaveAcessoCteTomador) {
		this.chaveAcessoCteTomador = chaveAcessoCteTomador;
	}

	public String getChaveAcessoNfeTomador() {
		return chaveAcessoNfeTomador;
	}

	public void setChaveAcessoNfeTomador(String chaveAcessoNfeTomador) {
		this.chaveAcessoNfeTomador = chaveAcessoNfeTomador;
	}	

	public String getCnpjEmitenteDoc() {
		return cnpjEmitenteDoc;
	}

	public void setCnpjEmitenteDoc(String cnpjEmitenteDoc) {
		this.cnpjEmitenteDoc = cnpjEmitenteDoc;
	}

	public Integer getModeloDoc() {
		return modeloDoc;
	}

	public void setModeloDoc(Integer modeloDoc) {
		this.modeloDoc = modeloDoc;
	}

	public Integer getSerieDoc() {
		return serieDoc;
	}

	public void setSerieDoc(Integer serieDoc) {
		this.serieDoc = serieDoc;
	}

	public Integer getSubserieDoc() {
		return subserieDoc;
	}

	public void setSubserieDoc(Integer subserieDoc) {
		this.subserieDoc = subserieDoc;
	}

	public Integer getNumeroDoc() {
		return numeroDoc;
	}

	public void setNumeroDoc(Integer numeroDoc) {
		this.numeroDoc = numeroDoc;
	}

	public BigDecimal getValorDoc() {
		return valorDoc;
	}

	public void setValorDoc(BigDecimal valorDoc) {
		this.valorDoc = valorDoc;
	}

	public Date getDataEmissaoDoc() {
		return dataEmissaoDoc;
	}

	public void setDataEmissaoDoc(Date dataEmissaoDoc) {
		this.dataEmissaoDoc = dataEmissaoDoc;
	}

	public String getChaveAcessoAnulacao() {
		return chaveAcessoAnulacao;
	}

	public void setChaveAcessoAnulacao(String chaveAcessoAnulacao) {
		this.chaveAcessoAnulacao = chaveAcessoAnulacao;
	}

	public String getChaveAcessoAnulado() {
		return chaveAcessoAnulado;
	}

	public void setChaveAcessoAnulado(String chaveAcessoAnulado) {
		this.chaveAcessoAnulado = chaveAcessoAnulado;
	}

	public Date getDataDeclaracaoTomador() {
		return dataDeclaracaoTomador;
	}

	public void setDataDeclaracaoTomador(Date dataDeclaracaoTomador) {
		this.dataDeclaracaoTomador = dataDeclaracaoTomador;
	}
	
	public ModalRodoviario getModalRodoviario() {
		return modalRodoviario;
	}

	public void setModalRodoviario(ModalRodoviario modalRodoviario) {
		this.modalRodoviario = modalRodoviario;
	}

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}
	
	public Date getDataContingencia() {
		return dataContingencia;
	}

	public void setDataContingencia(Date dataContingencia) {
		this.dataContingencia = dataContingencia;
	}

	public String getMotivoContingencia() {
		return motivoContingencia;
	}

	public void setMotivoContingencia(String motivoContingencia) {
		this.motivoContingencia = motivoContingencia;
	}

	public boolean isGlobalizado() {
		return globalizado;
	}

	public void setGlobalizado(boolean globalizado) {
		this.globalizado = globalizado;
	}
	
	public String getObservacoesGlobalizado() {
		return observacoesGlobalizado;
	}

	public void setObservacoesGlobalizado(String observacoesGlobalizado) {
		this.observacoesGlobalizado = observacoesGlobalizado;
	}

	public TipoDocumentosCteEnum getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(TipoDocumentosCteEnum tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}	

	public String getRazaoSocialDestinatario() {
		return razaoSocialDestinatario;
	}

	public void setRazaoSocialDestinatario(String razaoSocialDestinatario) {
		this.razaoSocialDestinatario = razaoSocialDestinatario;
	}

	public String getObservacoesGerais() {
		return observacoesGerais;
	}

	public void setObservacoesGerais(String observacoesGerais) {
		this.observacoesGerais = observacoesGerais;
	}

	public TipoDocumentoCteSubstituidoEnum getTipoDocumentoCteSubstituto() {
		return tipoDocumentoCteSubstituto;
	}

	public void setTipoDocumentoCteSubstituto(TipoDocumentoCteSubstituidoEnum tipoDocumentoCteSubstituto) {
		this.tipoDocumentoCteSubstituto = tipoDocumentoCteSubstituto;
	}	

	public boolean isTomadorAlteradoCteSubstituto() {
		return tomadorAlteradoCteSubstituto;
	}

	public void setTomadorAlteradoCteSubstituto(boolean tomadorAlteradoCteSubstituto) {
		this.tomadorAlteradoCteSubstituto = tomadorAlteradoCteSubstituto;
	}

	public String getChaveAcessoSubstituicao() {
		return chaveAcessoSubstituicao;
	}

	public void setChaveAcessoSubstituicao(String chaveAcessoSubstituicao) {
		this.chaveAcessoSubstituicao = chaveAcessoSubstituicao;
	}

	public String getChaveAcessoCteComplementado() {
		return chaveAcessoCteComplementado;
	}

	public void setChaveAcessoCteComplementado(String chaveAcessoCteComplementado) {
		this.chaveAcessoCteComplementado = chaveAcessoCteComplementado;
	}

	public String getVersaoModal() {
		return versaoModal;
	}

	public void setVersaoModal(String versaoModal) {
		this.versaoModal = versaoModal;
	}

	public String getXmlModal() {
		return xmlModal;
	}

	public void setXmlModal(String xmlModal) {
		this.xmlModal = xmlModal;
	}
	
	public String getRetornoCancCte() {
		// Each call creates a ParametroBackupService and reads the parameters through find(), so
		// this getter performs a lookup every time it runs.
		ParametroBackupService paramService = new ParametroBackupService();
		// When the parameter asks for the complete XML, callers get the cteProc envelope instead
		// of the raw stored reply. setRetornoCancCte still stores the raw value, so reading does
		// not return what was written.
		if(paramService.find().isEncaminharXMLCompleto()) {
			return getXmlProcCancCTeCompleto();
		}
		return retornoCancCte;
	}
	
	public String getXmlProcCancCTeCompleto() {
		// A non-empty cancellation reply takes precedence. Without one, the authorization protocol
		// is joined to the document XML instead. The versao attribute here is 1.00, while
		// getXmlProcCTe uses 4.00.
		if(!StringUtils.isEmpty(retornoCancCte)) {
			return String.format("<cteProc xmlns=\"http://www.portalfiscal.inf.br/cte\" versao=\"%s\">%s%s</cteProc>", "1.00", conteudoXml, retornoCancCte);
		}else {
			return String.format("<cteProc xmlns=\"http://www.portalfiscal.inf.br/cte\" versao=\"%s\">%s%s</cteProc>", "1.00", conteudoXml, protocoloCte);
		}				
	}

	public void setRetornoCancCte(String retornoCancCte) {
		this.retornoCancCte = retornoCancCte;
	}	

	public Date getDataAutorizacao() {
		return dataAutorizacao;
	}

	public void setDataAutorizacao(Date dataAutorizacao) {
		this.dataAutorizacao = dataAutorizacao;
	}	

	public String getNumeroProtocolo() {
		return numeroProtocolo;
	}

	public void setNumeroProtocolo(String numeroProtocolo) {
		this.numeroProtocolo = numeroProtocolo;
	}	

	public String getCodigoRetorno() {
		return codigoRetorno;
	}

	public void setCodigoRetorno(String codigoRetorno) {
		this.codigoRetorno = codigoRetorno;
	}

	public String getMensagemRetorno() {
		return mensagemRetorno;
	}

	public void setMensagemRetorno(String mensagemRetorno) {
		this.mensagemRetorno = mensagemRetorno;
	}	

	public String getProtocoloCte() {
		return protocoloCte;
	}

	public void setProtocoloCte(String protocoloCte) {
		this.protocoloCte = protocoloCte;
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

	public LoteCte getLote() {
		return lote;
	}

	public void setLote(LoteCte lote) {
		this.lote = lote;
	}	

	public Boolean getSalva() {
		return salva;
	}

	public void setSalva(Boolean salva) {
		this.salva = salva;
	}	

	@Override
	public ClienteFornecedor getEmitente() {
		return emitente;
	}

	public void setEmitente(ClienteFornecedor emitente) {
		this.emitente = emitente;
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

	public BigDecimal getValorBcIcmsUfFin() {
		return valorBcIcmsUfFin;
	}

	public void setValorBcIcmsUfFin(BigDecimal valorBcIcmsUfFin) {
		this.valorBcIcmsUfFin = valorBcIcmsUfFin;
	}

	public BigDecimal getAliquotaUfFim() {
		return aliquotaUfFim;
	}

	public void setAliquotaUfFim(BigDecimal aliquotaUfFim) {
		this.aliquotaUfFim = aliquotaUfFim;
	}

	public BigDecimal getAliquotaUFInter() {
		return aliquotaUFInter;
	}

	public void setAliquotaUFInter(BigDecimal aliquotaUFInter) {
		this.aliquotaUFInter = aliquotaUFInter;
	}

	public BigDecimal getAliquotaUFInterPart() {
		return aliquotaUFInterPart;
	}

	public void setAliquotaUFInterPart(BigDecimal aliquotaUFInterPart) {
		this.aliquotaUFInterPart = aliquotaUFInterPart;
	}

	public BigDecimal getValorICMSUfFimPart() {
		return valorICMSUfFimPart;
	}

	public void setValorICMSUfFimPart(BigDecimal valorICMSUfFimPart) {
		this.valorICMSUfFimPart = valorICMSUfFimPart;
	}

	public BigDecimal getValorICMSUfInicPart() {
		return valorICMSUfInicPart;
	}

	public void setValorICMSUfInicPart(BigDecimal valorICMSUfInicPart) {
		this.valorICMSUfInicPart = valorICMSUfInicPart;
	}
	
	public BigDecimal getPercFCPUfFim() {
		return percFCPUfFim;
	}

	public void setPercFCPUfFim(BigDecimal percFCPUfFim) {
		this.percFCPUfFim = percFCPUfFim;
	}	

	public BigDecimal getValorFcpFim() {
		return valorFcpFim;
	}

	public void setValorFcpFim(BigDecimal valorFcpFim) {
		this.valorFcpFim = valorFcpFim;
	}

	public void adicionarQuantidadeCarga(QuantidadeCarga quantidadeCarga) {
		
		// A null argument is ignored, and the list is created on first use.
		if(quantidadeCarga == null) {
			return;
		}
		
		if(this.quantidadesCargas == null) {
			this.quantidadesCargas = Lists.newArrayList();
		}
		
		// Sets the child's owning reference to this Cte, but keeps any cte that was already set.
		if(quantidadeCarga.getCte() == null) {
			quantidadeCarga.setCte(this);
		}
		
		// soma na quantidade já lançada com a mesma unidade e tipo de medida
		Optional<QuantidadeCarga> qtd = this.quantidadesCargas.stream().filter(obj -> obj.getCodigoMedida().equals(quantidadeCarga.getCodigoMedida())
																																																			  &&
																																      obj.getTipoMedida().equals(quantidadeCarga.getTipoMedida())).findFirst();
		
		// For example, if 100 with a given unit and measure type is already listed, adding 50 with
		// the same pair raises it to 150. The new object itself is not added to the list. The
		// equals calls run on the existing entries' codigoMedida and tipoMedida, so those must be
		// non-null.
		if(qtd.isPresent()) {
			qtd.get().setQuantidade(qtd.get().getQuantidade().add(quantidadeCarga.getQuantidade()));
		} else {
			this.quantidadesCargas.add(quantidadeCarga);	
		}
		
	}

	public void adicionarNotaFiscalEletronica(NotaFiscalCte nfe) {
		
		// A null argument is ignored. No duplicate check is made, and the note's cte reference is
		// not set here, so the caller must set it for the link to persist.
		if(nfe == null)
			return;
		
		if(this.notasFiscais == null)
			this.notasFiscais = Lists.newArrayList();
		
		this.notasFiscais.add(nfe);
		
	}

	public boolean isNfeLancadaListaNotasFiscais(NotaFiscalCte nfe) {
		
		// Returns false when either the argument or the list is null. Otherwise membership is
		// decided by NotaFiscalCte's equals.
		if(nfe == null) {
			return false;
		}
		
		if(notasFiscais == null) {
			return false;
		}		
		
		return this.notasFiscais.contains(nfe);
	}
	
	public String getChaveAcessoSemDV() {
		
		// Concatenates the emitter's state id, the yyMM of dataEmissao, the emitter's CPF/CNPJ,
		// "57", the serie padded to 3, numero padded to 9, the formaEmissao code and numero padded
		// to 8. For example, serie 1 and numero 123 give "001", "000000123" and "00000123". With a
		// two-digit state id and a 14-digit CNPJ the result is 43 characters. emitente, its
		// municipality and state, dataEmissao and numero must all be non-null.
		String chaveAcesso = this.emitente.getMunicipio().getEstado().getId().toString();
		chaveAcesso += new SimpleDateFormat("yyMM").format(dataEmissao);
		chaveAcesso += emitente.getCpfCnpj();
		chaveAcesso += "57";
		chaveAcesso += preencherZero(String.valueOf(serie), 3);
		chaveAcesso += preencherZero(numero.toString(), 9);
		chaveAcesso += formaEmissao;
		// leftPad never truncates, so a numero longer than 8 digits makes this last segment, and
		// the whole key, longer.
		chaveAcesso += preencherZero(numero.toString(), 8);
		return chaveAcesso;
	}
	
	public String preencherZero(String str, int size) {
		// Left-pads with zeros up to size. A string that is already long enough is returned
		// unchanged.
		return StringUtils.leftPad(str, size, "0");
	}
	
	public boolean isSalvo() {
		// Without an id it answers false and leaves the cache empty, so a later call after the
		// persist can still query. With an id, one findCte lookup decides the answer, which is
		// then cached. A value given through setSalva bypasses the lookup entirely.
		if(salva == null) {
			if(this.id == null) return false;
			Cte cte = new CteService().findCte(this.id);
			salva = cte != null;			
		}
		return salva;
	}
	
	public boolean isJaExistente() {
		Cte cte = null;
		// Searches by numero and ambiente only. Any record returned, whatever its id, makes the
		// answer true.
		cte = new CteService().findCte(getNumero(), getAmbiente());
		if (cte != null) { return true; }
		return false;	
	}
	
	public TProtCTe buscaProtocolo(TRetConsReciCTe retornoConsultaLote) {
		// Returns the first protocol whose chCTe equals this document's chaveAcesso, or null when
		// none matches. The reply object and its list must be non-null.
		for (TProtCTe prot : retornoConsultaLote.getProtCTe()) {
			if (prot.getInfProt().getChCTe().equals(getChaveAcesso())){
				return prot;
			}			
		}
		return null;
	}

	public String getDataNumeroValor() {
		// The currency format follows the JVM's default locale. valorPrestacaoServico must be set
		// for the format call to succeed.
		return FormatterHelper.format(dataEmissao) + ", Nº " + this.numero + ", Valor do servico: " + NumberFormat.getCurrencyInstance().format(this.valorPrestacaoServico);
	}
	
	public String getDataNumeroValorOrigemDestinoObservacao() {
		// Produces a pipe-separated summary. The observations part is added only when
		// observacoesGerais has text after trimming. municipioInicio and municipioTermino must be
		// set.
		return FormatterHelper.format(dataEmissao) + " | Nº " + this.numero + " | Valor do servico: " + NumberFormat.getCurrencyInstance().format(this.valorPrestacaoServico) + 
						" | Origem: " + this.municipioInicio.getMunicipioSiglaEstado() + " | Destino: " + this.municipioTermino.getMunicipioSiglaEstado() + 
						(this.observacoesGerais != null && !this.observacoesGerais.trim().equals("") ? " | Observações: " + this.observacoesGerais : "");
	}
	
	public String getXmlProcCTe() {
		// A null protocol is replaced by an empty string, so the envelope then wraps only the
		// document XML.
		return String.format("<cteProc xmlns=\"http://www.portalfiscal.inf.br/cte\" versao=\"%s\">%s</cteProc>", "4.00", this.conteudoXml + (this.protocoloCte != null ? protocoloCte : ""));
	}	
	
	public boolean isCteComIcmsPartilha(){
		
		// Without both a sender and a recipient the answer is false.
		if(destinatario == null || remetente == null) {
			return false;   
		}
		
        // An explicitly chosen address overrides the municipality registered on the party.
        Municipio municipioRemetente = enderecoRemetente != null ? enderecoRemetente.getMunicipio() : remetente.getMunicipio();
		Municipio municipioDestinatario = enderecoDestinatario != null ? enderecoDestinatario.getMunicipio() : destinatario.getMunicipio();
			
		// The answer is true only for a recipient that is not CONTRIBUINTE in a state other than
		// the sender's. For example, a non-contributor in another state gives true, while the same
		// recipient in the sender's state gives false.
		if(!destinatario.getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE) && !municipioRemetente.getEstado().equals(municipioDestinatario.getEstado())){
			return true;
		} else{
			return false;
		}			
	}
	
	public ClienteFornecedor getClienteTomador() {
		// tipoTomador must be non-null here. Each of the four roles maps to its party field, and
		// any other value falls back to the separate tomador field.
		if(tipoTomador.equals(TipoTomadorCteEnum.REMETENTE)) {
			return remetente;
		} else if(tipoTomador.equals(TipoTomadorCteEnum.EXPEDIDOR)) {
			return expeditor;
		} else if(tipoTomador.equals(TipoTomadorCteEnum.RECEBEDOR)) {
			return recebedor;
		} else if(tipoTomador.equals(TipoTomadorCteEnum.DESTINATARIO)) {
			return destinatario;
		} 			
		
		return tomador;
	}	
	
	public String getRemetenteNome() {
		// Prefers the stored free text when it is not blank, then the linked party, and otherwise
		// returns null. The next three methods follow the same order.
		if (StringUtils.isNotBlank(getRazaoSocialRemetente())) return getRazaoSocialRemetente();
		if (remetente!= null) return remetente.getNomeRazao();
		return null;
	}
	
	public String getDestinatarioNome() {
		if (StringUtils.isNotBlank(getRazaoSocialDestinatario())) return getRazaoSocialDestinatario();
		if (destinatario!= null) return destinatario.getNomeRazao();
		return null;
	}
	
	public String getRemetenteCpfCnpj() {
		if (StringUtils.isNotBlank(getCnpjRemetente())) return getCnpjRemetente();
		if (remetente!= null) return remetente.getCpfCnpj();
		return null;
	}
	
	public String getDestinatarioCpfCnpj() {
		if (StringUtils.isNotBlank(getCnpjDestinatario())) return getCnpjDestinatario();
		if (destinatario!= null) return destinatario.getCpfCnpj();
		return null;
	}	

	@Override
	public int hashCode() {
		// Only id takes part, so the hash changes when persisting assigns the id. An unsaved
		// instance placed in a hash-based collection will not be found there after it is
		// persisted.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same runtime class. Two instances whose ids are both null compare as
		// equal, so all unsaved Ctes are equal to each other.
		if (getClass() != obj.getClass())
			return false;
		Cte other = (Cte) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public Endereco getEnderecoRemetente() {
		return enderecoRemetente;
	}
	
	public boolean isDentroEstado(Estado origem, Estado destino) {
		// True only when both states are present and equal. A missing state counts as not within
		// the same state.
		if (origem != null && destino != null && origem.equals(destino)) {
			return true;
		}
		
		return false;
	}

	public void setEnderecoRemetente(Endereco enderecoRemetente) {
		this.enderecoRemetente = enderecoRemetente;
	}

	public Endereco getEnderecoExpedidor() {
		return enderecoExpedidor;
	}

	public void setEnderecoExpedidor(Endereco enderecoExpedidor) {
		this.enderecoExpedidor = enderecoExpedidor;
	}

	public Endereco getEnderecoRecebedor() {
		return enderecoRecebedor;
	}

	public void setEnderecoRecebedor(Endereco enderecoRecebedor) {
		this.enderecoRecebedor = enderecoRecebedor;
	}	
	
	/**
	 * JPA reads the mapping annotations from the fields, so this getter's name has no effect on
	 * persistence. Bean-based callers see the property under this name, though.
	 */
	public Endereco getEnderecoDestinatario_2() {
		return enderecoDestinatario;
	}

	public void setEnderecoDestinatario(Endereco enderecoDestinatario) {
		this.enderecoDestinatario = enderecoDestinatario;
	}	

	public Endereco getEnderecoTomador() {
		return enderecoTomador;
	}

	public void setEnderecoTomador(Endereco enderecoTomador) {
		this.enderecoTomador = enderecoTomador;
	}

	@Override
	public BigDecimal getValorTotalDocumento() {
		// The document total for IDocFiscal is the service value, not the cargo value or the
		// payments.
		return this.getValorPrestacaoServico();
	}

	@Override
	public Funcionario getFuncionario() {
		// IDocFiscal's funcionario is backed by the vendedorFuncionario field.
		return this.vendedorFuncionario;
	}

	@Override
	public void setFuncionario(Funcionario funcionario) {
		this.vendedorFuncionario = funcionario;
	}	

	@Override
	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}	

	@Override
	public BigDecimal getValorTroco() {
		return valorTroco;
	}

	@Override
	public void setValorTroco(BigDecimal valorTroco) {
		this.valorTroco = valorTroco;
	}

	@Override
	public List<FormaPagamentoCTE> getFormasPagamento() {
		return formasPagamento;
	}

	public void setFormasPagamento(List<FormaPagamentoCTE> formasPagamento) {
		this.formasPagamento = formasPagamento;
	}	

	public BigDecimal getValorTotalPago() {
		return valorTotalPago;
	}

	public void setValorTotalPago(BigDecimal valorTotalPago) {
		this.valorTotalPago = valorTotalPago;
	}
	
	public Boolean getProvisionado() {
		return provisionado;
	}

	public void setProvisionado(Boolean provisionado) {
		this.provisionado = provisionado;
	}

	public boolean isDuplicando() {
		return duplicando;
	}

	public void setDuplicando(boolean duplicando) {
		this.duplicando = duplicando;
	}

	@Override
	public List<VendasOrigem> getOrigemVenda() {
		// Callers receive null, not an empty list.
		return null;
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
	
	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	@Override
	public GrupoDespesaReceita getGrupo() {
		// Groups are not kept on a Cte: the getter returns null and the setter discards its
		// argument.
		return null;
	}

	@Override
	public void setGrupo(GrupoDespesaReceita grupo) {
		
	}
	
	@Override
	public boolean isDescontoAutorizado() {
		// Always reports that no discount is authorized, and the setter ignores its argument.
		return false;
	}

	@Override
	public void setDescontoAutorizado(boolean descontoAutorizado) {
		
	}

	public AmbienteEnum getTipoAmbiente() {
		// Converts the stored ambiente code. The result for an unknown code depends on
		// AmbienteEnum.findAmbienteByCodigo.
		return AmbienteEnum.findAmbienteByCodigo(ambiente);
	}	
	
	public List<? extends IFormaPagamentoDocumentoFiscal> getFormasPagamentos() {
		// Returns the same list as getFormasPagamento, typed through the
		// IFormaPagamentoDocumentoFiscal interface.
		return this.getFormasPagamento();
	}
	
	@Override
	public List<String> getCnpjAutoXML() {
		// Returns null rather than an empty list.
		return null;
	}
}
