/*
 * Maps one fiscal document header (invoice, freight bill and similar) to a database row through
 * JPA, with its participants, dates, stored tax and value totals, transport data and payment
 * terms. The document owns its items and payment entries: both lists cascade every operation and
 * delete rows dropped from the list, and validation requires at least one item. Stored totals are
 * set from outside, while separate methods recompute PIS, COFINS, product value and the three ICMS
 * DIFAL shares by summing the items. The class indexes declare uniqueness of the access key per
 * company and of series, kind, number, billing type, company and issuer together, so two documents
 * differing only in other fields are rejected.
 */
package br.com.velvonor.ecf.dominio.modelo.documentoFiscal;

import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.EspecieDocumentoEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.FormaFreteEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.FormaPagamentoDocumentoEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.importacao.web.model.nfe.common.SituacaoNota;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.hibernate.validator.constraints.Length;

/**
 * Contém informações do Documento Fiscal ( Nota Fiscal, Conhecimento Frete,
 * etc.) relevantes para as necessidades do Sistema.
 */
@Entity
@Indexes({ @Index(name = "idx_nf_clifor", columnNames = { "cliente_id",
		"empresa_id" }),
		@Index(name = "idx_nf_dtLanct", columnNames = {
				"dataemissaodocumento", "empresa_id" }),
		@Index(name = "uk_chave_acesso", columnNames = { "chaveacesso",
				"empresa_id" }, unique = true),

		@Index(name = "idx_nota_unicidade", columnNames = { "serie",
				"especie", "numero", "tipofaturamento", "empresa_id",
				"fornecedor_id" }, unique = true) })
@Cacheable(false)
public class DocumentoFiscal implements Serializable {

	// Names the three ICMS DIFAL shares, which match the three item-summing methods for
	// destination state, sender state and the poverty fund.
	public static enum TipoIcmsDifal {
		DESTINO, REMETENTE, FCP
	};

	private static final long serialVersionUID = 648234937126462455L;

	// Filled by the database identity column on insert, so it stays null on a new instance until
	// persisted; equals and hashCode depend only on this value.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// The column allows 10 characters but validation rejects more than 3, so values longer than 3
	// fail validation before reaching the database; series is one of the six columns in the
	// uniqueness index.
	@Column(nullable = false, length = 10)
	@Length(max = 3, message = "A série deve ter no máximo 3 caracteres.")
	private String serie;

	// With no @Enumerated, JPA stores the enum ordinal here, so reordering or inserting constants
	// in EspecieDocumentoEnum changes the meaning of rows already saved.
	@Column(nullable = false, length = 5)
	private EspecieDocumentoEnum especie;

	// Also stored by ordinal, so the order of ContribuicaoICMSEnum constants must stay fixed.
	@Column
	private ContribuicaoICMSEnum contribuicaoICMS;

	@Column
	private String consumidorFinal;

	// Required by both the column and validation; getNumeroDoc turns it into text, giving the
	// four-letter word null if it is still unset.
	@Column(nullable = false)
	@NotNull(message = "Favor informar o número do Documento Fiscal.")
	private Long numero;

	// Starts at 0 so validation passes when no billing type is chosen, and takes part in the
	// uniqueness index with series, kind, number, company and issuer.
	@Column(length = 1, nullable = false)
	@NotNull(message = "Selecione um tipo de emissão.")
	private Integer tipoFaturamento = 0;

	// Optional, unlike the issuer below; getRazaoSocialCliente and isClienteOuFornecedor both cope
	// with it being null.
	@ManyToOne
	private ClienteFornecedor cliente;

	// Required issuer; it is one of the columns of the uniqueness index on the document number.
	@ManyToOne
	@JoinColumn(nullable = false)
	@NotNull(message = "Favor informar o emitente da nota.")
	private ClienteFornecedor fornecedor;

	// Sized for the 44-character access key and unique together with the company, so the same key
	// can appear once per company.
	@Column(length = 44)
	private String chaveAcesso;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(nullable = false)
	private Date dataEntrada;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(nullable = false)
	private Date dataEmissaoDocumento;

	// The Java transient modifier keeps this field out of both the JPA mapping and serialization,
	// so its value lives only as long as this instance.
	@Column(length = 1)
	private transient String ambiente;

