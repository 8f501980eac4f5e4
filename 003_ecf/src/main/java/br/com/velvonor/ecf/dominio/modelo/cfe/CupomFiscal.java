/*
 * Holds one persisted fiscal coupon issued through a SAT device: its number, series and box data,
 * issuer and recipient, item and payment lists, tax and total amounts, the device's return codes
 * and messages, XML content and QR code signatures. Items and payments are child rows owned by the
 * coupon through cascade and orphan removal, so changes made with adicionarItem, removerItem,
 * adicionarPagamento and removerPagamento are written when the coupon is saved.
 * atualizarValorTotal derives valorTotalCupom from the items and the delivery's additionals, so it
 * must run after items and delivery are set. Equality and hashing rest only on the generated id,
 * and isSalvo caches a service lookup of that id.
 */
package br.com.velvonor.ecf.dominio.modelo.cfe;

import br.com.velvonor.ecf.aplicacao.annotations.DestinatarioIsEmissor;
import br.com.velvonor.ecf.aplicacao.annotations.LengthNumber;
import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.services.CupomFiscalService;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.AmbienteCupomFiscalEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.VersaoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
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
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.apache.log4j.Logger;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.hibernate.validator.constraints.NotEmpty;
import org.belledor.persistence.PersistenceCloner;

/**
 * The indexes back lookups by company, by emission date, by number within environment and company,
 * and by the linked consignment return.
 */
@Entity
@Table(schema = "ecf")
@DestinatarioIsEmissor
@Indexes(value = {
		@Index(name = "idx_cupom_fiscal_empresa", columnNames = { "empresa_id" }),
		@Index(name = "idx_cupom_fiscal_empresa_emissao", columnNames = { "empresa_id", "dataEmissao" }),
		@Index(name = "idx_cupom_fiscal_emissao", columnNames = { "dataEmissao" }),
		@Index(name = "idx_cupom_fiscal", columnNames = { "numero", "ambiente, empresa_id" }),
		@Index(name = "idx_cupom_fiscal_ultimo_numero", columnNames = { "ambiente, empresa_id" }), 
		@Index(name = "idx_cupom_fiscal_condicional", columnNames = { "consignacaodevolucao_id" }) })
public class CupomFiscal implements Serializable, IDocFiscal {
	// A fixed value keeps serialized instances readable across builds as long as the fields stay
	// compatible.
	private static final long serialVersionUID = -8515337438112867670L;
	
	// The database identity column assigns the id on insert, so it stays null until the coupon is
	// persisted; isSalvo and equals both depend on that.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	// LengthNumber holds the coupon number to at most 6 digits, so 123456 passes and 1234567 is
	// rejected by validation.
	@Column
	@LengthNumber(max = 6, message = "O tamanho máximo para o número do cupom fiscal é de 6 números.")
	private Long numero;
	
	// The value defaults to "59" and is the model that getModelo reports through IDocFiscal.
	@Column(length = 8)
	private String modelo = "59";
	
	// Both the column and bean validation refuse null, so a missing serial number fails validation
	// before the insert reaches the database.
	@Column(nullable = false)
	@NotNull(message="Informe o número de série do equipamento SAT.")
	private String numeroSerieSAT;
	
	// The value defaults to the moment the object is built; loading from the database overwrites
	// it with the stored timestamp.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(nullable = false)
	private Date dataEmissao = new Date();
	
	// isCancelado reads codigoRetornoSat and never this date.
	@Temporal(TemporalType.TIMESTAMP)
	@Column
	private Date dataCancelamento;
	
	// The enum is stored by name and starts as TESTES; getTipoAmbiente converts its code, so it
	// must not be null when that is called.
	@Enumerated(EnumType.STRING)
	private AmbienteCupomFiscalEnum ambiente = AmbienteCupomFiscalEnum.TESTES;
	
	// The box number is required and limited to 3 digits, so 999 passes and 1000 is rejected.
	@Column(nullable = false)
	@NotNull(message="Informe o número do caixa.")
	@LengthNumber(max = 3, message = "O tamanho máximo para o número do caixa é de 3 números.")
	private Integer numeroCaixa;
	
	// The access key column holds up to 44 characters.
	@Column(length = 44)
	private String chaveAcesso;
	
	@Column(length = 50)
	private String idEnvioApiDominio;
	
	// The cancellation access key has the same 44-character limit as the issue key.
	@Column(length = 44)
	private String chaveAcessoCancelamento;
	
