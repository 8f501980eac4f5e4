/*
 * Persists a product of the point-of-sale system as a JPA entity. It holds the product's codes
 * (internal, manufacturer, EAN, NCM, CEST), prices, cost breakdown, stock figures and fiscal
 * flags, and its links to company, department, brand, suppliers, price tables, print groups,
 * add-ons, kit and grid. Most members are plain accessors. A few derive values: the code printed
 * on fiscal documents, display strings joining code, description and EAN, the available quantity
 * and the grid total. The reserved quantity is fetched through ProdutoService the first time it is
 * read while null, and is then kept in its field. Child lists mapped by the child's own produto
 * field are saved through cascades, so each child must point back to this product before a save.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.aplicacao.annotations.CodigoEan;
import br.com.velvonor.ecf.aplicacao.cache.AggressiveCache;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.Tara.Tara;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusItemContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.OrdenacaoColunasEnum;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricional;
import br.com.velvonor.ecf.dominio.modelo.itemGrupoImpressao.ItemGrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.GradeProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoColuna;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoLinha;
import br.com.velvonor.ecf.dominio.modelo.produto.integracaoGtech.ProdutoIntegracaoGtech;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.Pizza;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.ProdutoCustomizer;
import br.com.velvonor.ecf.telas.dialogs.ExportacaoProdutoBalancaDialog;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.OrigemMercadoriaEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IProdutoDocumentoFiscal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.ibm.icu.text.NumberFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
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
import javax.persistence.OrderBy;
import javax.persistence.Temporal;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.persistence.annotations.Customizer;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Identity for equals and hashCode is the pair of internal code and generated id, not the whole
 * field set. The mapping is adjusted by ProdutoCustomizer. The class also serves as an
 * IProdutoDocumentoFiscal, whose getCombustivel is overridden below.
 */
@Entity
@Indexes({
		// idx_prod_unicidade is the only unique index: the same internal code may repeat across
		// companies but not within one company. The other three indexes only speed lookups by
		// internal code, commercial EAN and the active flag.
		@Index(name = "idx_produto", columnNames = { "codigoInterno" }),
		@Index(name = "idx_produto_ean_com", columnNames = { "eanComercial" }),
		@Index(name = "idx_produto_ativo", columnNames = { "ativo" }),
		@Index(name = "idx_prod_unicidade", columnNames = { "codigointerno", "empresa_id" }, unique = true) })
@Customizer(ProdutoCustomizer.class)
@AggressiveCache
public class Produto implements Serializable, IProdutoDocumentoFiscal {

	private static final long serialVersionUID = -4801725521366642420L;

	@JsonProperty
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// Required, at most 60 characters, and unique per company through idx_prod_unicidade. It feeds
	// equals, hashCode and the display strings, and getCodigoProduto returns it when the
	// manufacturer code is not chosen.
	@JsonProperty
	@Column(nullable = false, length = 60)
	@NotEmpty(message = "É obrigatório informar um código interno")
	@Length(max = 60, message = "O código interno não pode ultrapassar 60 digitos")
	private String codigoInterno;

	@Column(length = 60)
	@Length(max = 60, message = "O código da fabricante não pode ultrapassar 60 digitos")
	private String codigoFabricante;

	// When true, getCodigoProduto returns codigoFabricante instead of codigoInterno, even if
	// codigoFabricante is null or empty.
	@Column(columnDefinition="boolean default false")
	private boolean usarCodFabricante = false;

	@Column(length = 30)
	@CodigoEan(message = "Código EAN tributado informado é inválido: deve conter 8, 12, 13 ou 14 caracteres")
	private String eanTributado;

	@Column(length = 13)
	private String codigoProdutoAnvisa;

	@Column(length = 255)
	@Length(max = 255, message = "O motivo deve conter no máximo 255 caracteres")
	private String motivoInsencaoAnvisa;

	@Column(columnDefinition="boolean default false")
	private boolean produtoIsentoAnvisa;

	// Unlike eanTributado, this field carries no format annotation. getCodigoEanComercial passes
	// it on only when eanValido is also set.
	@Column(length = 30)
	private String eanComercial;

	// A stored flag that is not computed anywhere in this class. It decides whether
	// getCodigoEanComercial returns the EAN or the SEM GTIN text.
	@Column(columnDefinition="boolean default false")
	private boolean eanValido;

	@JsonProperty
	@Column(nullable = false, length = 120)
	@Length(max = 120, message = "A descrição deve conter no máximo 120 caracteres")
	@NotEmpty(message = "É obrigatório adicionar uma descrição ao produto")
	private String descricao;

	// Stored as typed, line breaks included; getInfAdicional flattens them only when the value is
	// read.
	@Column(length = 500)
	@Length(max = 500, message = "A informação adicional do produto não pode ultrapassar 500 caracteres")
	private String infAdicional;

	@Column(length = 20)
	@Length(max = 20, message = "O numero do lote não pode ultrapassar 20 caracteres")
	private String numeroLote;

	@Column(precision = 13, scale = 3)
	private BigDecimal quantidadeLote;

	@Temporal(javax.persistence.TemporalType.DATE)
	private Date dataFabricacaoProdutoMedicamento;

	@Temporal(javax.persistence.TemporalType.DATE)
	private Date dataValidadeProdutoMedicamento;

	@Column(length = 20)
	@Length(max = 20, message = "O codigo de agregacao não pode ultrapassar 20 caracteres")
	private String codigoAgregacao;

	@Column(length = 60)
	@Length(max = 60, message = "A localização do produto não pode ultrapassar 60 caracteres")
	private String localizacao;

	@Column
	private String ncm;

	@Column
	private String numeroExcecao;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorUnitarioTributado;
	
	@Column(precision = 13, scale = 2)
	private BigDecimal precoMaximoConsumidor;
	
	// Required sale price with ten decimal places. getCodDescricaoNcm formats it as currency.
	@JsonProperty
	@Column(precision = 21, scale = 10, nullable = false)
	@NotNull(message = "O produto deve ter um valor de venda")
	private BigDecimal valorUnitarioComercial;

	@Column(precision = 21, scale = 10)
	private BigDecimal valorAPrazo;

	@Column(precision = 10, scale = 4)
	private BigDecimal pesoBruto;

	@Column(precision = 10, scale = 4)
	private BigDecimal pesoLiquido;

	@Column
	private String unidadeTributado;

	@Column
	@Length(max = 6, message = "A unidade não pode exceder 6 caracteres")
	private String unidadeComercial;