	// Stored by ordinal in a one-character column.
	@Column(length = 1)
	private FormaFreteEnum formaFrete;

	@Column(length = 100)
	private String naturezaOperacao;

	@ManyToOne
	private CFOP cfop;

	// Held as plain text of up to 5 characters, separate from the CFOP entity above.
	@Column(length = 5)
	private String cfopEntrada;

	// Required owning company; every index on this table includes its column.
	@ManyToOne(optional = false)
	@JoinColumn(nullable = false)
	private Empresa empresa;

	// The item side holds the foreign key through mappedBy, so each item must reference this
	// document for the link to be saved; dropping an item from the list deletes its row on flush.
	@Valid
	@OneToMany(mappedBy = "documentoFiscal", cascade = CascadeType.ALL, orphanRemoval = true)
	@Size(min = 1, message = "O documento fiscal deve ter pelo menos 1 item.")
	private List<ItemDocumentoFiscal> itensDocumento = Lists.newArrayList();

	// Amount columns with precision 12 and scale 2 hold up to 10 integer digits and 2 decimals,
	// such as 9999999999.99.
	@Column(precision = 12, scale = 2)
	private BigDecimal baseCalcIcms;

	@Column(precision = 12, scale = 2)
	private BigDecimal valorIcms;

	@Column(precision = 12, scale = 2)
	private BigDecimal baseCalcIcmsSt;

	@Column(precision = 12, scale = 2)
	private BigDecimal valorICMSST;

	@Column(precision = 12, scale = 2)
	private BigDecimal valorFundoCombatePobrezaDaUFDestino;

	@Column(precision = 12, scale = 2)
	private BigDecimal valorIcmsUFDestino;

	@Column(precision = 12, scale = 2)
	private BigDecimal valorIcmsUFRemetente;

	@Column(precision = 12, scale = 2)
	private BigDecimal valorTotalProdutos;

	@Column(precision = 12, scale = 2)
	private BigDecimal valorTotalFrete;

	@Column(precision = 12, scale = 2)
	private BigDecimal valorTotalSeguro;

	@Column(precision = 12, scale = 2)
	private BigDecimal valorTotalOutrasDespesas;

	@Column(precision = 12, scale = 2)
	private BigDecimal valorTotalIpi;

	@Column(precision = 12, scale = 2)
	private BigDecimal valorTotalDescontos;

	@Column(precision = 12, scale = 2)
	private BigDecimal valorTotalII;

	// PIS and COFINS keep 8 decimal places, more than the other totals, so sums of item values can
	// be stored without rounding to cents.
	@Column(precision = 20, scale = 8)
	private BigDecimal valorTotalPis;

	@Column(precision = 20, scale = 8)
	private BigDecimal valorTotalCofins;

	@Column(precision = 12, scale = 2)
	private BigDecimal valorTotalBcIpi;

	@Column(precision = 12, scale = 2)
	private BigDecimal valorTotalDocumento;

	// Starts at zero rather than null, so reading the paid total of a new document never yields
	// null.
	@Column(precision = 12, scale = 2)
	private BigDecimal valorTotalPago = BigDecimal.ZERO;

	// Saving or merging the document also saves or merges the carrier, but removing the document
	// does not remove it.
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	private Transportador transportador;

	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	private Veiculo veiculo;

	// Quantity keeps 4 decimals while the weights below keep 3.
	@Column(precision = 12, scale = 4)
	private BigDecimal quantidadeTransportada;

	@Column(precision = 12, scale = 3)
	private BigDecimal pesoLiq;

	@Column(precision = 12, scale = 3)
	private BigDecimal pesoBruto;

	@Column(length = 60)
	private String especieVolume;

	@Column(length = 60)
	private String marcaVolumes;

	@Column(length = 60)
	private String numeracaoVolumes;

	// Mapped as a large object, so the text has no length limit; pipe characters are removed only
	// when read through the getter.
	@Column
	@Lob
	private String infAdicionais;

	// Stored by ordinal; isAPrazo and isAVista compare against it.
	@Column(length = 1)
	private FormaPagamentoDocumentoEnum formaPagamento;

