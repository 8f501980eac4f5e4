/*
 * Holds one transport manifest as a JPA entity: its issuer, environment, numbering and access key,
 * loading and unloading states, route, fiscal documents, seals, insurance, transport mode data,
 * cargo totals and the texts returned by the tax service. Child collections and mode records are
 * mapped by their own manifesto field and are eagerly loaded, cascaded and orphan-removed, so
 * saving or merging the manifest also saves its children, and dropping one from a list deletes it.
 * Beyond accessors, the class decides whether the record can still be edited, which state pickers
 * are open, and whether it carries a single-document load. It also measures how old the
 * authorization is, which drives the row color shown on an SWT screen. Identity rests on the
 * generated id alone.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.services.ManifestoService;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalAereo;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalAquaviario;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalFerroviario;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalRodoviarioMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.AmbienteManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.EmissorManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.ModalidadeManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.TipoEmissaoManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.UnidadeMedidaEnum;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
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
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.wb.swt.ResourceManager;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Stored in the manifesto schema, with an index on empresa_id so that queries filtering manifests
 * by company do not scan the whole table.
 */
@Entity
@Table(schema = "manifesto")
@Indexes({ @Index(name = "idx_manifesto_empresa", columnNames = {
		"empresa_id" }) })
public class Manifesto implements Serializable {
	private static final long serialVersionUID = -1815389541668859343L;

	// Assigned by the database identity column, so it stays null until the first insert; equals,
	// hashCode and isSalvo all key on it.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// The owning company is required twice over: by the not-null join column at the database level
	// and by bean validation before persisting.
	@ManyToOne(optional = false)
	@JoinColumn(nullable = false)
	@NotNull(message = "Informe a empresa")
	private Empresa empresa;

	// Created together with the instance, so a new manifest never has a null Log; its columns are
	// stored inline in this table.
	@Embedded
	private Log log = new Log();

	@ManyToOne
	@JoinColumn(nullable = false)
	@NotNull(message = "Selecione um emitente")
	private ClienteFornecedor emitente;

	@Column(nullable = false)
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe o tipo do ambiente")
	private AmbienteManifestoEnum ambiente;

	@Column(nullable = false)
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe o tipo do emissor")
	private EmissorManifestoEnum tipoEmissor;

	@Column(length = 1, columnDefinition = "VARCHAR default '1'")
	@NotNull(message = "Informe o modelo do manifesto")
	private String modelo = "58";

	@Column(nullable = false, length = 3)
	@NotNull(message = "Selecione a série")
	private Integer serie;

	@Column(nullable = false)
	@NotNull(message = "Informe um número do MDF-e")
	private Long numero;

	// Validation accepts exactly eight characters, so both a seven-character and a nine-character
	// value fail with the message below.
	@Column(nullable = false)
	@Size(min = 8, max = 8, message = "O código que compõe a chave de acesso deve conter 8 caracteres")
	@NotNull(message = "Informe um código MDF-e")
	private String codigoMDFe;

	// Only an upper bound is checked; a shorter key passes size validation.
	@Column(nullable = false)
	@Size(max = 44, message = "O número da chave de acesso está inválida")
	@NotNull(message = "Informe a chave de acesso sem o dígito verificador")
	private String numeroChaveAcesso;

	@Column
	private String qrCodeMdfe;

	// Holds at most one character; an empty string passes this check, while null fails @NotNull.
	@Column(nullable = false)
	@Size(max = 1, message = "O digito a chave de acesso deve conter 1 caracteres")
	@NotNull(message = "Informe o digito verificado do MDF-e")
	private String digitoVerificadorChave;

	@Column(nullable = false)
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe a modalidade de transporte do emissor")
	private ModalidadeManifestoEnum modalidadeTransporte;

	// Defaults to the moment the object is constructed, not the moment it is saved; an entity
	// loaded from the database gets the stored value instead.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(nullable = false)
	private Date dataEmissao = new Date();

	@Temporal(TemporalType.TIMESTAMP)
	@Column(nullable = false)
	private Date dataInicioViagem = new Date();