	// When set, its sigla overrides the unidadeComercial text in getUnidadeComercial.
	@ManyToOne
	@NotNull(message = "O produto deve ter uma unidade de medida")
	private UnidadeMedida unidadeMedidaComercial;

	// getQuantidadeDisponivel subtracts the reserved quantity from this value. getCodDescricaoNcm
	// shows it after QTDE.
	@Column(precision = 12, scale = 4, nullable = false)
	@NotNull(message = "Preencha uma quantidade total")
	@JsonProperty
	private BigDecimal quantidadeMinima;

	@Column(precision = 10, scale = 4)
	private BigDecimal quantidadeTributacao;

	@Column(name = "usar_csts_ncms")
	private boolean usarCstsNcms = true;

	// A Boolean wrapper, unlike the primitive flags around it, so its getter can return null if
	// null is set.
	@Column(columnDefinition = "Boolean default false")
	private Boolean producaoPropriaSujeitaIpi = false;

	@Column
	private boolean ativo = true;

	@Column
	private boolean derivadoPetroleo = false;

	@Column(columnDefinition = "Boolean default false")
	private boolean produtoNaoComercial = false;

	@Column(columnDefinition = "Boolean default false")
	private boolean utilizarPrecificacao = false;

	@Column(columnDefinition = "Boolean default false")
	private boolean utilizarMarkup = false;

	@Column(columnDefinition = "Boolean default false")
	private boolean produtoMedicamento = false;

	// Created eagerly, so a freshly built instance returns a non-null value from getCombustivel.
	@Embedded
	private Combustivel combustivel = new Combustivel();

	// The initializer runs on every construction, so a new product starts tied to the company
	// EmpresaHelper reports as logged in. For a loaded row, JPA then writes the stored company
	// over it.
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	@Embedded
	private Log log = new Log();

	@ManyToOne
	@JsonProperty
	private Departamento departamento;

	@ManyToOne
	private Subdepartamento subdepartamento;

	@ManyToOne
	private Marca marca;

	@Column(length = 3)
	private Integer diaValidadeProduto;

	// Transient and never written to the database, so the value is lost when the product is
	// reloaded.
	@Transient
	private ExportacaoProdutoBalancaDialog.ImportarValidadeProdutoBalancaEnum mostrarValidadeProduto;

	@Column(length = 15)
	@Length(max = 15, message = "Código fornecedor informado excede o limite de 15 caracteres")
	private String codigoFornecedor;

	// Stored by constant name, so renaming an OrigemMercadoriaEnum constant leaves existing rows
	// unreadable; a new product starts as NACIONAL.
	@Enumerated(EnumType.STRING)
	private OrigemMercadoriaEnum origemMercadoria = OrigemMercadoriaEnum.NACIONAL;

	@Column(precision = 21, scale = 10)
	private BigDecimal valorCompra;

	@Column(precision = 14, scale = 2)
	private BigDecimal valorSugerido;

	@Column(precision = 14, scale = 2)
	private BigDecimal percentualLucro;

	@Column(precision = 14, scale = 4)
	private BigDecimal markup;

	@Column(precision = 21, scale = 10)
	private BigDecimal valorMinimo = BigDecimal.ZERO;

	@Column(precision = 14, scale = 2)
	private BigDecimal descontoMaximo;

	@Column(precision = 10, scale = 4)
	private BigDecimal estoqueMinimo;