	// Unlike the other enums, stored by name, so reordering SituacaoNota constants does not affect
	// saved rows; new documents start authorized.
	@Enumerated(EnumType.STRING)
	@Column(nullable = false)
	private SituacaoNota situacao = SituacaoNota.AUTORIZADA;

	// Persisted and merged with the document, and removed when it is replaced or cleared.
	@Valid
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE }, orphanRemoval = true)
	private FornecimentoConsumo fornecimentoConsumo;

	// Owned like the items: the payment entry holds the foreign key and entries dropped from this
	// list are deleted on flush.
	@Valid
	@OneToMany(mappedBy = "documentoFiscal", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<FormaPagamentoDocumentoFiscal> pagamentos = Lists
			.newArrayList();

	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	private ConhecimentoTransporteDocumentoRef cte;

	// Created eagerly so getLog never returns null for a new document.
	@Embedded
	private Log log = new Log();

	@Column(nullable = false)
	private boolean produtorRural = false;

	public ClienteFornecedor getCliente() {
		return cliente;
	}

	public void setCliente(final ClienteFornecedor cliente) {
		this.cliente = cliente;
	}

	public ClienteFornecedor getFornecedor() {
		return fornecedor;
	}

	public void setFornecedor(final ClienteFornecedor fornecedor) {
		this.fornecedor = fornecedor;
	}

	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(final String ambiente) {
		this.ambiente = ambiente;
	}

	public String getNaturezaOperacao() {
		return naturezaOperacao;
	}

	public void setNaturezaOperacao(final String naturezaOperacao) {
		this.naturezaOperacao = naturezaOperacao;
	}

	public List<ItemDocumentoFiscal> getItensDocumento() {
		return itensDocumento;
	}

	public void setItensDocumento(
			final List<ItemDocumentoFiscal> itensNota) {
		this.itensDocumento = itensNota;
	}

	public BigDecimal getBaseCalcIcms() {
		return baseCalcIcms;
	}

	public void setBaseCalcIcms(final BigDecimal baseCalcIcms) {
		this.baseCalcIcms = baseCalcIcms;
	}

	public BigDecimal getValorIcms() {
		return valorIcms;
	}

	public void setValorIcms(final BigDecimal valorIcms) {
		this.valorIcms = valorIcms;
	}

	public BigDecimal getValorICMSST() {
		return valorICMSST;
	}

	public void setValorICMSST(final BigDecimal valorICMSST) {
		this.valorICMSST = valorICMSST;
	}

	public BigDecimal getValorFundoCombatePobrezaDaUFDestino() {
		return valorFundoCombatePobrezaDaUFDestino;
	}

	public void setValorFundoCombatePobrezaDaUFDestino(
			final BigDecimal valorFundoCombatePobrezaDaUFDestino) {
		this.valorFundoCombatePobrezaDaUFDestino = valorFundoCombatePobrezaDaUFDestino;
	}

	public BigDecimal getValorIcmsUFDestino() {
		return valorIcmsUFDestino;
	}

	// Walks every item and adds its destination-state ICMS after passing it through
	// NumberHelper.zeroIfNull; an empty item list gives BigDecimal.ZERO.
	public BigDecimal somarValorIcmsUfDestinoItens() {
		BigDecimal resultado = BigDecimal.ZERO;
		for (final ItemDocumentoFiscal itemNotaFiscal : itensDocumento) {
			resultado = resultado.add(NumberHelper.zeroIfNull(itemNotaFiscal
					.getValorIcmsUfDest()));
		}
		return resultado;
	}

	// Same summing pattern as the destination share, for the sender-state ICMS of each item.
	public BigDecimal somarValorIcmsUfRemetenteItens() {
		BigDecimal resultado = BigDecimal.ZERO;
		for (final ItemDocumentoFiscal itemNotaFiscal : itensDocumento) {
			resultado = resultado.add(NumberHelper.zeroIfNull(itemNotaFiscal
					.getValorIcmsUfRemet()));
		}
		return resultado;
	}

	// Same summing pattern, for the poverty fund value of each item.
	public BigDecimal somarValorFcpItens() {
		BigDecimal resultado = BigDecimal.ZERO;
		for (final ItemDocumentoFiscal itemDocumentoFiscal : itensDocumento) {
			resultado = resultado.add(NumberHelper
					.zeroIfNull(itemDocumentoFiscal.getValorFcpUfDest()));
		}
		return resultado;
	}

	public void setValorIcmsUFDestino(final BigDecimal valorIcmsUFDestino) {
		this.valorIcmsUFDestino = valorIcmsUFDestino;
	}

	public BigDecimal getValorIcmsUFRemetente() {
		return valorIcmsUFRemetente;
	}

	public void setValorIcmsUFRemetente(final BigDecimal valorIcmsUFRemetente) {
		this.valorIcmsUFRemetente = valorIcmsUFRemetente;
	}

	public BigDecimal getBaseCalcIcmsSt() {
		return baseCalcIcmsSt;
	}

	public void setBaseCalcIcmsSt(final BigDecimal baseCalcIcmsSt) {
		this.baseCalcIcmsSt = baseCalcIcmsSt;
	}

	public BigDecimal getValorTotalProdutos() {
		return valorTotalProdutos;
	}

	// Recomputes the product total from the items instead of reading the stored field; values are
	// added directly, so a null item value makes BigDecimal.add throw NullPointerException, and
	// items of 10.00 and 5.50 give 15.50.
	public BigDecimal getValorTotalProdutosCalculado() {
		BigDecimal vt = BigDecimal.ZERO;
		for (final ItemDocumentoFiscal item : getItensDocumento()) {
			vt = vt.add(item.getValorTotalProduto());
		}
		return vt;
	}

	// Sums item PIS values without null handling, so every item must carry a value; an empty list
	// returns zero.
	public BigDecimal getValorTotalPisCalculado() {
		BigDecimal vt = BigDecimal.ZERO;
		for (final ItemDocumentoFiscal item : getItensDocumento()) {
			vt = vt.add(item.getValorPis());
		}
		return vt;
	}

	// Sums item COFINS values the same way as PIS, with the same requirement that no item value be
	// null.
	public BigDecimal getValorTotalCofinsCalculado() {
		BigDecimal vt = BigDecimal.ZERO;
		for (final ItemDocumentoFiscal item : getItensDocumento()) {
			vt = vt.add(item.getValorCofins());
		}
		return vt;
	}

	public void setValorTotalProdutos(final BigDecimal valorTotalProdutos) {
		this.valorTotalProdutos = valorTotalProdutos;
	}

	public BigDecimal getValorTotalFrete() {
		return valorTotalFrete;
	}

	public void setValorTotalFrete(final BigDecimal valorTotalFrete) {
		this.valorTotalFrete = valorTotalFrete;
	}

	public BigDecimal getValorTotalSeguro() {
		return valorTotalSeguro;
	}

	public void setValorTotalSeguro(final BigDecimal valorTotalSeguro) {
		this.valorTotalSeguro = valorTotalSeguro;
	}

	public BigDecimal getValorTotalOutrasDespesas() {
		return valorTotalOutrasDespesas;
	}

	public void setValorTotalOutrasDespesas(
			final BigDecimal valorTotalOutrasDespesas) {
		this.valorTotalOutrasDespesas = valorTotalOutrasDespesas;
	}

	public BigDecimal getValorTotalIpi() {
		return valorTotalIpi;
	}

	public void setValorTotalIpi(final BigDecimal valorTotalIpi) {
		this.valorTotalIpi = valorTotalIpi;
	}

	public BigDecimal getValorTotalDescontos() {
		return valorTotalDescontos;
	}

	public void setValorTotalDescontos(final BigDecimal valorTotalDescontos) {
		this.valorTotalDescontos = valorTotalDescontos;
	}

	public BigDecimal getValorTotalII() {
		return valorTotalII;
	}

	public void setValorTotalII(final BigDecimal valorTotalII) {
		this.valorTotalII = valorTotalII;
	}

	public Transportador getTransportador() {
		return transportador;
	}

	public void setTransportador(final Transportador transportador) {
		this.transportador = transportador;
	}

	public Veiculo getVeiculo() {
		return veiculo;
	}

	public void setVeiculo(final Veiculo veiculo) {
		this.veiculo = veiculo;
	}

	public BigDecimal getQuantidadeTransportada() {
		return quantidadeTransportada;
	}

	public void setQuantidadeTransportada(
			final BigDecimal quantidadeTransportada) {
		this.quantidadeTransportada = quantidadeTransportada;
	}

	public BigDecimal getPesoLiq() {
		return pesoLiq;
	}

	public void setPesoLiq(final BigDecimal pesoLiq) {
		this.pesoLiq = pesoLiq;
	}

	public BigDecimal getPesoBruto() {
		return pesoBruto;
	}

	public void setPesoBruto(final BigDecimal pesoBruto) {
		this.pesoBruto = pesoBruto;
	}

	// The pattern escapes the pipe because an unescaped one is regex alternation that matches the
	// empty string; for " obs|x " the result is "obsx", while null is returned as null and the
	// stored text keeps its pipes.
	public String getInfAdicionais() {
		if (infAdicionais != null) {
			return infAdicionais.replaceAll("\\|", "").trim();
		}
		return infAdicionais;
	}

	public void setInfAdicionais(final String infAdicionais) {
		this.infAdicionais = infAdicionais;
	}

	public FormaPagamentoDocumentoEnum getFormaPagamento() {
		return formaPagamento;
	}

	public void setFormaPagamento(
			final FormaPagamentoDocumentoEnum formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	// Any value other than APRAZO, including AVISTA and null, yields "a vista".
	public String getFormaPagamentoExtenso() {
		return isAPrazo() ? "a prazo" : "a vista";
	}

	public String getEspecieVolume() {
		return especieVolume;
	}

	public void setEspecieVolume(final String especieVolume) {
		this.especieVolume = especieVolume;
	}

	public FormaFreteEnum getFormaFrete() {
		return formaFrete;
	}

	public void setFormaFrete(final FormaFreteEnum formaFrete) {
		this.formaFrete = formaFrete;
	}

	public String getMarcaVolumes() {
		return marcaVolumes;
	}

	public String getNumeracaoVolumes() {
		return numeracaoVolumes;
	}

	public void setMarcaVolumes(final String marcaVolumes) {
		this.marcaVolumes = marcaVolumes;
	}

	public void setNumeracaoVolumes(final String numeracaoVolumes) {
		this.numeracaoVolumes = numeracaoVolumes;
	}

	public BigDecimal getValorTotalPis() {
		return valorTotalPis;
	}

	public BigDecimal getValorTotalCofins() {
		return valorTotalCofins;
	}

	public void setValorTotalPis(final BigDecimal valorTotalPis) {
		this.valorTotalPis = valorTotalPis;
	}

	public void setValorTotalCofins(final BigDecimal valorTotalCofins) {
		this.valorTotalCofins = valorTotalCofins;
	}

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(final String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public EspecieDocumentoEnum getEspecieNF() {
		return getEspecie();
	}

	// String.valueOf receives a Long object here, so a null number becomes the text null rather
	// than throwing.
	public String getNumeroDoc() {
		return String.valueOf(getNumero());
	}

	public String getSerieNF() {
		return getSerie();
	}

	public SituacaoNota getSituacao() {
		return situacao;
	}

	public void setSituacao(final SituacaoNota situacao) {
		this.situacao = situacao;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(final Log log) {
		this.log = log;
	}

	public FornecimentoConsumo getFornecimentoConsumo() {
		return fornecimentoConsumo;
	}

	public void setFornecimentoConsumo(
			final FornecimentoConsumo fornecimentoConsumo) {
		this.fornecimentoConsumo = fornecimentoConsumo;
	}

	public void setValorTotalBcIpi(final BigDecimal valorTotalBcIpi) {
		this.valorTotalBcIpi = valorTotalBcIpi;
	}

	public BigDecimal getValorTotalBcIpi() {
		return valorTotalBcIpi;
	}

	/**
	 * Determina se o participante passado como argumento é o cliente ou o
	 * fornecedor do documento, comparando pelo CPF/CNPJ.
	 * 
	 * @param clifor
	 *            participante a verificar
	 * @return true se for um dos participantes ou false em caso contrário
	 */
	public boolean isClienteOuFornecedor(final ClienteFornecedor clifor) {
		// Gathers the non-empty CPF/CNPJ of cliente and fornecedor; because empty and null values
		// are never added, an argument with a null or empty CPF/CNPJ always gives false, and
		// clifor itself must not be null.
		final List<String> cpfCnpjs = Lists.newArrayList();
		final ClienteFornecedor cliente = getCliente();
		final ClienteFornecedor fornecedor = getFornecedor();
		if (cliente != null && !StringUtils.isEmpty(cliente.getCpfCnpj())) {
			cpfCnpjs.add(cliente.getCpfCnpj());
		}
		if (fornecedor != null && !StringUtils.isEmpty(fornecedor.getCpfCnpj())) {
			cpfCnpjs.add(fornecedor.getCpfCnpj());
		}
		if (cpfCnpjs.contains(clifor.getCpfCnpj())) {
			return true;
		}
		return false;
	}

	public boolean isAPrazo() {
		return FormaPagamentoDocumentoEnum.APRAZO.equals(getFormaPagamento());
	}

	public boolean isAVista() {
		return FormaPagamentoDocumentoEnum.AVISTA.equals(getFormaPagamento());
	}

	// Compares by reference, so only the exact instances held are cleared; an equal but different
	// object leaves both roles unchanged, and the same object in both roles clears both.
	public void removerClienteFornecedor(final ClienteFornecedor clifor) {
		if (clifor != null) {
			if (clifor == getCliente()) {
				setCliente(null);
			}
			if (clifor == getFornecedor()) {
				setFornecedor(null);
			}
		}
	}

	public Integer getTipoFaturamento() {
		return tipoFaturamento;
	}

	// Hashes only the id, so an unsaved document hashes to 31 and then changes once the database
	// assigns an id; it should not sit in a hash-based collection across that first save.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (id == null ? 0 : id.hashCode());
		return result;
	}

	// Two unsaved documents, both with null ids, compare equal; the getClass check makes an
	// instance of a different runtime class unequal even with the same id.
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
		final DocumentoFiscal other = (DocumentoFiscal) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	public Long getId() {
		return id;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(final String serie) {
		this.serie = serie;
	}

	public EspecieDocumentoEnum getEspecie() {
		return especie;
	}

	public void setEspecie(final EspecieDocumentoEnum especie) {
		this.especie = especie;
	}

	public Long getNumero() {
		return numero;
	}

	public void setNumero(final Long numero) {
		this.numero = numero;
	}

	public void setTipoFaturamento(final Integer tipoFaturamento) {
		this.tipoFaturamento = tipoFaturamento;
	}

	public boolean isProdutorRural() {
		return produtorRural;
	}

	public void setProdutorRural(final boolean produtorRural) {
		this.produtorRural = produtorRural;
	}

	public String getRazaoSocialCliente() {
		return getCliente() == null ? "" : getCliente().getRazaoSocial();
	}

	public String getRazaoSocialFornecedor() {
		return getFornecedor() == null ? "" : getFornecedor().getRazaoSocial();
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(final Empresa empresa) {
		this.empresa = empresa;
	}

	public BigDecimal getValorTotalDocumento() {
		return valorTotalDocumento;
	}

	public void setValorTotalDocumento(final BigDecimal valorTotalDocumento) {
		this.valorTotalDocumento = valorTotalDocumento;
	}

	public BigDecimal getValorTotalPago() {
		return valorTotalPago;
	}

	public void setValorTotalPago(final BigDecimal valorTotalPago) {
		this.valorTotalPago = valorTotalPago;
	}

	public Date getDataEntrada() {
		return dataEntrada;
	}

	public void setDataEntrada(final Date dataEntrada) {
		this.dataEntrada = dataEntrada;
	}

	public Date getDataEmissaoDocumento() {
		return dataEmissaoDocumento;
	}

	public void setDataEmissaoDocumento(final Date dataEmissaoDocumento) {
		this.dataEmissaoDocumento = dataEmissaoDocumento;
	}

	public CFOP getCfop() {
		return cfop;
	}

	public void setCfop(final CFOP cfop) {
		this.cfop = cfop;
	}

	// Removal relies on the item's equals; with orphan removal the item row is deleted on the next
	// flush.
	public void removerItem(final ItemDocumentoFiscal item) {
		itensDocumento.remove(item);
	}

	// Only appends to the list; the item's own reference to this document must be set by the
	// caller for the link to be stored.
	public void adicionarItem(final ItemDocumentoFiscal item) {
		itensDocumento.add(item);
	}

	public ConhecimentoTransporteDocumentoRef getCte() {
		return cte;
	}

	public void setCte(final ConhecimentoTransporteDocumentoRef cte) {
		this.cte = cte;
	}

	public ContribuicaoICMSEnum getContribuicaoICMS() {
		return contribuicaoICMS;
	}

	public void setContribuicaoICMS(final ContribuicaoICMSEnum contribuicaoICMS) {
		this.contribuicaoICMS = contribuicaoICMS;
	}

	public String getConsumidorFinal() {
		return consumidorFinal;
	}

	public void setConsumidorFinal(final String consumidorFinal) {
		this.consumidorFinal = consumidorFinal;
	}

	public List<FormaPagamentoDocumentoFiscal> getPagamentos() {
		return pagamentos;
	}

	public void setPagamentos(
			final List<FormaPagamentoDocumentoFiscal> pagamentos) {
		this.pagamentos = pagamentos;

	}

	// As with items, a removed payment entry is deleted on flush through orphan removal.
	public void removerPagamento(final FormaPagamentoDocumentoFiscal pgto) {
		pagamentos.remove(pgto);
	}

	public void adicionarPagamento(final FormaPagamentoDocumentoFiscal pgto) {
		pagamentos.add(pgto);
	}

	public String getCfopEntrada() {
		return cfopEntrada;
	}

	public void setCfopEntrada(final String cfopEntrada) {
		this.cfopEntrada = cfopEntrada;
	}

	/**
	 * Método que inverte o primeiro algarismo de um CFOP (entrada/saída).
	 * Exemplo: PEGA A NOTA COM O CFOP 1.556 E INVERTE PEGANDO APENAS O
	 * ALGARISMO== 5.556. O INVERSO TAMBÉM VALE: 5.556 INVERTENDO: 1.556.
	 * 
	 * @param cfop
	 *            , para ser invertido.
	 * @return o código invertido, ou vazio se o primeiro algarismo não for
	 *         1, 2, 3, 5, 6 ou 7
	 */
	public String inverterCFOP(final CFOP cfop) {
		// Reads the first character of the code and copies characters 1 to 3 unchanged, so the
		// code must be non-null with at least four characters or substring throws; anything past
		// the fourth is dropped.
		final String cfopInvertido = cfop.getCodigo().substring(0, 1);
		StringBuilder cfopEntrada = new StringBuilder();
		String cfopFinal = "";
		cfopEntrada = cfopEntrada.append(cfop.getCodigo().substring(1, 4));

		// The six tests compare one character, so at most one matches; 1, 2 and 3 map to 5, 6 and
		// 7 and back, so "1556" becomes "5556" and "6102" becomes "2102".
		if (cfopInvertido.equals("1")) {
			cfopFinal = new StringBuilder("5").append(cfopEntrada).toString();
		}
		if (cfopInvertido.equals("2")) {
			cfopFinal = new StringBuilder("6").append(cfopEntrada).toString();
		}
		if (cfopInvertido.equals("3")) {
			cfopFinal = new StringBuilder("7").append(cfopEntrada).toString();
		}

		if (cfopInvertido.equals("5")) {
			cfopFinal = new StringBuilder("1").append(cfopEntrada).toString();
		}
		if (cfopInvertido.equals("6")) {
			cfopFinal = new StringBuilder("2").append(cfopEntrada).toString();
		}
		if (cfopInvertido.equals("7")) {
			cfopFinal = new StringBuilder("3").append(cfopEntrada).toString();
		}

		// Stays empty when the first digit is none of the six mapped ones, such as 4.
		return cfopFinal;
	}

	/**
	 * Método para determinar se o tipo de especie do DocumentoFiscal é nota
	 * fiscal, nota fiscal para produtor ou nota fiscal avulsa.
	 */
	public boolean isNotaFiscal() {
		// Compares the kind against three document kinds; a null kind throws NullPointerException
		// because equals is called on the field itself.
		return especie.equals(EspecieDocumentoEnum.NOTAFISCAL)
				|| especie.equals(EspecieDocumentoEnum.NOTAFISCALPRODUTOR)
				|| especie.equals(EspecieDocumentoEnum.NOTAFISCALAVULSA);
	}

}