	@Column(nullable = false)
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe o tipo do emissor")
	private TipoEmissaoManifestoEnum tipoEmissao;

	// Starts as "0" on every new instance, so it satisfies @NotNull unless a caller replaces it
	// with null.
	@Column(nullable = false)
	@NotNull(message = "Informe a identificação do processo de emissão do manifesto")
	private String identificacaoProcessoEmissao = "0";

	@Column(nullable = false)
	@NotNull(message = "Informe a versão do aplicativo emissor")
	private String versaoProcessamento;

	// Required by validation; whether the screen lets the user change it depends on
	// isEstadoCarregamentoEnable.
	@JoinColumn(nullable = false)
	@NotNull(message = "Informe o estado de carregamento")
	private Estado ufCarregamento;

	// Required by validation; isEstadoDescarregamentoEnable locks it once the fiscal documents
	// list any unloading municipality.
	@JoinColumn(nullable = false)
	@NotNull(message = "Informe o estado de descarregamento")
	private Estado ufDescarregamento;

	// Validation rejects an empty list, so at least one loading municipality is needed before
	// save; a non-empty list also locks the loading state via isEstadoCarregamentoEnable.
	@OneToMany(mappedBy = "manifesto", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@NotEmpty(message = "O manifesto deve conter pelo menos 1 (um) município de carregamento")
	private List<MunicipioCarregamento> municipioCarregamento = Lists.newArrayList();

	// The join is owned by each PercursoManifesto through its manifesto field (mappedBy), so a
	// child whose reference does not point at this manifest is not linked in the database even if
	// it sits in this list.
	@OneToMany(mappedBy = "manifesto", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private List<PercursoManifesto> percursoManifesto = Lists.newArrayList();

	// Holds the unloading municipalities that isEstadoDescarregamentoEnable and
	// isManifestoCargaLotacao read.
	@OneToOne(mappedBy = "manifesto", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private DocumentosFiscais documentosFiscais;

	@OneToMany(mappedBy = "manifesto", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private List<LacresMDFe> lacresMDFe = Lists.newArrayList();

	@OneToMany(mappedBy = "manifesto", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private List<AutorizacaoXml> autorizacaoXml = Lists.newArrayList();

	@OneToMany(mappedBy = "manifesto", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private List<SeguroMdfe> seguros = Lists.newArrayList();

	// The road mode is the only mode record validated as required; the air, rail and water records
	// may stay null.
	@OneToOne(mappedBy = "manifesto", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@NotNull(message = "Informe os dados do veículo")
	private ModalRodoviarioMDFe modalRodoviario;

	@OneToOne(mappedBy = "manifesto", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private ModalAereo modalAereo;

	@OneToOne(mappedBy = "manifesto", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private ModalFerroviario modalFerroviario;

	@OneToOne(mappedBy = "manifesto", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private ModalAquaviario modalAquaviario;

	// Precision 4 with scale 0 limits these counts to whole numbers of at most four digits, from
	// -9999 to 9999.
	@Column(precision = 4, scale = 0)
	private BigDecimal quantidadeCTe;

	@Column(precision = 4, scale = 0)
	private BigDecimal quantidadeNFe;

	@Column(precision = 4, scale = 0)
	private BigDecimal quantidadeMDFe;

	// Precision 15 with scale 2 leaves 13 digits before the decimal point; for example 1234.5 is
	// stored as 1234.50.
	@Column(precision = 15, scale = 2)
	@NotNull(message = "Informe o valor total da carga transportada")
	private BigDecimal valorCarga;

	// Keeps four decimal places, so a quantity such as 12.3456 is stored without rounding.
	@Column(precision = 15, scale = 4)
	@NotNull(message = "Informe a quantidade total da carga transportada")
	private BigDecimal quantidadeCarga;

	@Column(nullable = false)
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe o tipo de unidade de medida")
	private UnidadeMedidaEnum unidadeMedida;

	@Column
	@Lob
	private String informacaoAdicionalFisco;

	@Column
	@Lob
	private String informacaoComplementarContribuinte;

	// Raw XML body that getXmlProcMDFe places, unchanged, in front of protocoloMDFe.
	@Column
	@Lob
	private String conteudoXml;

	// Tested through CodigoRetornoHelper in isManifestoEditable and in the color methods; null
	// means the manifest has no recorded return yet.
	@Column
	private String codigoRetorno;

	@Column
	@Lob
	private String mensagemRetorno;

	@Column
	@Lob
	private String retornoEvento;

	@Column
	private String numeroRecibo;

	// Input to the 10, 20 and 30 day bands and, through them, to the row color.
	@Temporal(TemporalType.TIMESTAMP)
	@Column
	private Date dataAutorizacao;

	@Column
	private String numeroProtocolo;

	@Column
	@Lob
	private String protocoloMDFe;

	@Column
	@Lob
	private String retornoCancelamentoMDFe;

	@Column
	@Lob
	private String retornoEncerramentoMDFe;

	// Cache for isSalvo. Being a JPA transient it is never written, so an entity loaded from the
	// database starts with null and runs one lookup the first time isSalvo is asked.
	@Transient
	private Boolean salvo;

	@Column(columnDefinition = "int default 0")
	private Integer qtVezesTransmissao;

	// Both embedded groups are created with the instance, so their getters return a non-null
	// object unless a setter replaced it.
	@Embedded
	private ProdutoPredominanteManifesto produtoPredominante = new ProdutoPredominanteManifesto();

	@Embedded
	private InformacaoLotacao informacaoLotacao = new InformacaoLotacao();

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

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public ClienteFornecedor getEmitente() {
		return emitente;
	}

	public void setEmitente(ClienteFornecedor emitente) {
		this.emitente = emitente;
	}

	public AmbienteManifestoEnum getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(AmbienteManifestoEnum ambiente) {
		this.ambiente = ambiente;
	}

	public EmissorManifestoEnum getTipoEmissor() {
		return tipoEmissor;
	}

	public void setTipoEmissor(EmissorManifestoEnum tipoEmissor) {
		this.tipoEmissor = tipoEmissor;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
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

	public String getCodigoMDFe() {
		return codigoMDFe;
	}

	public void setCodigoMDFe(String codigoMDFe) {
		this.codigoMDFe = codigoMDFe;
	}

	public String getDigitoVerificadorChave() {
		return digitoVerificadorChave;
	}

	public void setDigitoVerificadorChave(String digitoVerificadorChave) {
		this.digitoVerificadorChave = digitoVerificadorChave;
	}

	public ModalidadeManifestoEnum getModalidadeTransporte() {
		return modalidadeTransporte;
	}

	public void setModalidadeTransporte(ModalidadeManifestoEnum modalidadeTransporte) {
		this.modalidadeTransporte = modalidadeTransporte;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public TipoEmissaoManifestoEnum getTipoEmissao() {
		return tipoEmissao;
	}

	public void setTipoEmissao(TipoEmissaoManifestoEnum tipoEmissao) {
		this.tipoEmissao = tipoEmissao;
	}

	public String getIdentificacaoProcessoEmissao() {
		return identificacaoProcessoEmissao;
	}

	public void setIdentificacaoProcessoEmissao(String identificacaoProcessoEmissao) {
		this.identificacaoProcessoEmissao = identificacaoProcessoEmissao;
	}

	public String getVersaoProcessamento() {
		return versaoProcessamento;
	}

	public void setVersaoProcessamento(String versaoProcessamento) {
		this.versaoProcessamento = versaoProcessamento;
	}

	public Estado getUfCarregamento() {
		return ufCarregamento;
	}

	public void setUfCarregamento(Estado ufCarregamento) {
		this.ufCarregamento = ufCarregamento;
	}

	public Estado getUfDescarregamento() {
		return ufDescarregamento;
	}

	public void setUfDescarregamento(Estado ufDescarregamento) {
		this.ufDescarregamento = ufDescarregamento;
	}

	public List<MunicipioCarregamento> getMunicipioCarregamento() {
		return municipioCarregamento;
	}

	public void setMunicipioCarregamento(List<MunicipioCarregamento> municipioCarregamento) {
		this.municipioCarregamento = municipioCarregamento;
	}

	public List<PercursoManifesto> getPercursoManifesto() {
		return percursoManifesto;
	}

	public void setPercursoManifesto(List<PercursoManifesto> percursoManifesto) {
		this.percursoManifesto = percursoManifesto;
	}

	public ModalRodoviarioMDFe getModalRodoviario() {
		return modalRodoviario;
	}

	public void setModalRodoviario(ModalRodoviarioMDFe modalRodoviario) {
		this.modalRodoviario = modalRodoviario;
	}

	public ModalAereo getModalAereo() {
		return modalAereo;
	}

	public void setModalAereo(ModalAereo modalAereo) {
		this.modalAereo = modalAereo;
	}

	public ModalFerroviario getModalFerroviario() {
		return modalFerroviario;
	}

	public void setModalFerroviario(ModalFerroviario modalFerroviario) {
		this.modalFerroviario = modalFerroviario;
	}

	public ModalAquaviario getModalAquaviario() {
		return modalAquaviario;
	}

	public void setModalAquaviario(ModalAquaviario modalAquaviario) {
		this.modalAquaviario = modalAquaviario;
	}

	public DocumentosFiscais getDocumentosFiscais() {
		return documentosFiscais;
	}

	public void setDocumentosFiscais(DocumentosFiscais documentosFiscais) {
		this.documentosFiscais = documentosFiscais;
	}

	public List<LacresMDFe> getLacresMDFe() {
		return lacresMDFe;
	}

	public void setLacresMDFe(List<LacresMDFe> lacresMDFe) {
		this.lacresMDFe = lacresMDFe;
	}

	public List<SeguroMdfe> getSeguros() {
		return seguros;
	}

	public void setSeguros(List<SeguroMdfe> seguros) {
		this.seguros = seguros;
	}

	public List<AutorizacaoXml> getAutorizacaoXml() {
		return autorizacaoXml;
	}

	public void setAutorizacaoXml(List<AutorizacaoXml> autorizacaoXml) {
		this.autorizacaoXml = autorizacaoXml;
	}

	public BigDecimal getQuantidadeCTe() {
		return quantidadeCTe;
	}

	public void setQuantidadeCTe(BigDecimal quantidadeCTe) {
		this.quantidadeCTe = quantidadeCTe;
	}

	public BigDecimal getQuantidadeNFe() {
		return quantidadeNFe;
	}

	public void setQuantidadeNFe(BigDecimal quantidadeNFe) {
		this.quantidadeNFe = quantidadeNFe;
	}

	public BigDecimal getQuantidadeMDFe() {
		return quantidadeMDFe;
	}

	public void setQuantidadeMDFe(BigDecimal quantidadeMDFe) {
		this.quantidadeMDFe = quantidadeMDFe;
	}

	public BigDecimal getValorCarga() {
		return valorCarga;
	}

	public void setValorCarga(BigDecimal valorCarga) {
		this.valorCarga = valorCarga;
	}

	public BigDecimal getQuantidadeCarga() {
		return quantidadeCarga;
	}

	public void setQuantidadeCarga(BigDecimal quantidadeCarga) {
		this.quantidadeCarga = quantidadeCarga;
	}

	public UnidadeMedidaEnum getUnidadeMedida() {
		return unidadeMedida;
	}

	public void setUnidadeMedida(UnidadeMedidaEnum unidadeMedida) {
		this.unidadeMedida = unidadeMedida;
	}

	public String getInformacaoAdicionalFisco() {
		return informacaoAdicionalFisco;
	}

	public void setInformacaoAdicionalFisco(String informacaoAdicionalFisco) {
		this.informacaoAdicionalFisco = informacaoAdicionalFisco;
	}

	public String getInformacaoComplementarContribuinte() {
		return informacaoComplementarContribuinte;
	}

	public void setInformacaoComplementarContribuinte(String informacaoComplementarContribuinte) {
		this.informacaoComplementarContribuinte = informacaoComplementarContribuinte;
	}

	public Date getDataInicioViagem() {
		return dataInicioViagem;
	}

	public void setDataInicioViagem(Date dataInicioViagem) {
		this.dataInicioViagem = dataInicioViagem;
	}

	public String getNumeroChaveAcesso() {
		return numeroChaveAcesso;
	}

	public void setNumeroChaveAcesso(String numeroChaveAcesso) {
		this.numeroChaveAcesso = numeroChaveAcesso;
	}

	public String getConteudoXml() {
		return conteudoXml;
	}

	public void setConteudoXml(String conteudoXml) {
		this.conteudoXml = conteudoXml;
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

	public String getNumeroRecibo() {
		return numeroRecibo;
	}

	public void setNumeroRecibo(String numeroRecibo) {
		this.numeroRecibo = numeroRecibo;
	}

	public String getNumeroProtocolo() {
		return numeroProtocolo;
	}

	public void setNumeroProtocolo(String numeroProtocolo) {
		this.numeroProtocolo = numeroProtocolo;
	}

	public Date getDataAutorizacao() {
		return dataAutorizacao;
	}

	public void setDataAutorizacao(Date dataAutorizacao) {
		this.dataAutorizacao = dataAutorizacao;
	}

	public String getProtocoloMDFe() {
		return protocoloMDFe;
	}

	public void setProtocoloMDFe(String protocoloMDFe) {
		this.protocoloMDFe = protocoloMDFe;
	}

	public String getRetornoCancelamentoMDFe() {
		return retornoCancelamentoMDFe;
	}

	public void setRetornoCancelamentoMDFe(String retornoCancelamentoMDFe) {
		this.retornoCancelamentoMDFe = retornoCancelamentoMDFe;
	}

	public String getRetornoEvento() {
		return retornoEvento;
	}

	public void setRetornoEvento(String retornoEvento) {
		this.retornoEvento = retornoEvento;
	}

	public String getRetornoEncerramentoMDFe() {
		return retornoEncerramentoMDFe;
	}

	public void setRetornoEncerramentoMDFe(String retornoEncerramentoMDFe) {
		this.retornoEncerramentoMDFe = retornoEncerramentoMDFe;
	}

	public String getQrCodeMdfe() {
		return qrCodeMdfe;
	}

	public void setQrCodeMdfe(String qrCodeMdfe) {
		this.qrCodeMdfe = qrCodeMdfe;
	}

	public ProdutoPredominanteManifesto getProdutoPredominante() {
		return produtoPredominante;
	}

	public void setProdutoPredominante(ProdutoPredominanteManifesto produtoPredominante) {
		this.produtoPredominante = produtoPredominante;
	}

	public InformacaoLotacao getInformacaoLotacao() {
		return informacaoLotacao;
	}

	public void setInformacaoLotacao(InformacaoLotacao informacaoLotacao) {
		this.informacaoLotacao = informacaoLotacao;
	}

	// Creates the list when a setter left it null, then ignores a route already present according
	// to PercursoManifesto.equals, so calling this twice with the same entry keeps a single copy.
	// It does not set the entry's manifesto reference, which the mapping needs for the link to
	// persist.
	public void addPercurso(PercursoManifesto percurso) {
		if (percursoManifesto == null) {
			percursoManifesto = Lists.newArrayList();
		}

		if (percursoManifesto.contains(percurso)) {
			return;
		}

		percursoManifesto.add(percurso);
	}

	// A null list is treated as empty. Because the collection has orphanRemoval, an entry removed
	// here is deleted from the database when the manifest is next merged and flushed.
	public void removePercurso(PercursoManifesto percurso) {
		if (percursoManifesto == null) {
			return;
		}

		percursoManifesto.remove(percurso);
	}

	// Unlike addPercurso, this performs no contains check, so adding the same insurance object
	// twice leaves two entries in the list.
	public void addSeguro(SeguroMdfe seguro) {
		if (seguros == null) {
			seguros = Lists.newArrayList();
		}

		seguros.add(seguro);
	}

	public void removeSeguro(SeguroMdfe seguro) {
		if (seguros == null) {
			return;
		}

		seguros.remove(seguro);
	}

	// Builds the processed document by opening an mdfeProc element with the MDF-e namespace and
	// version 3.00, then appending conteudoXml, protocoloMDFe and the closing tag, with no parsing
	// or escaping. StringBuilder writes the literal text null for a null String, so both fields
	// should be filled before calling this.
	public String getXmlProcMDFe() {
		return new StringBuilder("<mdfeProc xmlns=\"http://www.portalfiscal.inf.br/mdfe\" versao=\"3.00\">")
				.append(conteudoXml).append(protocoloMDFe).append("</mdfeProc>").toString();
	}

	// Without an id the answer is false and nothing is cached. With an id, a new ManifestoService
	// looks the record up once and the outcome is cached in salvo, so later calls never see a
	// delete or insert made after that first check.
	public boolean isSalvo() {
		if (salvo == null) {
			if (id == null) {
				return false;
			} else {
				Manifesto manifesto = new ManifestoService().find(id);
				salvo = manifesto != null;
			}
		}

		return salvo;
	}

	// A system lock overrides everything and makes the manifest read-only. Otherwise a manifest
	// with no return code can be edited, and one with a code can be edited only when that code
	// means none of closed, authorized or canceled; for instance, a rejection code keeps the form
	// editable.
	public boolean isManifestoEditable() {
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		}

		return getCodigoRetorno() == null
				|| (!CodigoRetornoHelper.isManifestoEncerrado(getCodigoRetorno())
						&& !CodigoRetornoHelper.isAutorizado(getCodigoRetorno())
						&& !CodigoRetornoHelper.isCancelado(getCodigoRetorno()));
	}

	// True when the loading municipality list is null or empty; adding the first municipality
	// locks the loading state.
	public boolean isEstadoCarregamentoEnable() {
		if (municipioCarregamento != null && !municipioCarregamento.isEmpty()) {
			return false;
		}

		return true;
	}

	// True unless documentosFiscais exists and holds at least one unloading municipality, so a
	// manifest with no fiscal documents record leaves the unloading state open.
	public boolean isEstadoDescarregamentoEnable() {
		if (documentosFiscais != null && documentosFiscais.getMunicipioDescarregamento() != null
				&& !documentosFiscais.getMunicipioDescarregamento().isEmpty()) {
			return false;
		}

		return true;
	}

	// Delegates to the static form, passing this manifest's authorization date.
	public boolean isManifesto30diasAutorizado() {
		return isManifesto30diasAutorizado(dataAutorizacao);
	}

	// True when the authorization is 20 or more whole days old. For example, authorized on day 100
	// and checked on day 125 gives 25, so this returns true and the color becomes red.
	public static boolean isManifesto30diasAutorizado(Date dataAutorizacao) {
		Calendar today = Calendar.getInstance();
		today.setTime(DateHelper.zerarHoras(new Date()));

		Calendar emissao = Calendar.getInstance();
		emissao.setTime(DateHelper.zerarHoras(dataAutorizacao));

		if (diferencaDias(today, emissao) >= 20) {
			return true;
		}

		return false;
	}

	// Delegates to the static form, passing this manifest's authorization date.
	public boolean isManifesto20diasAutorizado() {
		return isManifesto20diasAutorizado(dataAutorizacao);
	}

	// True for an age from 10 through 19 whole days. The same difference is computed twice, but
	// both calls use the same two calendars, so the result does not change between them.
	public static boolean isManifesto20diasAutorizado(Date dataAutorizacao) {
		Calendar today = Calendar.getInstance();
		today.setTime(DateHelper.zerarHoras(new Date()));

		Calendar emissao = Calendar.getInstance();
		emissao.setTime(DateHelper.zerarHoras(dataAutorizacao));

		if (diferencaDias(today, emissao) >= 10
				&& diferencaDias(today, emissao) < 20) {
			return true;
		}

		return false;
	}

	// Delegates to the static form, passing this manifest's authorization date.
	public boolean isManifesto10diasAutorizado() {
		return isManifesto10diasAutorizado(dataAutorizacao);
	}

	// The age is the number of whole days between the dates after zeroing the time, so the hour of
	// authorization does not matter. The bands are: this method for a difference up to 10, the
	// 20-day method for 10 to 19, and the 30-day method for 20 or more. For example, authorized on
	// day 100 and checked on day 112 gives 12, so only the 20-day method is true. A difference of
	// exactly 10 makes both this method and the 20-day method true.
	public static boolean isManifesto10diasAutorizado(Date dataAutorizacao) {
		Calendar today = Calendar.getInstance();
		today.setTime(DateHelper.zerarHoras(new Date()));

		Calendar emissao = Calendar.getInstance();
		emissao.setTime(DateHelper.zerarHoras(dataAutorizacao));

		if (diferencaDias(today, emissao) <= 10) {
			return true;
		}

		return false;
	}

	// Converts the millisecond gap to days and rounds it rather than truncating, so a day that
	// lasts 23 or 25 hours because of a daylight saving change still counts as one: 23 hours gives
	// 0.958, which rounds to 1. A future authorization date yields a negative value.
	private static long diferencaDias(Calendar today, Calendar emissao) {
		return Math.round((today.getTimeInMillis() - emissao.getTimeInMillis()) / 86400000.0);
	}

	// Requires documentosFiscais to be set, since it is read here without a null check. The result
	// is true only for exactly one unloading municipality carrying exactly one fiscal document.
	// For example, one municipality with two documents gives false, and two municipalities give
	// false whatever they contain.
	public boolean isManifestoCargaLotacao() {
		if (getDocumentosFiscais().getMunicipioDescarregamento() != null
				&& !getDocumentosFiscais().getMunicipioDescarregamento().isEmpty()
				&& getDocumentosFiscais().getMunicipioDescarregamento().size() <= 1) {
			// The earlier checks guarantee that exactly one element exists, so get(0) is within
			// range here.
			if (getDocumentosFiscais().getMunicipioDescarregamento().get(0).getDocumentoFiscalManifesto()
					.size() == 1) {
				return true;
			}

			return false;
		}

		return false;
	}

	// Uses the current return code and authorization date of this instance.
	public Color getColorManifestoNotEncerrado() {
		return getColorManifestoNotEncerrado(getCodigoRetorno(), getDataAutorizacao());
	}

	// Any code other than authorized, including null, yields black. For an authorized manifest the
	// bands are checked in order: 12 days gives dark yellow and 25 days gives red. Exactly 10 days
	// gives black, because the 10-day test comes first, even though the 20-day test would also be
	// true.
	public static Color getColorManifestoNotEncerrado(String codigoRetorno, Date dataAutorizacao) {
		if (codigoRetorno != null && CodigoRetornoHelper.isAutorizado(codigoRetorno)) {
			if (isManifesto10diasAutorizado(dataAutorizacao)) {
				return ResourceManager.getColor(SWT.COLOR_BLACK);
			} else if (isManifesto20diasAutorizado(dataAutorizacao)) {
				return ResourceManager.getColor(SWT.COLOR_DARK_YELLOW);
			} else if (isManifesto30diasAutorizado(dataAutorizacao)) {
				return ResourceManager.getColor(SWT.COLOR_RED);
			} else {
				return ResourceManager.getColor(SWT.COLOR_BLACK);
			}
		}
		return ResourceManager.getColor(SWT.COLOR_BLACK);
	}

	// Uses only the id, so every unsaved manifest has the same hash of 31. The hash changes once
	// the database assigns an id, so an unsaved manifest placed in a hash-based set or map will
	// not be found there after it is saved.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	// Two manifests are equal when their ids match, including when both ids are null, so any two
	// unsaved instances compare equal. The getClass check means an instance of a subclass is never
	// equal to a plain Manifesto.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		if (getClass() != obj.getClass())
			return false;

		Manifesto other = (Manifesto) obj;

		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;

		return true;
	}
}