	// The join column accepts null, but bean validation requires an issuer, so a null issuer is
	// caught before the insert.
	@ManyToOne
	@JoinColumn(nullable = true)
	@NotNull(message="Selecione um emitente")
	private ClienteFornecedor emitente;
	
	// The recipient link is optional; the name and CPF fields below keep recipient data as plain
	// columns when no registered recipient is linked.
	@ManyToOne
	@JoinColumn
	private ClienteFornecedor destinatario;
	
	@Column
	private String nomeDestinatario;
	
	@Column
	private String cpfDestinatario;
	
	// Items load eagerly in posicaoItem order and share the coupon's life cycle. Cascade ALL
	// already includes persist. An item dropped from this list is deleted on the next save through
	// orphan removal. Validation requires at least one item.
	@OneToMany(mappedBy = "cupomFiscal", orphanRemoval = true, fetch = FetchType.EAGER, cascade = { CascadeType.PERSIST,
			CascadeType.ALL })
	@NotEmpty(message = "O cupom deve conter pelo menos 1 (um) produto adicionado")
	@OrderBy("posicaoItem")
	private List<ItemCupomFiscal> itensCupomFiscal = Lists.newArrayList();
	
	// Payments follow the same ownership rules as items but have no defined order, and validation
	// requires at least one payment.
	@OneToMany(mappedBy = "cupomFiscal", orphanRemoval = true, fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST,CascadeType.ALL})
	@NotEmpty(message = "O cupom fiscal deve conter pelo menos uma forma de pagamento")
	private List<FormaPagamentoCupomFiscal> formasPagamentos = Lists.newArrayList();
	
	// Each money field starts at ZERO, so sums and compareTo calls on a new coupon do not meet
	// null; isDescontoAcrescimoSubtotal relies on this for the two subtotal fields.
	@Column(precision = 15, scale = 2)
	private BigDecimal valorIcms = BigDecimal.ZERO;
	
	@Column(precision = 15, scale = 2)
	private BigDecimal valorTotalProdutos = BigDecimal.ZERO;
	
	@Column(precision = 15, scale = 2)
	private BigDecimal valorDesconto = BigDecimal.ZERO;
	
	@Column(precision = 15, scale = 2)
	private BigDecimal valorPis = BigDecimal.ZERO;
	
	@Column(precision = 15, scale = 2)
	private BigDecimal valorCofins = BigDecimal.ZERO;
	
	@Column(precision = 15, scale = 2)
	private BigDecimal valorPisSt = BigDecimal.ZERO;
	
	@Column(precision = 15, scale = 2)
	private BigDecimal valorCofinsSt = BigDecimal.ZERO;
	
	// Precision 10 with scale 2 allows values up to 99,999,999.99, a smaller range than the
	// precision-15 fields.
	@Column(precision = 10, scale = 2)
	private BigDecimal valorOutrasDespesas = BigDecimal.ZERO;                                   
	
	// atualizarValorTotal overwrites this field, and getValorTotalDocumento exposes it.
	@Column(precision = 10, scale = 2)
	private BigDecimal valorTotalCupom = BigDecimal.ZERO;
	
	@Column(precision = 15, scale = 2)
	private BigDecimal valorDescontoSubtotal = BigDecimal.ZERO;
	
	@Column(precision = 15, scale = 2)
	private BigDecimal valorAcrescimoSubtotal = BigDecimal.ZERO;
	
	@Column(precision = 15, scale = 2)
	private BigDecimal valorTotalTributacao = BigDecimal.ZERO; 
	
	@Column(precision = 15, scale = 2)
	private BigDecimal valorTroco =  BigDecimal.ZERO;
	
	// Free text is stored as a large object, so its length is not capped by a column size.
	@Column
	@Lob
	private String informacoesComplementares;
	
	@Column
	@Lob
	private String informacoesFisco;
	
	// The return code is limited to 6 characters, like the SAT return code below.
	@Column(length = 6)
	private String codigoRetorno; 
	
	// isCancelado compares this field to a fixed code.
	@Column(length = 6)
	private String codigoRetornoSat;
	
	// The return specifier is limited to 4 characters.
	@Column(length = 4)
	private String codigoEspecificadorRetorno;
	
	@Column
	@Lob
	private String mensagemRetorno;
	
	@Column
	@Lob
	private String mensagemRetornoSat;
	
	// getXmlProcCFe returns this same content under another name.
	@Column
	@Lob
	private String conteudoXml;
	
	@Column
	@Lob
	private String assinaturaQrCode;
	
	@Column
	@Lob
	private String assinaturaCancelamentoQrCode;
	
	@ManyToOne
	private Funcionario vendedor;
	
	// A company is required at both the JPA and column level, so a coupon cannot be inserted
	// without one.
	@ManyToOne(optional=false)
	@JoinColumn(nullable = false)
	private Empresa empresa;
	
	// Cascade ALL includes remove, so deleting the coupon also deletes the linked consignment
	// return, and saving the coupon saves that record too.
	@ManyToOne(cascade = CascadeType.ALL)
	private ConsignacaoDevolucao consignacaoDevolucao;

	@ManyToOne
	private TabelaPreco tabelaPreco;

	// The embedded log's columns are stored in the coupon's own table.
	@Embedded
	private Log log = new Log();

	// This field is a transient cache for isSalvo and is never stored; null means the lookup has
	// not run yet on this instance.
	@Transient
	private Boolean salvo;

	// The column defaults to false in the schema, matching the field's initial value.
	@Column(columnDefinition="boolean default false")
	private boolean contabil = false;
	
	@ManyToOne
	private Delivery delivery;
	
	// The list is mapped from the cupomFiscalSAT side and has no initializer, so a new coupon
	// returns null here until a list is set.
	@OneToMany(mappedBy = "cupomFiscalSAT", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private List<VendasOrigem> origemVenda;
	
	@ManyToOne
	private ContaGourmet contaGourmet;
	
	private Caixa caixaAberto;
	
	@ManyToOne
	private GrupoDespesaReceita grupo;
	
	// The flag is transient, so it resets to false on every load and only lives while this object
	// is in use.
	@Transient
	private boolean descontoAutorizado = false;
	
	// The SAT layout version is stored by enum name, and the column default matches the field's
	// default, VERSAO_007.
	@Column(name="versao_sat", columnDefinition="VARCHAR default 'VERSAO_007'")
	@Enumerated(EnumType.STRING)
	private VersaoSATEnum versaoSat = VersaoSATEnum.VERSAO_007;
	
	// The customer address is saved together with the coupon; removing the coupon leaves it in place.
	@ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
	private Endereco enderecoCliente;
	
	// atualizarValorTotal overwrites this value from the delivery each time it runs, so values set
	// directly do not survive that call.
	@Column(precision = 14, scale = 2)
	private BigDecimal adicionais = BigDecimal.ZERO;
	
	// The column definition fixes a Numeric(5,2) column with default 0.00, which allows rates up
	// to 999.99.
	@Column(scale=5, precision=2, columnDefinition="Numeric(5,2) default 0.00")
	private BigDecimal taxaServico = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal valorFrete = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal valorTotalJuros = BigDecimal.ZERO;
	
	// The field has no initializer, so a new coupon holds null here until set, whatever the column
	// default is.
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
	
	public void setId(final Long id) {
		this.id = id;
	}
	
	public Long getNumero() {
		return numero;
	}
	
	public void setNumero(final Long numero) {
		this.numero = numero;
	}
	
	@Override
	public String getModelo() {
		return modelo;
	}
	
	public void setModelo(final String modelo) {
		this.modelo = modelo;
	}
	
	public String getNumeroSerieSAT() {
		return numeroSerieSAT;
	}
	
	public void setNumeroSerieSAT(final String numeroSerieSAT) {
		this.numeroSerieSAT = numeroSerieSAT;
	}
	
	@Override
	public Date getDataEmissao() {
		return dataEmissao;
	}
	
	public void setDataEmissao(final Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}
	
	public Date getDataCancelamento() {
		return dataCancelamento;
	} 
	
	public void setDataCancelamento(final Date dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
	}
	
	public AmbienteCupomFiscalEnum getAmbiente() {
		return ambiente;
	}
	
	public void setAmbiente(final AmbienteCupomFiscalEnum ambiente) {
		this.ambiente = ambiente;
	}
	
	public Integer getNumeroCaixa() {
		return numeroCaixa;
	}
	
	public void setNumeroCaixa(final Integer numeroCaixa) {
		this.numeroCaixa = numeroCaixa;
	}
	
	public String getChaveAcesso() {
		return chaveAcesso;
	}
	
	public void setChaveAcesso(final String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}
	
	public String getIdEnvioApiDominio() {
		return idEnvioApiDominio;
	}

	public void setIdEnvioApiDominio(final String idEnvioApiDominio) {
		this.idEnvioApiDominio = idEnvioApiDominio;
	}
	
	public String getChaveAcessoCancelamento() {
		return chaveAcessoCancelamento;
	}
	
	public void setChaveAcessoCancelamento(final String chaveAcessoCancelamento) {
		this.chaveAcessoCancelamento = chaveAcessoCancelamento;
	}
	
	@Override
	public ClienteFornecedor getEmitente() {
		return emitente;
	}
	
	public void setEmitente(final ClienteFornecedor emit) {
		this.emitente = emit;
	}

	@Override
	public ClienteFornecedor getDestinatario() {
		return destinatario;
	}
	
	@Override
	public void setDestinatario(final ClienteFornecedor destinatario) {
		this.destinatario = destinatario;
	}
	
	
	public String getNomeDestinatario() {
		return nomeDestinatario;
	}

	public void setNomeDestinatario(final String nomeDestinatario) {
		this.nomeDestinatario = nomeDestinatario;
	}

	public String getCpfDestinatario() {
		return cpfDestinatario;
	}

	public void setCpfDestinatario(final String cpfDestinatario) {
		this.cpfDestinatario = cpfDestinatario;
	}

	public List<ItemCupomFiscal> getItensCupomFiscal() {
		return itensCupomFiscal;
	}

	public void setItensCupomFiscal(final List<ItemCupomFiscal> itensCupomFiscal) {
		this.itensCupomFiscal = itensCupomFiscal;
	}
	
	public List<FormaPagamentoCupomFiscal> getFormasPagamentos() {
		return formasPagamentos;
	}
	
	public void setFormasPagamentos(final List<FormaPagamentoCupomFiscal> formasPagamentos) {
		this.formasPagamentos = formasPagamentos;
	}
	
	public BigDecimal getValorIcms() {
		return valorIcms;
	}
	
	public void setValorIcms(final BigDecimal valorIcms) {
		this.valorIcms = valorIcms;
	}
	
	public BigDecimal getValorTotalProdutos() {
		return valorTotalProdutos;
	}

	public void setValorTotalProdutos(final BigDecimal valorTotalProdutos) {
		this.valorTotalProdutos = valorTotalProdutos;
	}
	
	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}
	
	public void setValorDesconto(final BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}
	
	public BigDecimal getValorPis() {
		return valorPis;
	}
	
	public void setValorPis(final BigDecimal valorPis) {
		this.valorPis = valorPis;
	}
	
	public BigDecimal getValorCofins() {
		return valorCofins;
	}
	
	public void setValorCofins(final BigDecimal valorCofins) {
		this.valorCofins = valorCofins;
	}
	
	public BigDecimal getValorPisSt() {
		return valorPisSt;
	}

	public void setValorPisSt(final BigDecimal valorPisSt) {
		this.valorPisSt = valorPisSt;
	}

	public BigDecimal getValorCofinsSt() {
		return valorCofinsSt;
	}

	public void setValorCofinsSt(final BigDecimal valorCofinsSt) {
		this.valorCofinsSt = valorCofinsSt;
	}

	public BigDecimal getValorOutrasDespesas() {
		return valorOutrasDespesas;
	}
	
	public void setValorOutrasDespesas(final BigDecimal valorOutrasDespesas) {
		this.valorOutrasDespesas = valorOutrasDespesas;
	}
	
	public BigDecimal getValorTotalCupom() {
		return valorTotalCupom;
	}
	
	public void setValorTotalCupom(final BigDecimal valorTotalCupom) {
		this.valorTotalCupom = valorTotalCupom;
	}
	
	public BigDecimal getValorDescontoSubtotal() {
		return this.valorDescontoSubtotal;
	}
	
	public void setValorDescontoSubtotal(final BigDecimal valorDescontoSubtotal) {
		this.valorDescontoSubtotal = valorDescontoSubtotal;
	}
	
	public BigDecimal getValorAcrescimoSubtotal() {
		return this.valorAcrescimoSubtotal;
	}
	
	public void setValorAcrescimoSubtotal(final BigDecimal valorAcrescimoSubtotal) {
		this.valorAcrescimoSubtotal = valorAcrescimoSubtotal;
	}

	public BigDecimal getValorTotalTributacao() {
		return valorTotalTributacao;
	}

	public void setValorTotalTributacao(final BigDecimal valorTotalTributacao) {
		this.valorTotalTributacao = valorTotalTributacao;
	}
	
	@Override
	public BigDecimal getValorTroco() {
		return valorTroco;
	}
	
	@Override
	public void setValorTroco(final BigDecimal valorTroco) {
		this.valorTroco = valorTroco;
	}
	
	public String getInformacoesComplementares() {
		return informacoesComplementares;
	}
	
	public void setInformacoesComplementares(final String informacoesComplementares) {
		this.informacoesComplementares = informacoesComplementares;
	}
	
	public String getInformacoesFisco() {
		return informacoesFisco;
	}
	
	public void setInformacoesFisco(final String informacoesFisco) {
		this.informacoesFisco = informacoesFisco;
	}
	
	public String getCodigoRetorno() {
		return codigoRetorno;
	}

	public void setCodigoRetorno(final String codigoRetorno) {
		this.codigoRetorno = codigoRetorno;
	}

	public String getCodigoEspecificadorRetorno() {
		return codigoEspecificadorRetorno;
	}

	public void setCodigoEspecificadorRetorno(final String codigoEspecificadorRetorno) {
		this.codigoEspecificadorRetorno = codigoEspecificadorRetorno;
	}

	public ConsignacaoDevolucao getConsignacaoDevolucao() {
		return consignacaoDevolucao;
	}

	public void setConsignacaoDevolucao(final ConsignacaoDevolucao consignacaoDevolucao) {
		this.consignacaoDevolucao = consignacaoDevolucao;
	}

	public String getCodigoRetornoSat() {
		return codigoRetornoSat;
	}

	public void setCodigoRetornoSat(final String codigoRetornoSat) {
		this.codigoRetornoSat = codigoRetornoSat;
	}

	public String getMensagemRetorno() {
		return mensagemRetorno;
	}
	
	public void setMensagemRetorno(final String mensagemRetorno) {
		this.mensagemRetorno = mensagemRetorno;
	}
	
	public String getMensagemRetornoSat() {
		return mensagemRetornoSat;
	}

	public void setMensagemRetornoSat(final String mensagemRetornoSat) {
		this.mensagemRetornoSat = mensagemRetornoSat;
	}

	public String getConteudoXml() {
		return conteudoXml;
	}

	public void setConteudoXml(final String conteudoXml) {
		this.conteudoXml = conteudoXml;
	}
	
	public String getAssinaturaQrCode() {
		return assinaturaQrCode;
	}
	
	public void setAssinaturaQrCode(final String assinaturaQrCode) {
		this.assinaturaQrCode = assinaturaQrCode;
	}
	
	public String getAssinaturaCancelamentoQrCode() {
		return assinaturaCancelamentoQrCode;
	}

	public void setAssinaturaCancelamentoQrCode(final String assinaturaCancelamentoQrCode) {
		this.assinaturaCancelamentoQrCode = assinaturaCancelamentoQrCode;
	}
	
	public Empresa getEmpresa() {
		return empresa;
	}
	
	public void setEmpresa(final Empresa empresa) {
		this.empresa = empresa;
	}
	
	public TabelaPreco getTabelaPreco() {
		return tabelaPreco;
	}
	
	public void setTabelaPreco(final TabelaPreco tabelaPreco) {
		this.tabelaPreco = tabelaPreco;
	}
	
	public Funcionario getVendedor() {
		return vendedor;
	}
	
	public void setVendedor(final Funcionario vendedor) {
		this.vendedor = vendedor;
	}
	
	public Log getLog() {
		return log;
	}
	
	public void setLog(final Log log) {
		this.log = log;
	}

	public boolean isContabil() {
		return contabil;
	}
	
	public void setContabil(final boolean contabil) {
		this.contabil = contabil;
	}
	
	@Override
	public List<VendasOrigem> getOrigemVenda() {
		return origemVenda;
	}
	
	public void setOrigemVenda(final List<VendasOrigem> origemVenda) {
		this.origemVenda = origemVenda;
	}

	public BigDecimal getAdicionais() {
		return adicionais;
	}
	
	public void setAdicionais(final BigDecimal adicionais) {
		this.adicionais = adicionais;
	}
	
	public BigDecimal getTaxaServico() {
		return taxaServico;
	}
	
	public void setTaxaServico(final BigDecimal taxaServico) {
		this.taxaServico = taxaServico;
	}
	
	public BigDecimal getValorFrete() {
		return valorFrete;
	}

	public void setValorFrete(final BigDecimal valorFrete) {
		this.valorFrete = valorFrete;
	}
	
	public BigDecimal getValorTotalJuros() {
		return valorTotalJuros;
	}
	
	public void setValorTotalJuros(final BigDecimal valorTotalJuros) {
		this.valorTotalJuros = valorTotalJuros;
	}
	
	// Removes the first stored item that matches the argument on description, equals, unit value,
	// quantity and discount. Every compared getter must return non-null for the stored items,
	// since equals is called on them. BigDecimal.equals also compares scale, so a quantity of 1.0
	// does not match 1.00.
	public void removerItem(final ItemCupomFiscal item) {
		// The flag stops a second removal, so if two identical lines are present, only one is
		// removed.
		boolean isItemJaRemovido = false;

		// A null list means there is nothing to remove, so the call does nothing.
		if (itensCupomFiscal == null) {
			return;
		}

		for (int i = 0; i < itensCupomFiscal.size(); i++) {
			if (itensCupomFiscal.get(i).getDescricaoProduto().equals(item.getDescricaoProduto())
					&& itensCupomFiscal.get(i).equals(item)
					&& itensCupomFiscal.get(i).getValorUnitario().equals(item.getValorUnitario())
					&& itensCupomFiscal.get(i).getQuantidade().equals(item.getQuantidade())
					&& itensCupomFiscal.get(i).getValorDesconto().equals(item.getValorDesconto()) && !isItemJaRemovido) {
				itensCupomFiscal.remove(i);
				isItemJaRemovido = true;
			}
		}
	}

	// The coupon total is the items' values (quantity x unit price - discount + other charges)
	// plus the delivery additionals. Items of 20.00 and 9.50 with delivery additionals of 5.00
	// give 34.50.
	public void atualizarValorTotal() {
		// With no items, the sum stays zero and the total ends up equal to the additionals alone.
		BigDecimal valorTotal = BigDecimal.ZERO;
		for (ItemCupomFiscal item : getItensCupomFiscal()) {
			valorTotal = valorTotal.add(item.getValorTotalCalculado());
		}
		
		// The additionals are reread from the delivery on every call, and reset to zero when there
		// is no delivery, so an amount from a delivery that was unlinked does not linger in the
		// total.
		if(getDelivery() != null) {
			setAdicionais(getDelivery().getAdicionais());
		} else {
			setAdicionais(BigDecimal.ZERO);
		}
		valorTotal = valorTotal.add(getAdicionais());
		
		// Only the item values and the additionals enter this sum; the subtotal discount and
		// increase, freight and interest fields are not read here.
		setValorTotalCupom(valorTotal);
	}

	// The list is recreated if a setter left it null, so adding always succeeds; the item still
	// needs its own coupon link for the mappedBy relation to be saved.
	public void adicionarItem(final ItemCupomFiscal item) {
		if (itensCupomFiscal == null) {
			itensCupomFiscal = Lists.newArrayList();
		}

		itensCupomFiscal.add(item);
	}

	// The entry is removed by the payment class's equals, and only the first equal element goes;
	// orphan removal then deletes it on save.
	public void removerPagamento(final FormaPagamentoCupomFiscal pgto) {
		if (formasPagamentos == null) {
			return;
		}

		formasPagamentos.remove(pgto);
	}

	public void adicionarPagamento(final FormaPagamentoCupomFiscal pgto) {
		if (formasPagamentos == null) {
			formasPagamentos = Lists.newArrayList();
		}

		formasPagamentos.add(pgto);
	}

	// Returns true when either the subtotal discount or the subtotal increase is above zero. A
	// discount of 0 with an increase of 2.00 gives true, and zero or negative in both gives false.
	// Both fields must be non-null.
	public boolean isDescontoAcrescimoSubtotal() {
		if ((valorDescontoSubtotal.compareTo(BigDecimal.ZERO) <= 0) && (valorAcrescimoSubtotal.compareTo(BigDecimal.ZERO) <= 0)) {
			return false;
		}
		return true;
	}

	// Reads the AC signature from the SAT settings held by EmpresaHelper. A
	// CupomFiscalSATException is logged and turned into an empty string, while any other exception
	// reaches the caller.
	public String getAssinatura() {
		try {
			return EmpresaHelper.getSATFiscal().getAssinaturaAc();
		} catch (final CupomFiscalSATException e) {
			Logger.getLogger(this.getClass()).error("Ocorreu um erro ao buscar a assinatura do AC nos parâmetros ", e);
		}
		return "";
	}

	// When the id is null, this returns false without caching, so the first call after the insert
	// assigns an id still runs the lookup. Otherwise the service is asked once and its answer is
	// cached for the life of this instance, so a deletion made later is not reflected.
	public boolean isSalvo() {
		if (salvo == null) {
			if (id == null) {
				return false;
			}
			final CupomFiscal cupom = new CupomFiscalService().findCupomFiscal(this.id);
			salvo = cupom != null;
		}

		return salvo;
	}

	// This returns the same stored XML as getConteudoXml.
	public String getXmlProcCFe() {
		return conteudoXml;
	}

	public Delivery getDelivery() {
		return delivery;
	}

	public void setDelivery(final Delivery delivery) {
		this.delivery = delivery;
	}
	
	@Override
	public boolean isDescontoAutorizado() {
		return this.descontoAutorizado;
	}
	
	@Override
	public void setDescontoAutorizado(final boolean descontoAutorizado) {
		this.descontoAutorizado = descontoAutorizado;
	}
	
	// The hash uses only the id, so it changes when the coupon is first persisted; a coupon placed
	// in a hash-based collection before saving may not be found there afterwards.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	// Two coupons are equal only when they have the same class and the same id. Two unsaved
	// coupons, both with a null id, therefore compare equal.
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
		
		final CupomFiscal other = (CupomFiscal) obj;
	
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}
	
	// Delegates to PersistenceCloner and casts its result; what that copy carries over is decided
	// by that class.
	public CupomFiscal generateCopy() {
		return (CupomFiscal)new PersistenceCloner(this).generateCopyToPersist();
	}
	
	// The document total is the stored coupon total, so it is current only after
	// atualizarValorTotal has run.
	@Override
	public BigDecimal getValorTotalDocumento() {
		return this.valorTotalCupom;
	}

	// The IDocFiscal employee is the seller field, and both setFuncionario and setVendedor write
	// to it.
	@Override
	public Funcionario getFuncionario() {
		return this.vendedor;
	}
	
	@Override
	public void setFuncionario(final Funcionario funcionario) {
		this.vendedor = funcionario;
	}
	
	public ContaGourmet getContaGourmet() {
		return this.contaGourmet;
	}
	
	public void setContaGourmet(final ContaGourmet contaGourmet) {
		this.contaGourmet = contaGourmet;
	}
	
	@Override
	public Caixa getCaixaAberto() {
		return this.caixaAberto;
	}
	
	@Override
	public void setCaixaAberto(final Caixa caixaAberto) {
		this.caixaAberto = caixaAberto;
	}

	@Override
	public GrupoDespesaReceita getGrupo() {
		return grupo;
	}
	
	@Override
	public void setGrupo(final GrupoDespesaReceita grupo) {
		this.grupo = grupo;
	}
	
	// The IDocFiscal payment accessor returns the same live list as getFormasPagamentos, not a
	// separate list.
	@Override
	public List<? extends IFormaPagamento> getFormasPagamento() {
		return this.getFormasPagamentos();
	}

	// The coupon counts as cancelled only when the SAT return code equals "07000" exactly; a null
	// code gives false.
	public boolean isCancelado() {
		if(this.getCodigoRetornoSat() != null && this.getCodigoRetornoSat().equals("07000"))
			return true;
		return false;
	}

	// This type has no series, so the method always returns null.
	public Integer getSerie() {
		return null;
	}
	
	// Maps the environment's code through AmbienteEnum.findAmbienteByCodigo; a null ambiente
	// throws NullPointerException here.
	public AmbienteEnum getTipoAmbiente() {
		return AmbienteEnum.findAmbienteByCodigo(this.ambiente.getCodigo());
	}
	
	public VersaoSATEnum getVersaoSat() {
		return this.versaoSat;
	}

	public void setVersaoSat(final VersaoSATEnum versaoSat) {
		this.versaoSat = versaoSat;
	}
	
	public Endereco getEnderecoCliente() {
		return enderecoCliente;
	}

	public void setEnderecoCliente(Endereco enderecoCliente) {
		this.enderecoCliente = enderecoCliente;
	}

	// The method always returns null rather than an empty list, so callers must check for null
	// before iterating.
	@Override
	public List<String> getCnpjAutoXML() {
		return null;
	}
	

}