	// Has no initializer, so it stays null until addFornecedor or adicionarFornecedor creates it.
	// ProdutoFornecedor.produto owns the link, and orphanRemoval deletes a supplier row once it
	// leaves this list.
	@OneToMany(mappedBy = "produto", orphanRemoval = true, fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	private List<ProdutoFornecedor> fornecedores;

	// Lazy basic fetch lets the JPA provider keep the image bytes out of ordinary loads where it
	// supports that. The column is declared as BYTEA.
	@Basic(fetch = FetchType.LAZY)
	@Column(columnDefinition = "BYTEA")
	@Lob
	private byte[] imagemProduto;

	// Stored by constant name, with the same default in Java and in the column definition.
	@Column(columnDefinition = "varchar default 'CODIGO_CRESCENTE'")
	@Enumerated(EnumType.STRING)
	private OrdenacaoColunasEnum ordenarAdicionais = OrdenacaoColunasEnum.CODIGO_CRESCENTE;

	// Must be exactly seven characters when present; a null value passes @Length.
	@Column
	@Length(max = 7, min = 7, message = "O CEST deve possuir 7 caracteres")
	private String cest;

	@Column
	private boolean utilizaBalanca = false;

	@Column
	private boolean exportaBalanca = false;

	@Column(precision = 35, scale = 25)
	private BigDecimal fatorConversao;

	@Column(precision = 10, scale = 2)
	private BigDecimal margemLucroFixa;

	@Column(precision = 6, scale = 2)
	private BigDecimal margemComissao;

	@OneToMany(mappedBy = "produto", orphanRemoval = true, fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	private List<FatorConversaoFornecedor> listaFatoresConversao = Lists.newArrayList();

	@Column(columnDefinition = "Boolean default false")
	private boolean tributacaoDiferenciada = false;

	@ManyToOne
	private TipoItem tipoItem;

	@ManyToOne(cascade = CascadeType.ALL)
	private InformacaoNutricional informacaoNutricional;

	@Column(length = 20)
	@br.com.velvonor.ecf.aplicacao.annotations.Number(message = "O CNPJ aceita somente números")
	private String cnpjFabricante;

	@Column
	@Length(max = 10, message = "O Código de Benefício Fiscal deve possuir 8 ou 10 caracteres")
	private String codigoBeneficioFiscal;

	// Transient purchase-price history, filled by callers for display and never persisted.
	@Transient
	private List<HistoricoPrecoCompraProduto> historicoCompra = Lists.newArrayList();

	// Stored by name; new products start as ENTREGUE both in Java and in the column default.
	@Enumerated(EnumType.STRING)
	@Column(columnDefinition = "VARCHAR default 'ENTREGUE'")
	private StatusItemContaGourmetEnum statusGourmet = StatusItemContaGourmetEnum.ENTREGUE;

	@Column
	private Integer tempoMaximoPreparo;

	// Exposed in JSON and loaded in id order. orphanRemoval deletes rows that are removed from the
	// list.
	@JsonProperty
	@OneToMany(mappedBy = "produto", orphanRemoval = true, fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	@OrderBy("id")
	private List<ItemGrupoImpressao> itemGrupoImpressao = Lists.newArrayList();

	// isUtilizarTabelaGrupoImpressao returns the negation of this flag.
	@Column
	private boolean grupoImpressaoDesativado = false;

	// Cascades every operation but has no orphanRemoval. Dropping an entry from the list therefore
	// does not delete its row; it only stops getListaHistoricoByPeriodo from returning it.
	@OneToMany(mappedBy = "produto", cascade = CascadeType.ALL)
	private List<HistoricoDescricaoProduto> listaHistorico = Lists.newArrayList();

	// Transient marker that a caller sets while handling an entry note. It is not saved.
	@Transient
	private boolean origemNotaEntrada = false;

	@Transient
	private List<ControleValidadeProduto> controleValidade = Lists.newArrayList();

	// This side holds the join column, unlike gradeProduto below. isKitProduto reports whether it
	// is set.
	@OneToOne(cascade = CascadeType.ALL)
	private KitProduto kitProduto;

	// Owned by GradeProduto.produto; saving the product saves its grid.
	@OneToOne(mappedBy = "produto", cascade = CascadeType.ALL)
	private GradeProduto gradeProduto;

	// Cascades persist, merge and remove but not refresh or detach. orphanRemoval deletes
	// price-table rows that are removed from the list.
	@OneToMany(mappedBy = "produto", cascade = { CascadeType.PERSIST, CascadeType.MERGE,
			CascadeType.REMOVE }, orphanRemoval = true)
	private List<ProdutoTabelaPreco> produtoTabelasPreco = new ArrayList<>();

	// Transient cost carried along from an entry note; it is lost on reload.
	@Transient
	private BigDecimal valorCustoNotaEntrada;

	// A stored column that also acts as a cache. Null means the value is not yet known, and
	// getQuantidadeReservada then asks ProdutoService and keeps the answer here.
	@Column(precision = 15, scale = 4)
	private BigDecimal quantidadeReservada;

	// Serialized to JSON as adicionalProdutoControle. isTemAdicional reads this list without a
	// null check; adicionarAdicionais recreates it if it was set to null.
	@JsonProperty("adicionalProdutoControle")
	@OneToMany(mappedBy = "produto", orphanRemoval = true, cascade = CascadeType.ALL)
	private List<AdicionalProdutoControle> adicionais = Lists.newArrayList();

	@JoinColumn
	private Tara tara;

	@Column(columnDefinition = "boolean default false")
	private boolean todasEmpresas = false;
	
	@Column(columnDefinition = "boolean default false")
	private boolean componentePizza = false;
	
	@Embedded
	private Pizza pizza = new Pizza();

	// Transient integration data that lives only in this instance.
	@Transient
	private ProdutoIntegracaoGtech prodIntegracao;

	@Transient
	private JsonObject integracaoProVendas;

	@JsonProperty
	@Column(columnDefinition = "boolean default false")
	private boolean obrigatorioInformarAdicional = false;
	
	@Column
	private Date dataDesativacao;
	
	@Temporal(javax.persistence.TemporalType.DATE)
	private Date dataValidade;

	// The cost and pricing figures from here down default to zero both in Java and in the column
	// definition. New instances and rows inserted without these columns therefore start at zero,
	// not null.
	@Column(precision = 21, scale = 10, columnDefinition = "numeric(21,10) default 0.00")
	private BigDecimal custoAquisicao = BigDecimal.ZERO;
	
	@Column(precision = 21, scale = 10, columnDefinition = "numeric(21,10) default 0.00")
	private BigDecimal custoAdicionais = BigDecimal.ZERO;
	
	@Column
	private boolean isCustoPorcentagem = false;
	
	@Column(precision = 21, scale = 10, columnDefinition = "numeric(21,10) default 0.00")
	private BigDecimal custoVariaveisUnitarios = BigDecimal.ZERO;
	
	@Column(precision = 21, scale = 10, columnDefinition = "numeric(21,10) default 0.00")
	private BigDecimal custoIndiretosFabricacao = BigDecimal.ZERO;
	
	@Column(precision = 14, scale = 2, columnDefinition = "numeric(14,2) default 0.00")
	private BigDecimal taxaImpostoVendas = BigDecimal.ZERO;
	
	@Column(precision = 14, scale = 2, columnDefinition = "numeric(14,2) default 0.00")
	private BigDecimal margemLucroDesejado = BigDecimal.ZERO;
	
	@Column(precision = 21, scale = 10, columnDefinition = "numeric(21,10) default 0.00")
	private BigDecimal valorVenda = BigDecimal.ZERO;

	@Column(columnDefinition = "boolean default false", nullable = false)
	private boolean destaque;

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public Date getDataDesativacao() {
		return dataDesativacao;
	}
	
	public void setDataDesativacao(Date dataDesativacao) {
		this.dataDesativacao = dataDesativacao;
	}

	public String getCodigoInterno() {
		return this.codigoInterno;
	}

	public void setCodigoInterno(String codigoInterno) {
		this.codigoInterno = codigoInterno;
	}

	public String getEanTributado() {
		return this.eanTributado;
	}

	public void setEanTributado(String eanTributado) {
		this.eanTributado = eanTributado;
	}

	public String getEanComercial() {
		return this.eanComercial;
	}

	public void setEanComercial(String eanComercial) {
		this.eanComercial = eanComercial;
	}

	public BigDecimal getMargemComissao() {
		return margemComissao;
	}

	public void setMargemComissao(BigDecimal margemComissao) {
		this.margemComissao = margemComissao;
	}

	public String getDescricao() {
		return this.descricao;
	}

	// Every run of tabs, line feeds and carriage returns becomes a single space, so an a, then CR,
	// LF and a tab, then b reads as "a b". Null passes through. The stored field keeps the
	// original breaks.
	public String getInfAdicional() {
		return this.infAdicional != null ? this.infAdicional.replaceAll("[\\t\\n\\r]+", " ") : this.infAdicional;
	}

	public void setInfAdicional(String infAdicional) {
		this.infAdicional = infAdicional;
	}

	public Date getDataValidade() {
		return this.dataValidade;
	}

	public void setDataValidade(Date dataValidade) {
		this.dataValidade = dataValidade;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getNcm() {
		return this.ncm;
	}

	public void setNcm(String ncm) {
		this.ncm = ncm;
	}

	public String getNumeroExcecao() {
		return this.numeroExcecao;
	}

	public void setNumeroExcecao(String numeroExcecao) {
		this.numeroExcecao = numeroExcecao;
	}

	public BigDecimal getValorUnitarioTributado() {
		return this.valorUnitarioTributado;
	}

	public void setValorUnitarioTributado(BigDecimal valorUnitarioTributado) {
		this.valorUnitarioTributado = valorUnitarioTributado;
	}

	public BigDecimal getValorUnitarioComercial() {
		return this.valorUnitarioComercial;
	}

	public void setValorUnitarioComercial(BigDecimal valorUnitarioComercial) {
		this.valorUnitarioComercial = valorUnitarioComercial;
	}

	public BigDecimal getCustoAquisicao() {
		return custoAquisicao;
	}

	public void setCustoAquisicao(BigDecimal custoAquisicao) {
		this.custoAquisicao = custoAquisicao;
	}

	public BigDecimal getCustoVariaveisUnitarios() {
		return custoVariaveisUnitarios;
	}

	public BigDecimal getCustoAdicionais() {
		return custoAdicionais;
	}

	public void setCustoAdicionais(BigDecimal custoAdicionais) {
		this.custoAdicionais = custoAdicionais;
	}

	public boolean isCustoPorcentagem() {
		return isCustoPorcentagem;
	}

	public void setCustoPorcentagem(boolean isCustoPorcentagem) {
		this.isCustoPorcentagem = isCustoPorcentagem;
	}

	public void setCustoVariaveisUnitarios(BigDecimal custoVariaveisUnitarios) {
		this.custoVariaveisUnitarios = custoVariaveisUnitarios;
	}

	public BigDecimal getCustoIndiretosFabricacao() {
		return custoIndiretosFabricacao;
	}

	public void setCustoIndiretosFabricacao(BigDecimal custoIndiretosFabricacao) {
		this.custoIndiretosFabricacao = custoIndiretosFabricacao;
	}

	public BigDecimal getTaxaImpostoVendas() {
		return taxaImpostoVendas;
	}

	public void setTaxaImpostoVendas(BigDecimal taxaImpostoVendas) {
		this.taxaImpostoVendas = taxaImpostoVendas;
	}

	public BigDecimal getMargemLucroDesejado() {
		return margemLucroDesejado;
	}

	public void setMargemLucroDesejado(BigDecimal margemLucroDesejado) {
		this.margemLucroDesejado = margemLucroDesejado;
	}

	public BigDecimal getValorVenda() {
		return valorVenda;
	}

	public void setValorVenda(BigDecimal valorVenda) {
		this.valorVenda = valorVenda;
	}

	public BigDecimal getPesoBruto() {
		return this.pesoBruto;
	}

	public void setPesoBruto(BigDecimal pesoBruto) {
		this.pesoBruto = pesoBruto;
	}

	public BigDecimal getPesoLiquido() {
		return this.pesoLiquido;
	}

	public void setPesoLiquido(BigDecimal pesoLiquido) {
		this.pesoLiquido = pesoLiquido;
	}

	public String getUnidadeTributado() {
		return this.unidadeTributado;
	}

	public void setUnidadeTributado(String unidadeTributado) {
		this.unidadeTributado = unidadeTributado;
	}

	// The linked unit wins: with a UnidadeMedida present its sigla is returned and the
	// unidadeComercial field is ignored. The field is read only when no unit is linked, so
	// setUnidadeComercial has no effect on this getter while a unit is set.
	public String getUnidadeComercial() {
		if (this.getUnidadeMedidaComercial() == null) {
			return this.unidadeComercial;
		}
		return this.getUnidadeMedidaComercial().getSigla();
	}

	public void setUnidadeComercial(String unidadeComercial) {
		this.unidadeComercial = unidadeComercial;
	}

	public BigDecimal getQuantidadeMinima() {
		return this.quantidadeMinima;
	}

	public GradeProduto getGradeProduto() {
		return gradeProduto;
	}

	public void setGradeProduto(GradeProduto gradeProduto) {
		this.gradeProduto = gradeProduto;
	}

	/**
	 * Sum of the quantities of every cell of the product's grid; zero without a grid.
	 */
	public BigDecimal getQuantidadeTotalItensGrade() {
		// Only the grid and its row list are checked for null. Example: a row with columns holding
		// 2 and 3 plus a row holding 4 gives 9.
		BigDecimal total = BigDecimal.ZERO;
		if (gradeProduto == null || gradeProduto.getLinhas() == null) {
			return total;
		}
		for (ItemGradeProdutoLinha linha : gradeProduto.getLinhas()) {
			for (ItemGradeProdutoColuna coluna : linha.getColunas()) {
				total = total.add(coluna.getQuantidade());
			}
		}
		return total;
	}

	public void setQuantidadeMinima(BigDecimal quantidadeMinima) {
		this.quantidadeMinima = quantidadeMinima;
	}

	public String getLocalizacao() {
		return this.localizacao;
	}

	public void setLocalizacao(String localizacao) {
		this.localizacao = localizacao;
	}

	public BigDecimal getQuantidadeTributacao() {
		return this.quantidadeTributacao;
	}

	public void setQuantidadeTributacao(BigDecimal quantidadeTributacao) {
		this.quantidadeTributacao = quantidadeTributacao;
	}

	public boolean isUsarCstsNcms() {
		return this.usarCstsNcms;
	}

	public void setUsarCstsNcms(boolean usarCstsNcms) {
		this.usarCstsNcms = usarCstsNcms;
	}

	public boolean isAtivo() {
		return this.ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public boolean isDerivadoPetroleo() {
		return this.derivadoPetroleo;
	}

	public void setDerivadoPetroleo(boolean derivadoPetroleo) {
		this.derivadoPetroleo = derivadoPetroleo;
	}

	@Override
	public Combustivel getCombustivel() {
		return this.combustivel;
	}

	public void setCombustivel(Combustivel combustivel) {
		this.combustivel = combustivel;
	}

	public Empresa getEmpresa() {
		return this.empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Log getLog() {
		return this.log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public Departamento getDepartamento() {
		return this.departamento;
	}

	public void setDepartamento(Departamento departamento) {
		this.departamento = departamento;
	}

	public Integer getDiaValidadeProduto() {
		return diaValidadeProduto;
	}

	public void setDiaValidadeProduto(Integer diaValidadeProduto) {
		this.diaValidadeProduto = diaValidadeProduto;
	}

	public String getCodigoFornecedor() {
		return this.codigoFornecedor;
	}

	public void setCodigoFornecedor(String codigoFornecedor) {
		this.codigoFornecedor = codigoFornecedor;
	}

	public OrigemMercadoriaEnum getOrigemMercadoria() {
		return origemMercadoria;
	}

	public void setOrigemMercadoria(OrigemMercadoriaEnum origemMercadoria) {
		this.origemMercadoria = origemMercadoria;
	}

	public BigDecimal getValorCompra() {
		return this.valorCompra;
	}

	public void setValorCompra(BigDecimal valorCompra) {
		this.valorCompra = valorCompra;
	}

	public BigDecimal getValorSugerido() {
		return this.valorSugerido;
	}

	public void setValorSugerido(BigDecimal valorSugerido) {
		this.valorSugerido = valorSugerido;
	}

	public BigDecimal getPercentualLucro() {
		return this.percentualLucro;
	}

	// Writes margemLucroFixa as well, so both fields hold the same value after this call.
	public void setPercentualLucro(BigDecimal percentualLucro) {
		this.margemLucroFixa = percentualLucro;
		this.percentualLucro = percentualLucro;
	}

	public BigDecimal getMarkup() {
		return this.markup;
	}

	public void setMarkup(BigDecimal markup) {
		this.markup = markup;
	}

	public Boolean getProducaoPropriaSujeitaIpi() {
		return this.producaoPropriaSujeitaIpi;
	}

	public void setProducaoPropriaSujeitaIpi(Boolean producaoPropriaSujeitaIpi) {
		this.producaoPropriaSujeitaIpi = producaoPropriaSujeitaIpi;
	}

	public BigDecimal getValorMinimo() {
		return this.valorMinimo;
	}

	public void setValorMinimo(BigDecimal valorMinimo) {
		this.valorMinimo = valorMinimo;
	}

	public Marca getMarca() {
		return this.marca;
	}

	public void setMarca(Marca marca) {
		this.marca = marca;
	}

	public BigDecimal getDescontoMaximo() {
		return this.descontoMaximo;
	}

	public void setDescontoMaximo(BigDecimal descontoMaximo) {
		this.descontoMaximo = descontoMaximo;
	}

	public BigDecimal getEstoqueMinimo() {
		return this.estoqueMinimo;
	}

	public void setEstoqueMinimo(BigDecimal estoqueMinimo) {
		this.estoqueMinimo = estoqueMinimo;
	}

	// The result is quantidadeMinima minus the reserved quantity. Example: 10 minus 3 reserved
	// gives 7. Reading it may trigger a ProdutoService lookup through getQuantidadeReservada, and
	// a null quantidadeMinima throws NullPointerException.
	public BigDecimal getQuantidadeDisponivel() {
		return this.quantidadeMinima.subtract(this.getQuantidadeReservada());
	}

	public boolean isProdutoMedicamento() {
		return this.produtoMedicamento;
	}

	public void setProdutoMedicamento(boolean produtoMedicamento) {
		this.produtoMedicamento = produtoMedicamento;
	}

	public List<ProdutoFornecedor> getFornecedores() {
		return this.fornecedores;
	}

	public void setFornecedores(List<ProdutoFornecedor> fornecedores) {
		this.fornecedores = fornecedores;
	}

	public byte[] getImagemProduto() {
		return this.imagemProduto;
	}

	public void setImagemProduto(byte[] imagemProduto) {
		this.imagemProduto = imagemProduto;
	}

	public String getNumeroLote() {
		return this.numeroLote;
	}

	public void setNumeroLote(String numeroLote) {
		this.numeroLote = numeroLote;
	}

	public BigDecimal getQuantidadeLote() {
		return this.quantidadeLote;
	}

	public void setQuantidadeLote(BigDecimal quantidadeLote) {
		this.quantidadeLote = quantidadeLote;
	}

	public Date getDataFabricacaoProdutoMedicamento() {
		return dataFabricacaoProdutoMedicamento;
	}

	public void setDataFabricacaoProdutoMedicamento(Date dataFabricacaoProdutoMedicamento) {
		this.dataFabricacaoProdutoMedicamento = dataFabricacaoProdutoMedicamento;
	}

	public Date getDataValidadeProdutoMedicamento() {
		return dataValidadeProdutoMedicamento;
	}

	public void setDataValidadeProdutoMedicamento(Date dataValidadeProdutoMedicamento) {
		this.dataValidadeProdutoMedicamento = dataValidadeProdutoMedicamento;
	}

	public String getCodigoAgregacao() {
		return this.codigoAgregacao;
	}

	public void setCodigoAgregacao(String codigoAgregacao) {
		this.codigoAgregacao = codigoAgregacao;
	}

	public String getCest() {
		return this.cest;
	}

	public void setCest(String cest) {
		this.cest = cest;
	}

	public Subdepartamento getSubdepartamento() {
		return this.subdepartamento;
	}

	public void setSubdepartamento(Subdepartamento subdepartamento) {
		this.subdepartamento = subdepartamento;
	}

	public ExportacaoProdutoBalancaDialog.ImportarValidadeProdutoBalancaEnum getMostrarValidadeProduto() {
		return this.mostrarValidadeProduto;
	}

	public void setMostrarValidadeProduto(ExportacaoProdutoBalancaDialog.ImportarValidadeProdutoBalancaEnum mostrarValidadeProduto) {
		this.mostrarValidadeProduto = mostrarValidadeProduto;
	}

	public UnidadeMedida getUnidadeMedidaComercial() {
		return this.unidadeMedidaComercial;
	}

	public void setUnidadeMedidaComercial(UnidadeMedida unidadeMedidaComercial) {
		this.unidadeMedidaComercial = unidadeMedidaComercial;
	}

	public boolean isUtilizaBalanca() {
		return utilizaBalanca;
	}

	public void setUtilizaBalanca(boolean utilizaBalanca) {
		this.utilizaBalanca = utilizaBalanca;
	}

	public List<HistoricoPrecoCompraProduto> getHistoricoCompra() {
		return this.historicoCompra;
	}

	public void setHistoricoCompra(List<HistoricoPrecoCompraProduto> historicoCompra) {
		this.historicoCompra = historicoCompra;
	}

	public StatusItemContaGourmetEnum getStatusGourmet() {
		return this.statusGourmet;
	}

	public void setStatusGourmet(StatusItemContaGourmetEnum statusGourmet) {
		this.statusGourmet = statusGourmet;
	}

	public Integer getTempoMaximoPreparo() {
		return this.tempoMaximoPreparo;
	}

	public void setTempoMaximoPreparo(Integer tempoMaximoPreparo) {
		this.tempoMaximoPreparo = tempoMaximoPreparo;
	}

	public String getCnpjFabricante() {
		return this.cnpjFabricante;
	}

	public void setCnpjFabricante(String cnpjFabricante) {
		this.cnpjFabricante = cnpjFabricante;
	}

	public String getCodigoBeneficioFiscal() {
		return this.codigoBeneficioFiscal;
	}

	public void setCodigoBeneficioFiscal(String codigoBeneficioFiscal) {
		this.codigoBeneficioFiscal = codigoBeneficioFiscal;
	}

	public boolean isExportaBalanca() {
		return exportaBalanca;
	}

	public void setExportaBalanca(boolean exportaBalanca) {
		this.exportaBalanca = exportaBalanca;
	}

	public BigDecimal getFatorConversao() {
		return this.fatorConversao;
	}

	// Returns percentualLucro through its getter, not the margemLucroFixa field.
	// setPercentualLucro is the setter whose value this getter shows.
	public BigDecimal getMargemLucroFixa() {
		return this.getPercentualLucro();
	}

	public void setFatorConversao(BigDecimal fatorConversao) {
		this.fatorConversao = fatorConversao;
	}

	public void setMargemLucroFixa(BigDecimal margemLucroFixa) {
		this.margemLucroFixa = margemLucroFixa;
	}

	public boolean isTributacaoDiferenciada() {
		return this.tributacaoDiferenciada;
	}

	public void setTributacaoDiferenciada(boolean tributacaoDiferenciada) {
		this.tributacaoDiferenciada = tributacaoDiferenciada;
	}

	public InformacaoNutricional getInformacaoNutricional() {
		return this.informacaoNutricional;
	}

	public void setInformacaoNutricional(InformacaoNutricional informacaoNutricional) {
		this.informacaoNutricional = informacaoNutricional;
	}

	public List<ItemGrupoImpressao> getItemGrupoImpressao() {
		return this.itemGrupoImpressao;
	}

	public void setItemGrupoImpressao(List<ItemGrupoImpressao> itemGrupoImpressao) {
		this.itemGrupoImpressao = itemGrupoImpressao;
	}

	public boolean isGrupoImpressaoDesativado() {
		return grupoImpressaoDesativado;
	}

	public void setGrupoImpressaoDesativado(boolean grupoImpressaoDesativado) {
		this.grupoImpressaoDesativado = grupoImpressaoDesativado;
	}

	// Derived inverse of grupoImpressaoDesativado, with no field or setter of its own.
	public boolean isUtilizarTabelaGrupoImpressao() {
		return !grupoImpressaoDesativado;
	}

	public boolean isOrigemNotaEntrada() {
		return origemNotaEntrada;
	}

	public void setOrigemNotaEntrada(boolean origemNotaEntrada) {
		this.origemNotaEntrada = origemNotaEntrada;
	}

	// Ignores a null argument after logging an error, and creates the list if it is null. It skips
	// an item the list already contains by equals, so adding the same add-on twice leaves one
	// copy. It does not set the add-on's produto, which owns the relation.
	public void adicionarAdicionais(AdicionalProdutoControle adicionalControle) {
		if (adicionalControle == null) {
			Logger.getLogger(Produto.class).error("Adicional nÃ£o informado. Verifique isso!");
			return;
		}
		if (adicionais == null) {
			Logger.getLogger(Produto.class).debug("Instanciada a lista de adicionais do produto");
			this.adicionais = Lists.newArrayList();
		}
		if (adicionais.contains(adicionalControle)) {
			return;
		}
		this.adicionais.add(adicionalControle);
		Logger.getLogger(Produto.class).info("Inserido na lista de adicionais o adicional do produto informado");
	}

	// A null argument or an empty list only logs and returns. Otherwise List.remove drops the
	// first element equal to the argument, and orphanRemoval deletes that row on the next save.
	// The info log is written even when nothing matched.
	public void removerAdicionais(AdicionalProdutoControle adicionalControle) {
		if (adicionalControle == null) {
			Logger.getLogger(Produto.class).error("Adicional nÃ£o informado. Verifique isso!");
			return;
		}
		if (adicionais == null || adicionais.isEmpty()) {
			Logger.getLogger(Produto.class)
					.warn("A lista de adicionais do produto estÃ¡ vazia. NÃ£o serÃ¡ removido nenhum item!");
			return;
		}
		this.adicionais.remove(adicionalControle);
		Logger.getLogger(Produto.class).info("Removido da lista de adicionais o adicional do produto informado");
	}

	public String getCodigoFabricante() {
		return codigoFabricante;
	}

	public void setCodigoFabricante(String codigoFabricante) {
		this.codigoFabricante = codigoFabricante;
	}

	public boolean isUsarCodFabricante() {
		return usarCodFabricante;
	}

	public void setUsarCodFabricante(boolean usarCodFabricante) {
		this.usarCodFabricante = usarCodFabricante;
	}

	public List<FatorConversaoFornecedor> getListaFatoresConversao() {
		return listaFatoresConversao;
	}

	public void setListaFatoresConversao(List<FatorConversaoFornecedor> listaFatoresConversao) {
		this.listaFatoresConversao = listaFatoresConversao;
	}

	public List<AdicionalProdutoControle> getAdicionais() {
		return adicionais;
	}

	public void setAdicionais(List<AdicionalProdutoControle> adicionais) {
		this.adicionais = adicionais;
	}

	public List<ControleValidadeProduto> getControleValidade() {
		return controleValidade;
	}

	public void setControleValidade(List<ControleValidadeProduto> controleValidade) {
		this.controleValidade = controleValidade;
	}

	public List<ProdutoTabelaPreco> getProdutoTabelasPreco() {
		return produtoTabelasPreco;
	}

	public void setProdutoTabelasPreco(List<ProdutoTabelaPreco> produtoTabelasPreco) {
		this.produtoTabelasPreco = produtoTabelasPreco;
	}

	public BigDecimal getValorAPrazo() {
		return valorAPrazo;
	}

	public void setValorAPrazo(BigDecimal valorAPrazo) {
		this.valorAPrazo = valorAPrazo;
	}

	public BigDecimal getValorCustoNotaEntrada() {
		return this.valorCustoNotaEntrada;
	}

	public TipoItem getTipoItem() {
		return this.tipoItem;
	}

	public void setTipoItem(TipoItem tipoItem) {
		this.tipoItem = tipoItem;
	}

	public void setValorCustoNotaEntrada(BigDecimal valorCustoNotaEntrada) {
		this.valorCustoNotaEntrada = valorCustoNotaEntrada;
	}

	// Combines internal code and id with the multiplier 31, with null counting as zero. Since the
	// database assigns id on insert, the hash of an unsaved product changes once it is saved.
	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		result = prime * result + ((codigoInterno == null) ? 0 : codigoInterno.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	// Requires an exact class match, then equal internal codes and equal ids, with two nulls
	// counting as equal. Two unsaved products with the same internal code are therefore equal,
	// while a saved copy and an unsaved one are not.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Produto other = (Produto) obj;
		if (codigoInterno == null) {
			if (other.codigoInterno != null)
				return false;
		} else if (!codigoInterno.equals(other.codigoInterno))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	// Shows only id and description, so printing a product never touches lazy collections or the
	// image.
	@Override
	public String toString() {
		return new StringBuilder("Produto [id=").append(this.id).append(", descricao=").append(this.descricao)
				.append("]").toString();
	}

	// Falls back to the internal code only when the EAN is null or empty. A blank EAN such as a
	// single space is returned as is.
	public String getEanOrCodigoInterno() {
		return this.getEanComercial() != null && !this.getEanComercial().isEmpty() ? this.getEanComercial()
				: getCodigoInterno();
	}

	// Example: code 12, description Arroz and EAN 123 give "12 - Arroz - EAN: 123". Without an EAN
	// the text ends in a space after the description. A null code prints as null through
	// String.valueOf.
	public String getCodigoDescricao() {
		return new StringBuilder(String.valueOf(this.codigoInterno)).append(" - ").append(this.descricao).append(" ")
				.append((this.eanComercial != null && !this.eanComercial.isEmpty())
						? new StringBuilder("- EAN: ").append(this.eanComercial).toString()
						: "")
				.toString();
	}

	// Joins code, description, optional EAN, quantity, NCM and sale price with pipes. With an EAN
	// the text reads "12 | Arroz  | EAN: 123 | QTDE: 5 | NCM: ..." with two spaces before the EAN
	// part, because a space is appended before it. The price goes through ICU's currency format
	// for the default locale.
	public String getCodDescricaoNcm() {
		return new StringBuilder(String.valueOf(this.codigoInterno)).append(" | ").append(this.descricao).append(" ")
				.append((this.eanComercial != null && !this.eanComercial.isEmpty())
						? new StringBuilder(" | EAN: ").append(this.eanComercial).toString()
						: "")
				.append(" | QTDE: ").append(this.quantidadeMinima).append(" | NCM: ").append(this.ncm)
				.append(" | Valor: ").append(NumberFormat.getCurrencyInstance().format(this.valorUnitarioComercial))
				.toString();
	}

	public void verificaCombustivel() {
	}

	public List<HistoricoDescricaoProduto> getListaHistorico() {
		return this.listaHistorico;
	}

	// Bounds are inclusive on both ends, and entries with null dates are skipped for that date.
	// Example: for the period 01 to 10, an entry from 05 to 20 is kept, because its start falls
	// inside. An entry from 01 to 30 is kept because its start equals the lower bound. An entry
	// that starts before the period and is still open or ends after it is kept as well. A null
	// list or null period returns an empty list.
	public List<HistoricoDescricaoProduto> getListaHistoricoByPeriodo(Date dtInicial, Date dtFinal) {
		List<HistoricoDescricaoProduto> listaHi = Lists.newArrayList();
		if (this.listaHistorico == null || dtInicial == null || dtFinal == null) {
			return listaHi;
		}
		// Keeps the entries whose start or end date falls inside the period, or that cover it
		for (HistoricoDescricaoProduto historico : this.listaHistorico) {
			if (((historico.getDataInicial() != null && historico.getDataInicial().compareTo(dtInicial) >= 0
					&& historico.getDataInicial().compareTo(dtFinal) <= 0)
					|| (historico.getDataFinal() != null && historico.getDataFinal().compareTo(dtInicial) >= 0
							&& historico.getDataFinal().compareTo(dtFinal) <= 0)
					|| (historico.getDataInicial() != null && historico.getDataInicial().compareTo(dtInicial) < 0
							&& (historico.getDataFinal() == null || historico.getDataFinal().compareTo(dtFinal) > 0)))
					&& !listaHi.contains(historico)) {
				// Reached only for an entry not already collected. contains uses
				// HistoricoDescricaoProduto.equals, so two equal entries in listaHistorico yield
				// one result.
				listaHi.add(historico);
			}
		}
		return listaHi;
	}

	public void setListaHistorico(List<HistoricoDescricaoProduto> listaHistorico) {
		this.listaHistorico = listaHistorico;
	}

	// True only when the internal code is exactly the string 9999. A null internal code throws
	// NullPointerException here.
	public boolean isComplementoIcms() {
		return this.codigoInterno.equals("9999");
	}

	// With a null or empty exception number it returns the NCM alone. Otherwise it joins NCM, a
	// spaced dash and the exception number, so N and E give "N - E"; a null NCM then prints as
	// null.
	public String getNcmNumeroExcecao() {
		if (StringUtils.isEmpty(getNumeroExcecao())) {
			return getNcm();
		}
		return new StringBuilder(String.valueOf(getNcm())).append(" - ").append(getNumeroExcecao()).toString();
	}

	// Derived from the add-on list and published in JSON. It throws if adicionais was set to null.
	@JsonProperty
	public boolean isTemAdicional() {
		return !adicionais.isEmpty();
	}

	// Discards the value, because isTemAdicional is always computed from adicionais.
	public void setTemAdicional(boolean isTemAdicional) {
	}

	// Creates the supplier list on first use and appends without checking for duplicates or
	// setting the child's produto. criarProdutoFornecedor sets that link and then adds through
	// adicionarFornecedor.
	public void addFornecedor(ProdutoFornecedor fornecedor) {
		if (fornecedores == null) {
			fornecedores = Lists.newArrayList();
		}

		fornecedores.add(fornecedor);
	}

	public void setQuantidadeReservada(BigDecimal quantidadeReservada) {
		this.quantidadeReservada = quantidadeReservada;
	}

	// A null field triggers atualizarQuantidadeReservada, and the result stays in the field so
	// later reads do not query again. If the service returns null, every read queries again.
	public BigDecimal getQuantidadeReservada() {
		if (this.quantidadeReservada == null) {
			this.atualizarQuantidadeReservada();
		}

		return quantidadeReservada;
	}

	// Always overwrites the field with a fresh value from a new ProdutoService, so calling it
	// refreshes a cached figure. Because the field is a mapped column, the value is saved with the
	// product.
	public void atualizarQuantidadeReservada() {
		this.quantidadeReservada = new ProdutoService().getQuantidadeEstoqueReservado(this);
	}

	public boolean isEanValido() {
		return eanValido;
	}

	public void setEanValido(boolean eanValido) {
		this.eanValido = eanValido;
	}

	public boolean isProdutoNaoComercial() {
		return produtoNaoComercial;
	}

	public void setProdutoNaoComercial(boolean produtoNaoComercial) {
		this.produtoNaoComercial = produtoNaoComercial;
	}

	public boolean isUtilizarPrecificacao() {
		return utilizarPrecificacao;
	}

	public boolean isUtilizarMarkup() {
		return utilizarMarkup;
	}

	public void setUtilizarMarkup(boolean utilizarMarkup) {
		this.utilizarMarkup = utilizarMarkup;
	}

	public void setUtilizarPrecificacao(boolean utilizarPrecificacao) {
		this.utilizarPrecificacao = utilizarPrecificacao;
	}

	public OrdenacaoColunasEnum getOrdenarAdicionais() {
		return ordenarAdicionais;
	}

	public void setOrdenarAdicionais(OrdenacaoColunasEnum ordenarAdicionais) {
		this.ordenarAdicionais = ordenarAdicionais;
	}

	public Tara getTara() {
		return tara;
	}

	public void setTara(Tara tara) {
		this.tara = tara;
	}

	public boolean getTodasEmpresas() {
		return todasEmpresas;
	}

	public void setTodasEmpresas(boolean todasEmpresas) {
		this.todasEmpresas = todasEmpresas;
	}

	public boolean isComponentePizza() {
		return componentePizza;
	}

	public void setComponentePizza(boolean componentePizza) {
		this.componentePizza = componentePizza;
	}

	public Pizza getPizza() {
		return pizza;
	}

	public void setPizza(Pizza pizza) {
		this.pizza = pizza;
	}

	public String getCodigoProdutoAnvisa() {
		return codigoProdutoAnvisa;
	}

	public void setCodigoProdutoAnvisa(String codigoProdutoAnvisa) {
		this.codigoProdutoAnvisa = codigoProdutoAnvisa;
	}

	public String getMotivoInsencaoAnvisa() {
		return motivoInsencaoAnvisa;
	}

	public void setMotivoInsencaoAnvisa(String motivoInsencaoAnvisa) {
		this.motivoInsencaoAnvisa = motivoInsencaoAnvisa;
	}

	public boolean isProdutoIsentoAnvisa() {
		return produtoIsentoAnvisa;
	}

	public void setProdutoIsentoAnvisa(boolean produtoIsentoAnvisa) {
		this.produtoIsentoAnvisa = produtoIsentoAnvisa;
	}


	public BigDecimal getPrecoMaximoConsumidor() {
		return precoMaximoConsumidor;
	}

	public void setPrecoMaximoConsumidor(BigDecimal precoMaximoConsumidor) {
		this.precoMaximoConsumidor = precoMaximoConsumidor;
	}

	public ProdutoIntegracaoGtech getProdIntegracao() {
		return prodIntegracao;
	}

	public void setProdIntegracao(ProdutoIntegracaoGtech prodIntegracao) {
		this.prodIntegracao = prodIntegracao;
	}

	// Behaves like addFornecedor: lazy list creation, no duplicate check and no back-reference.
	public void adicionarFornecedor(ProdutoFornecedor produtoFornecedor) {
		if(fornecedores == null)
			fornecedores = Lists.newArrayList();
		
		this.fornecedores.add(produtoFornecedor);
	}

	// Builds the supplier link with both sides set; the child's produto points here, which the
	// mappedBy relation needs for the row to be saved with this product. The codigoInterno
	// parameter is the supplier's own code and is separate from this product's codigoInterno
	// field.
	public void criarProdutoFornecedor(ClienteFornecedor fornecedor, String codigoInterno) {
		ProdutoFornecedor produtoForn = new ProdutoFornecedor();
		produtoForn.setClienteFornecedor(fornecedor);
		produtoForn.setCodigoInternoFornecedor(codigoInterno);
		produtoForn.setProduto(this);

		adicionarFornecedor(produtoForn);
	}

	public KitProduto getKitProduto() {
		return kitProduto;
	}

	public void setKitProduto(KitProduto kitProduto) {
		this.kitProduto = kitProduto;
	}

	// True only when a KitProduto is linked. The one-to-one relation cascades saving; removing
	// (deactivating) this product keeps its kit (ProdutoCustomizer).
	public boolean isKitProduto() {
		if (this.kitProduto != null) {
			return true;
		}

		return false;
	}

	public JsonObject getIntegracaoProVendas() {
		return integracaoProVendas;
	}

	public void setIntegracaoProVendas(JsonObject integracaoProVendas) {
		this.integracaoProVendas = integracaoProVendas;
	}

	public boolean isObrigatorioInformarAdicional() {
		return obrigatorioInformarAdicional;
	}

	public void setObrigatorioInformarAdicional(boolean obrigatorioInformarAdicional) {
		this.obrigatorioInformarAdicional = obrigatorioInformarAdicional;
	}

	// Picks the product code for output: the manufacturer code when usarCodFabricante is set, even
	// if that code is null or empty, otherwise the internal code.
	public String getCodigoProduto() {
		if (this.isUsarCodFabricante()) {
			return this.getCodigoFabricante();
		}

		return this.getCodigoInterno();
	}

	// Returns the fixed text SEM GTIN when the EAN is null, empty or only whitespace, or when
	// eanValido is false. An EAN flagged valid is returned unchanged.
	public String getCodigoEanComercial() {
		if (StringUtils.isBlank(this.getEanComercial()) || !this.isEanValido()) {
			return "SEM GTIN";
		}

		return this.getEanComercial();
	}

	// Pass-through alias of getNumeroExcecao under a second name; getCodigoEanTributado below does
	// the same for getEanTributado.
	public String getNumeroExcecaoNcm() {
		return this.getNumeroExcecao();
	}

	public String getCodigoEanTributado() {
		return this.getEanTributado();
	}
	
}
