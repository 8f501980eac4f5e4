/*
 * Persists one line of a fiscal note as a JPA entity in the "notafiscal" schema. Each line links a
 * Produto, a CFOP and three CST records to a quantity, a unit price and a wide set of tax bases,
 * rates and amounts (ICMS, ICMS ST, FCP, interstate destination sharing, IPI, PIS, COFINS), plus
 * lot, medication, purchase-order and import or export declaration data. Nearly every member is a
 * plain accessor; the tax figures are computed elsewhere and only stored here. The few derived
 * getters multiply or format stored values, and several read the logged company's preferences or
 * parameters through static helpers, so their output depends on the current session. There are two
 * copy paths: clone keeps the id and shares the declaration objects, while cloneWithoutIds drops
 * the id and links fresh declaration copies to the new item.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe;

import br.com.velvonor.ecf.aplicacao.annotations.CodigoEan;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemNFe;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di.DeclaracaoExportacao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di.DeclaracaoImportacao;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstIcmsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstIpiEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstPisCofinsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.ModalidadeBaseCalculoIcmsSTEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.MotivoDesoneracaoIcmsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.ProducaoEscalaRelevanteEnum;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;
import org.hibernate.validator.constraints.Range;

/**
 * Mapping annotations sit on fields, so JPA reads and writes the fields directly and never goes
 * through the getters below. Logic inside a getter, such as hiding infAdicional, therefore changes
 * only what callers see, never what is stored. Rates are kept as percentages on a 0 to 100 scale,
 * as the Range checks and the division by 100 in getValorCreditoICMSSN show.
 */
@Entity
@Table(schema = "notafiscal")
public class ItemNotaFiscal implements Serializable, Cloneable, IItemNFe {

	/**
	 * A fixed serial version lets already-serialized items be read back after recompiling, as long
	 * as the field layout stays compatible.
	 */
	private static final long serialVersionUID = -4403052700724517594L;

	/**
	 * Filled by the database identity column, so it stays null until the item is inserted. Because
	 * equals and hashCode include it, an item's hash changes at its first save; an unsaved item
	 * held in a hash-based collection will no longer be found there after it is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Back-reference to the owning note. getNotaFiscal and getDocumentoFiscal both return this
	 * same object, the second one typed as IDocFiscal.
	 */
	@ManyToOne
	private NotaFiscal notaFiscal;

	/**
	 * Ordering of the item inside its note. It is enforced only by the column's NOT NULL and has
	 * no Bean Validation check, so a missing position surfaces at insert time, not at validation.
	 */
	@Column(nullable = false)
	private Integer posicaoItem;

	@ManyToOne(optional = false)
	@JoinColumn(nullable = false)
	@NotNull(message = "Selecione um produto")
	private Produto produto;

	/**
	 * Optional second product reference, exposed through getKitProduto. Nothing in this class ties
	 * it to produto.
	 */
	@ManyToOne
	private Produto kitProduto;

	@Column(nullable = false)
	@NotEmpty(message = "Informe a descrição do produto")
	private String descricaoProduto;

	/**
	 * The stored text may be hidden from callers by getInfAdicional, but the field itself keeps
	 * whatever setInfAdicional received.
	 */
	@Column(length = 500)
	private String infAdicional;

	@Column(length = 20)
	@Length(max = 20, message = "O numero do lote não pode ultrapassar 20 caracteres")
	private String numeroLote;

	/**
	 * Stored with three decimal places, while quantidade keeps four, so copying a quantity with
	 * four places into the lot column rounds it on save.
	 */
	@Column(precision = 13, scale = 3)
	private BigDecimal quantidadeLote;

	@Column(length = 20)
	@Length(max = 20, message = "O codigo de agregacao não pode ultrapassar 20 caracteres")
	private String codigoAgregacao;

	@Temporal(TemporalType.DATE)
	private Date dataFabricacaoProdutoMedicamento;

	@Temporal(TemporalType.DATE)
	private Date dataValidadeProdutoMedicamento;

	@ManyToOne(optional = false)
	@JoinColumn(nullable = false)
	@NotNull(message = "Informe o CFOP")
	private CFOP cfop;

	/**
	 * Keeps ten decimal places. The formatted getters reduce places only for display and leave the
	 * stored value untouched.
	 */
	@Column(nullable = false, precision = 21, scale = 10)
	@NotNull(message = "Informe o valor unitário")
	private BigDecimal valorUnitario;

	@Column(precision = 15, scale = 4, columnDefinition = "Numeric(15,4) default 0.00")
	private BigDecimal valorPrazo = BigDecimal.ZERO;

	/**
	 * Defaults to zero so that a new item satisfies both the NotNull check and the NOT NULL column
	 * before any tax calculation runs.
	 */
	@Column(nullable = false, precision = 10, scale = 2)
	@NotNull(message = "Informe a base de calculo do ICMS")
	private BigDecimal baseCalcIcms = BigDecimal.ZERO;

	/**
	 * Held apart from baseCalcIcms. The two setters are independent, and nothing in this class
	 * copies one into the other.
	 */
	@Column(precision = 10, scale = 2)
	private BigDecimal baseCalcIcmsOriginal = BigDecimal.ZERO;

	/**
	 * Validated between 0 and 100 with four decimal places; for example, 33.3333 means a third of
	 * the base is reduced.
	 */
	@Column(precision = 6, scale = 4)
	@Range(min = 0, max = 100, message = "O percentual de red. da base de calc. deve estar entre 0% e 100%")
	private BigDecimal percentualRedBCIcms = BigDecimal.ZERO;

	@Column(nullable = false, precision = 10, scale = 2)
	private BigDecimal valorIcms = BigDecimal.ZERO;

	/**
	 * A second ICMS amount stored beside valorIcms. Each has its own setter and neither is derived
	 * from the other here.
	 */
	@Column(nullable = false, precision = 10, scale = 2)
	private BigDecimal valorIcmsAlterado = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorIcmsOperacao;

	@Column(precision = 10, scale = 2)
	private BigDecimal percentualDiferimento;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorIcmsDiferido;

	@Column(nullable = false, precision = 6, scale = 4)
	@NotNull(message = "Informe a aliquota ICMS")
	@Range(min = 0, max = 100, message = "Aliquota ICMS deve estar entre 0% e 100%")
	private BigDecimal aliquotaIcms = BigDecimal.ZERO;

	@ManyToOne(optional = false)
	@JoinColumn(nullable = false)
	@NotNull(message = "Informe o CST de ICMS")
	private CST cstIcms;

	@Column(nullable = false, precision = 10, scale = 2)
	private BigDecimal valorIpi = BigDecimal.ZERO;

	@Column(nullable = false, precision = 10, scale = 2)
	private BigDecimal valorPis = BigDecimal.ZERO;

	@Column(nullable = false, precision = 10, scale = 2)
	private BigDecimal valorCofins = BigDecimal.ZERO;

	@Column(nullable = false, precision = 6, scale = 4)
	@NotNull(message = "Informe a aliquota IPI")
	private BigDecimal aliquotaIpi = BigDecimal.ZERO;

	@ManyToOne(optional = false)
	@JoinColumn(nullable = false)
	@NotNull(message = "Informe o CST de IPI")
	private CST cstIpi;

	@Column(nullable = false, precision = 6, scale = 4)
	@NotNull(message = "Informe a aliquota PIS")
	@Range(min = 0, max = 100, message = "Aliquota PIS deve estar entre 0% e 100%")
	private BigDecimal aliquotaPis = BigDecimal.ZERO;

	@Column(nullable = false, precision = 6, scale = 4)
	@NotNull(message = "Informe a aliquota COFINS")
	@Range(min = 0, max = 100, message = "Aliquota COFINS deve estar entre 0% e 100%")
	private BigDecimal aliquotaCofins = BigDecimal.ZERO;

	@ManyToOne(optional = false)
	@JoinColumn(nullable = false)
	@NotNull(message = "Informe o CST de PIS/COFINS")
	private CST cstPisCofins;

	/**
	 * Required only by the foreign key and the NOT NULL column. Unlike the CST and CFOP
	 * references, it has no Bean Validation message.
	 */
	@ManyToOne(optional = false)
	@JoinColumn(nullable = false)
	private TipoItem tipoItem;

	/**
	 * Starts at one, so on a fresh item getValorTotalCalculado returns just the unit price.
	 */
	@Column(precision = 10, scale = 4, nullable = false)
	@NotNull(message = "Informe a quantidade vendida")
	private BigDecimal quantidade = BigDecimal.ONE;

	@Column(precision = 10, scale = 2, nullable = false)
	private BigDecimal valorFrete = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2, nullable = false)
	private BigDecimal valorSeguro = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2, nullable = false)
	private BigDecimal valorOutros = BigDecimal.ZERO;

	/**
	 * The stored total is set from outside and is not recomputed from quantity and unit price.
	 * getValorCreditoICMSSN multiplies this stored value, not getValorTotalCalculado.
	 */
	@Column(precision = 17, scale = 4, nullable = false)
	private BigDecimal valorTotal = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2, nullable = false)
	private BigDecimal valorDesconto = BigDecimal.ZERO;

	/**
	 * No Java initializer, unlike valorPrazo, so the field is null in memory until set, whatever
	 * the column default says.
	 */
	@Column(precision = 14, scale = 2, columnDefinition = "NUMERIC(14,2) default 0.00")
	private BigDecimal valorDescontoPrazo;

	/**
	 * One-character code, translated into an enum by getModalidadeBaseCalculo.
	 */
	@Column(length = 1)
	private String modalidadeBCST;

	@Column(scale = 4, precision = 7)
	private BigDecimal aliquotaMva; // margem de valor adicionado

	@Column(precision = 10, scale = 2)
	private BigDecimal valorMva;

	@Column(scale = 4, precision = 6) // substituicao tributaria
	private BigDecimal aliquotaIcmsST = BigDecimal.ZERO;

	@Column(scale = 4, precision = 6) // substituicao tributaria
	private BigDecimal aliquotaIcmsSTDestino = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorIcmsST = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorBCST = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorBCIcmsSTRet = BigDecimal.ZERO;

	@Column(scale = 4, precision = 7)
	private BigDecimal reducaoBCIcmsST = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorIcmsSTRet = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorDesoneracaoIcms = BigDecimal.ZERO;

	/**
	 * Two-character code that starts as "00" and is translated by getMotivoDesoneracaoIcms.
	 */
	@Column(length = 2)
	private String motivoDesoneracao = "00";

	/**
	 * Boxed Boolean that defaults to FALSE, but it can still be null if set so or loaded from a
	 * null column. Callers that unbox it need to guard against that.
	 */
	@Column
	private Boolean ipiUnitario = Boolean.FALSE;

	/**
	 * The declaration side owns the link through its itemNotaFiscal field, so a declaration is
	 * stored against this item only when that field points here. Cascade ALL saves and deletes
	 * declarations with the item, and orphanRemoval deletes any declaration taken out of this list
	 * at flush.
	 */
	@OneToMany(mappedBy = "itemNotaFiscal", orphanRemoval = true, cascade = CascadeType.ALL)
	private List<DeclaracaoImportacao> declaracoesImportacao = Lists.newArrayList();

	/**
	 * Loaded eagerly together with the item, unlike the import list. CascadeType.ALL already
	 * covers PERSIST, so listing both behaves the same as ALL alone.
	 */
	@OneToMany(mappedBy = "itemNotaFiscal", orphanRemoval = true, fetch = FetchType.EAGER, cascade = { CascadeType.PERSIST, CascadeType.ALL })
	private List<DeclaracaoExportacao> declaracoesExportacao = Lists.newArrayList();

	@Column(length = 255)
	@Length(max = 255, message = "As observações adicionais devem ter no máximo 255 caracteres.")
	private String observacoesAdicionais;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorBCIcmsUfDest = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorBCFcpUfDest = BigDecimal.ZERO;

	@Column(precision = 6, scale = 4)
	private BigDecimal percFCPUfDest = BigDecimal.ZERO;

	@Column(precision = 6, scale = 4)
	private BigDecimal aliquotaInternaUfDest = BigDecimal.ZERO;

	@Column(precision = 6, scale = 4)
	private BigDecimal aliquotaIcmsInter = BigDecimal.ZERO;

	/**
	 * Starts at 100, the whole range allowed for a percentage, whereas the other
	 * destination-sharing rates start at zero.
	 */
	@Column(precision = 6, scale = 4)
	private BigDecimal percIcmsInterPart = new BigDecimal("100");

	@Column(precision = 13, scale = 2)
	private BigDecimal valorFcpDest = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorIcmsUfDest = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorIcmsUfRemet = BigDecimal.ZERO;

	/**
	 * Also exposed as getAliquotaFcp and setAliquotaFcp, so both names read and write this one
	 * field.
	 */
	@Column(precision = 10, scale = 2)
	private BigDecimal percentualFcp = BigDecimal.ZERO;

	/**
	 * The ST and retained-ST FCP figures below start null, unlike percentualFcp and valorFcp, so
	 * code that adds them up must handle null.
	 */
	@Column(precision = 10, scale = 2)
	private BigDecimal percentualFcpST;

	@Column(precision = 10, scale = 2)
	private BigDecimal percentualFcpSTRet;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorFcp = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorFcpST;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorFcpSTRet;

	@Column(precision = 13, scale = 2)
	private BigDecimal baseCalculoFcp;

	@Column(precision = 13, scale = 2)
	private BigDecimal baseCalculoFcpST;

	@Column(precision = 13, scale = 2)
	private BigDecimal baseCalculoFcpSTRet;

	/**
	 * Bean Validation rejects null here even though the column accepts it, so a null rate fails
	 * validation before it could reach the database.
	 */
	@Column(precision = 6, scale = 4)
	@NotNull(message = "Informe a aliquota IPI")
	@Range(min = 0, max = 100, message = "Aliquota IPI Devolvido deve estar entre 0% e 100%")
	private BigDecimal aliquotaIpiDevolvido = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorIpiDevolvido = BigDecimal.ZERO;

	@Column(precision = 6, scale = 4)
	@Range(min = 0, max = 100, message = "Percentual de redução de base de cálculo efetivo deve estar entre 0% e 100%")
	private BigDecimal percentualRedBCEfetivo = BigDecimal.ZERO;

	@Column(precision = 15, scale = 2)
	private BigDecimal valorBCEfetivo = BigDecimal.ZERO;

	@Column(precision = 6, scale = 4)
	@Range(min = 0, max = 100, message = "A aliquota do ICMS efetivo deve estar entre 0% e 100%")
	private BigDecimal aliquotaIcmsEfetivo = BigDecimal.ZERO;

	@Column(precision = 15, scale = 2)
	private BigDecimal valorIcmsEfetivo = BigDecimal.ZERO;

	@Column(columnDefinition = "boolean default false")
	private boolean indicadorEscalaRelevante = false;

	/**
	 * Stored by constant name, so renaming a constant of ProducaoEscalaRelevanteEnum leaves
	 * existing rows unreadable.
	 */
	@Column
	@Enumerated(EnumType.STRING)
	private ProducaoEscalaRelevanteEnum producaoEscalaRelevante = ProducaoEscalaRelevanteEnum.SIM;

	@Column(length = 20)
	@br.com.velvonor.ecf.aplicacao.annotations.Number(message = "O CNPJ aceita somente números")
	private String cnpjFabricante;

	/**
	 * Null passes this check; any non-null value must have a length from 8 to 10 characters.
	 */
	@Column
	@Length(min = 8, max = 10, message = "O código de benefício fiscal deve possuir 8 ou 10 caracteres")
	private String codigoBeneficioFiscal;

	@Column(precision = 10, scale = 2)
	private BigDecimal baseCalculoIcmsSTDest = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorIcmsSTDest = BigDecimal.ZERO;

	@Column(columnDefinition = "boolean default false")
	private boolean tributacaoDiferenciada = false;

	@Column(length = 30)
	@CodigoEan(message = "Código EAN tributado informado é inválido: deve conter 8, 12, 13 ou 14 caracteres")
	private String eanTributado;

	/**
	 * Used as the last fallback in getUnidadeMedida when the product has no commercial unit of its
	 * own.
	 */
	@Column
	private String unidadeTributado;

	@Column(precision = 10, scale = 4)
	private BigDecimal quantidadeTributada;

	@Column(precision = 21, scale = 10)
	private BigDecimal valorUnitarioTributado;

	/**
	 * Primitive flag, so it reads false both when never set and when the column default applies.
	 */
	@Column(columnDefinition = "boolean default false")
	private boolean estoqueGerado;

	@ManyToOne
	private PromocaoProduto promocaoProduto;

	@Column(precision = 13, scale = 2, columnDefinition = "Numeric(13,2) default 0.00")
	private BigDecimal valorTaxaServico = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2, columnDefinition = "Numeric(13,2) default 0.00")
	private BigDecimal valorJuros = BigDecimal.ZERO;

	/**
	 * Unlike the two columns above it, this one is NOT NULL, so setting it to null fails on save.
	 */
	@Column(precision = 13, scale = 2, nullable = false, columnDefinition = "Numeric(13,2) default 0.00")
	private BigDecimal valorTotalOutros = BigDecimal.ZERO;

	@Column
	@Length(max = 15, message = "O número do pedido de compra deve ter no máximo 15 caracteres")
	private String numeroPedidoCompra;

	@Column
	@Length(max = 6, message = "O número do item do pedido de compra não pode ser maior que 6 números")
	private String itemPedidoCompra;
	
	/**
	 * The transient fields are not persisted. Each loaded entity gets these initializer values
	 * again, so state set on them does not survive a reload or a serialized round trip through the
	 * database.
	 */
	@Transient
	private BigDecimal quantidadeCondicional = BigDecimal.ZERO;
	
	@Transient
	private boolean isEditarBaseCalculoIcms = false;
	
	@Transient
	private boolean isProdutoNaoParametrizado = false;
	
	@Transient
	private boolean reducaoBaseIcmsJaAplicado = false;
	
	@Transient
	private boolean isRegraZerarBaseCalculo = false;
	
	/**
	 * Starts as "999". Three characters at most, matching the column Length check.
	 */
	@Column
	@Length(max = 3, message = "O código de enquadramento legal do IPI deve ter no máximo 3 caracteres")
	private String codigoEnquadramentoIpi = "999";
	
	@Column(length = 13)
	private String codigoProdutoAnvisa;
	
	@Column(precision=13, scale=2)
	private BigDecimal precoMaximoConsumidor;
	
	@Column(length = 255)
	@Length(max = 255, message = "O motivo deve conter no máximo 255 caracteres")
	private String motivoInsencaoAnvisa;
	
	public Long getId() {
		return this.id;
	}

	@Override
	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	public boolean isRegraZerarBaseCalculo() {
		return isRegraZerarBaseCalculo;
	}

	public void setRegraZerarBaseCalculo(boolean isRegraZerarBaseCalculo) {
		this.isRegraZerarBaseCalculo = isRegraZerarBaseCalculo;
	}

	public Integer getPosicaoItem() {
		return posicaoItem;
	}

	public void setPosicaoItem(Integer posicaoItem) {
		this.posicaoItem = posicaoItem;
	}

	@Override
	public Produto getProduto() {
		return this.produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public String getDescricaoProduto() {
		return descricaoProduto;
	}

	public void setDescricaoProduto(String descricaoProduto) {
		this.descricaoProduto = descricaoProduto;
	}

	public String getInfAdicional() {
		// Returns null when the logged company's preference asks to hide additional info. The
		// preference is fetched twice, and with no logged company the stored text is returned.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isOcultarInfoAdicional()) {
			return null;
		}

		return infAdicional;
	}

	public void setInfAdicional(String infAdicional) {
		this.infAdicional = infAdicional;
	}

	@Override
	public CFOP getCfop() {
		return this.cfop;
	}

	@Override
	public void setCfop(CFOP cfop) {
		this.cfop = cfop;
	}

	@Override
	public BigDecimal getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(BigDecimal valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	@Override
	public BigDecimal getBaseCalcIcms() {
		return baseCalcIcms;
	}

	@Override
	public void setBaseCalcIcms(BigDecimal baseCalcIcms) {
		this.baseCalcIcms = baseCalcIcms;
	}

	public BigDecimal getBaseCalcIcmsOriginal() {
		return baseCalcIcmsOriginal;
	}

	public void setBaseCalcIcmsOriginal(BigDecimal baseCalcIcmsOriginal) {
		this.baseCalcIcmsOriginal = baseCalcIcmsOriginal;
	}

	@Override
	public BigDecimal getPercentualRedBCIcms() {
		return percentualRedBCIcms;
	}

	@Override
	public void setPercentualRedBCIcms(BigDecimal percentualRedBCIcms) {
		this.percentualRedBCIcms = percentualRedBCIcms;
	}

	public BigDecimal getValorIcms() {
		return this.valorIcms;
	}

	@Override
	public void setValorIcms(BigDecimal valorIcms) {
		this.valorIcms = valorIcms;
	}

	@Override
	public BigDecimal getValorIpi() {
		return this.valorIpi;
	}

	@Override
	public void setValorIpi(BigDecimal valorIpi) {
		this.valorIpi = valorIpi;
	}

	public BigDecimal getValorPis() {
		return this.valorPis;
	}

	@Override
	public void setValorPis(BigDecimal valorPis) {
		this.valorPis = valorPis;
	}

	public BigDecimal getValorCofins() {
		return this.valorCofins;
	}

	@Override
	public void setValorCofins(BigDecimal valorCofins) {
		this.valorCofins = valorCofins;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public BigDecimal getAliquotaIcms() {
		return this.aliquotaIcms;
	}

	@Override
	public void setAliquotaIcms(BigDecimal aliquotaIcms) {
		this.aliquotaIcms = aliquotaIcms;
	}

	@Override
	public BigDecimal getAliquotaIpi() {
		return this.aliquotaIpi;
	}

	public String getObservacoesAdicionais() {
		return this.observacoesAdicionais;
	}

	public void setObservacoesAdicionais(String observacoesAdicionais) {
		this.observacoesAdicionais = observacoesAdicionais;
	}

	@Override
	public void setAliquotaIpi(BigDecimal aliquotaIpi) {
		this.aliquotaIpi = aliquotaIpi;
	}

	@Override
	public BigDecimal getAliquotaPis() {
		return this.aliquotaPis;
	}

	@Override
	public void setAliquotaPis(BigDecimal aliquotaPis) {
		this.aliquotaPis = aliquotaPis;
	}

	@Override
	public BigDecimal getAliquotaCofins() {
		return this.aliquotaCofins;
	}

	@Override
	public void setAliquotaCofins(BigDecimal aliquotaCofins) {
		this.aliquotaCofins = aliquotaCofins;
	}

	@Override
	public CST getCstIcms() {
		return cstIcms;
	}

	@Override
	public void setCstIcms(CST cst) {
		this.cstIcms = cst;
	}

	@Override
	public TipoItem getTipoItem() {
		return tipoItem;
	}

	@Override
	public void setTipoItem(TipoItem tipoItem) {
		this.tipoItem = tipoItem;
	}

	@Override
	public CST getCstIpi() {
		return cstIpi;
	}

	@Override
	public void setCstIpi(CST cstIpi) {
		this.cstIpi = cstIpi;
	}

	@Override
	public CST getCstPisCofins() {
		return cstPisCofins;
	}

	@Override
	public void setCstPisCofins(CST cstPisCofins) {
		this.cstPisCofins = cstPisCofins;
	}

	@Override
	public BigDecimal getQuantidade() {
		return quantidade;
	}

	@Override
	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	@Override
	public BigDecimal getValorTotal() {
		return valorTotal;
	}

	@Override
	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}

	public String getModalidadeBCST() {
		return modalidadeBCST;
	}

	@Override
	public void setModalidadeBCST(String modalidadeBCST) {
		this.modalidadeBCST = modalidadeBCST;
	}

	@Override
	public BigDecimal getAliquotaMva() {
		return aliquotaMva;
	}

	@Override
	public void setAliquotaMva(BigDecimal aliquotaMva) {
		this.aliquotaMva = aliquotaMva;
	}

	@Override
	public BigDecimal getValorMva() {
		return valorMva;
	}

	@Override
	public void setValorMva(BigDecimal valorMva) {
		this.valorMva = valorMva;
	}

	@Override
	public BigDecimal getAliquotaIcmsST() {
		return aliquotaIcmsST;
	}

	public void setAliquotaIcmsST(BigDecimal aliquotaIcmsST) {
		this.aliquotaIcmsST = aliquotaIcmsST;
	}

	@Override
	public BigDecimal getAliquotaIcmsSTDestino() {
		return aliquotaIcmsSTDestino;
	}

	public void setAliquotaIcmsSTDestino(BigDecimal aliquotaIcmsSTDestino) {
		this.aliquotaIcmsSTDestino = aliquotaIcmsSTDestino;
	}

	public BigDecimal getValorIcmsST() {
		return valorIcmsST;
	}

	@Override
	public void setValorIcmsST(BigDecimal valorIcmsST) {
		this.valorIcmsST = valorIcmsST;
	}

	@Override
	public BigDecimal getValorBCST() {
		return valorBCST;
	}

	@Override
	public void setValorBCST(BigDecimal valorBCST) {
		this.valorBCST = valorBCST;
	}

	@Override
	public BigDecimal getValorBCIcmsSTRet() {
		return this.valorBCIcmsSTRet;
	}

	public void setValorBCIcmsSTRet(BigDecimal valorBCIcmsSTRet) {
		this.valorBCIcmsSTRet = valorBCIcmsSTRet;
	}

	@Override
	public BigDecimal getReducaoBCIcmsST() {
		return reducaoBCIcmsST;
	}

	@Override
	public void setReducaoBCIcmsST(BigDecimal reducaoBCIcmsST) {
		this.reducaoBCIcmsST = reducaoBCIcmsST;
	}

	public BigDecimal getValorIcmsSTRet() {
		return valorIcmsSTRet;
	}

	public void setValorIcmsSTRet(BigDecimal valorIcmsSTRet) {
		this.valorIcmsSTRet = valorIcmsSTRet;
	}

	@Override
	public Boolean getIpiUnitario() {
		return this.ipiUnitario;
	}

	public void setIpiUnitario(Boolean ipiUnitario) {
		this.ipiUnitario = ipiUnitario;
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

	public BigDecimal getValorOutros() {
		return valorOutros;
	}

	public void setValorOutros(BigDecimal valorOutros) {
		this.valorOutros = valorOutros;
	}

	@Override
	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	@Override
	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public BigDecimal getValorDesoneracaoIcms() {
		return valorDesoneracaoIcms;
	}

	public void setValorDesoneracaoIcms(BigDecimal valorDesoneracaoIcms) {
		this.valorDesoneracaoIcms = valorDesoneracaoIcms;
	}

	public String getMotivoDesoneracao() {
		return motivoDesoneracao;
	}

	public void setMotivoDesoneracao(String motivoDesoneracao) {
		this.motivoDesoneracao = motivoDesoneracao;
	}

	public List<DeclaracaoImportacao> getDeclaracoesImportacao() {
		return declaracoesImportacao;
	}

	public void setDeclaracoesImportacao(List<DeclaracaoImportacao> declaracoesImportacao) {
		this.declaracoesImportacao = declaracoesImportacao;
	}

	public List<DeclaracaoExportacao> getDeclaracoesExportacao() {
		return declaracoesExportacao;
	}

	public void setDeclaracoesExportacao(List<DeclaracaoExportacao> declaracoesExportacao) {
		this.declaracoesExportacao = declaracoesExportacao;
	}

	@Override
	public BigDecimal getValorBCIcmsUfDest() {
		return valorBCIcmsUfDest;
	}

	public void setValorBCIcmsUfDest(BigDecimal valorBCIcmsUfDest) {
		this.valorBCIcmsUfDest = valorBCIcmsUfDest;
	}

	public BigDecimal getValorBCFcpUfDest() {
		return valorBCFcpUfDest;
	}

	public void setValorBCFcpUfDest(BigDecimal valorBCFcpUfDest) {
		this.valorBCFcpUfDest = valorBCFcpUfDest;
	}

	@Override
	public BigDecimal getPercFCPUfDest() {
		return percFCPUfDest;
	}

	public void setPercFCPUfDest(BigDecimal percFCPUfDest) {
		this.percFCPUfDest = percFCPUfDest;
	}

	@Override
	public BigDecimal getAliquotaInternaUfDest() {
		return aliquotaInternaUfDest;
	}

	public void setAliquotaInternaUfDest(BigDecimal aliquotaInternaUfDest) {
		this.aliquotaInternaUfDest = aliquotaInternaUfDest;
	}

	@Override
	public BigDecimal getAliquotaIcmsInter() {
		return aliquotaIcmsInter;
	}

	@Override
	public void setAliquotaIcmsInter(BigDecimal aliquotaIcmsInter) {
		this.aliquotaIcmsInter = aliquotaIcmsInter;
	}

	@Override
	public BigDecimal getPercIcmsInterPart() {
		return percIcmsInterPart;
	}

	@Override
	public void setPercIcmsInterPart(BigDecimal percIcmsInterPart) {
		this.percIcmsInterPart = percIcmsInterPart;
	}

	public BigDecimal getValorFcpDest() {
		return valorFcpDest;
	}

	@Override
	public void setValorFcpDest(BigDecimal valorFcpDest) {
		this.valorFcpDest = valorFcpDest;
	}

	public BigDecimal getValorIcmsUfDest() {
		return valorIcmsUfDest;
	}

	@Override
	public void setValorIcmsUfDest(BigDecimal valorIcmsUfDest) {
		this.valorIcmsUfDest = valorIcmsUfDest;
	}

	public BigDecimal getValorIcmsUfRemet() {
		return valorIcmsUfRemet;
	}

	@Override
	public void setValorIcmsUfRemet(BigDecimal valorIcmsUfRemet) {
		this.valorIcmsUfRemet = valorIcmsUfRemet;
	}

	@Override
	public BigDecimal getValorIcmsOperacao() {
		return valorIcmsOperacao;
	}

	@Override
	public void setValorIcmsOperacao(BigDecimal valorIcmsOperacao) {
		this.valorIcmsOperacao = valorIcmsOperacao;
	}

	@Override
	public BigDecimal getPercentualDiferimento() {
		return percentualDiferimento;
	}

	@Override
	public void setPercentualDiferimento(BigDecimal percentualDiferimento) {
		this.percentualDiferimento = percentualDiferimento;
	}

	@Override
	public BigDecimal getValorIcmsDiferido() {
		return valorIcmsDiferido;
	}

	@Override
	public void setValorIcmsDiferido(BigDecimal valorIcmsDiferido) {
		this.valorIcmsDiferido = valorIcmsDiferido;
	}

	public BigDecimal getPercentualFcp() {
		return percentualFcp;
	}

	public void setPercentualFcp(BigDecimal percentualFcp) {
		this.percentualFcp = percentualFcp;
	}

	@Override
	public BigDecimal getPercentualFcpST() {
		return percentualFcpST;
	}

	public void setPercentualFcpST(BigDecimal percentualFcpST) {
		this.percentualFcpST = percentualFcpST;
	}

	@Override
	public BigDecimal getPercentualFcpSTRet() {
		return percentualFcpSTRet;
	}

	public void setPercentualFcpSTRet(BigDecimal percentualFcpSTRet) {
		this.percentualFcpSTRet = percentualFcpSTRet;
	}

	@Override
	public BigDecimal getValorFcp() {
		return valorFcp;
	}

	@Override
	public void setValorFcp(BigDecimal valorFcp) {
		this.valorFcp = valorFcp;
	}

	@Override
	public BigDecimal getValorFcpST() {
		return valorFcpST;
	}

	@Override
	public void setValorFcpST(BigDecimal valorFcpST) {
		this.valorFcpST = valorFcpST;
	}

	@Override
	public BigDecimal getValorFcpSTRet() {
		return valorFcpSTRet;
	}

	@Override
	public void setValorFcpSTRet(BigDecimal valorFcpSTRet) {
		this.valorFcpSTRet = valorFcpSTRet;
	}

	public BigDecimal getBaseCalculoFcp() {
		return baseCalculoFcp;
	}

	public void setBaseCalculoFcp(BigDecimal baseCalculoFcp) {
		this.baseCalculoFcp = baseCalculoFcp;
	}

	public BigDecimal getBaseCalculoFcpST() {
		return baseCalculoFcpST;
	}

	@Override
	public void setBaseCalculoFcpST(BigDecimal baseCalculoFcpST) {
		this.baseCalculoFcpST = baseCalculoFcpST;
	}

	public BigDecimal getBaseCalculoFcpSTRet() {
		return baseCalculoFcpSTRet;
	}

	@Override
	public BigDecimal getAliquotaIpiDevolvido() {
		return aliquotaIpiDevolvido;
	}

	@Override
	public void setAliquotaIpiDevolvido(BigDecimal aliquotaIpiDevolvido) {
		this.aliquotaIpiDevolvido = aliquotaIpiDevolvido;
	}

	@Override
	public BigDecimal getValorIpiDevolvido() {
		return valorIpiDevolvido;
	}

	@Override
	public void setValorIpiDevolvido(BigDecimal valorIpiDevolvido) {
		this.valorIpiDevolvido = valorIpiDevolvido;
	}

	public BigDecimal getPercentualRedBCEfetivo() {
		return percentualRedBCEfetivo;
	}

	public void setPercentualRedBCEfetivo(BigDecimal percentualRedBCEfetivo) {
		this.percentualRedBCEfetivo = percentualRedBCEfetivo;
	}

	public BigDecimal getValorBCEfetivo() {
		return valorBCEfetivo;
	}

	public void setValorBCEfetivo(BigDecimal valorBCEfetivo) {
		this.valorBCEfetivo = valorBCEfetivo;
	}

	public BigDecimal getAliquotaIcmsEfetivo() {
		return aliquotaIcmsEfetivo;
	}

	public void setAliquotaIcmsEfetivo(BigDecimal aliquotaIcmsEfetivo) {
		this.aliquotaIcmsEfetivo = aliquotaIcmsEfetivo;
	}

	public BigDecimal getValorIcmsEfetivo() {
		return valorIcmsEfetivo;
	}

	public void setValorIcmsEfetivo(BigDecimal valorIcmsEfetivo) {
		this.valorIcmsEfetivo = valorIcmsEfetivo;
	}

	public ProducaoEscalaRelevanteEnum getProducaoEscalaRelevante() {
		return producaoEscalaRelevante;
	}

	public void setProducaoEscalaRelevante(ProducaoEscalaRelevanteEnum producaoEscalaRelevante) {
		this.producaoEscalaRelevante = producaoEscalaRelevante;
	}

	public boolean isIndicadorEscalaRelevante() {
		return indicadorEscalaRelevante;
	}

	public void setIndicadorEscalaRelevante(boolean indicadorEscalaRelevante) {
		this.indicadorEscalaRelevante = indicadorEscalaRelevante;
	}

	public String getCnpjFabricante() {
		return cnpjFabricante;
	}

	public void setCnpjFabricante(String cnpjFabricante) {
		this.cnpjFabricante = cnpjFabricante;
	}

	public String getCodigoBeneficioFiscal() {
		return codigoBeneficioFiscal;
	}

	@Override
	public void setCodigoBeneficioFiscal(String codigoBeneficioFiscal) {
		this.codigoBeneficioFiscal = codigoBeneficioFiscal;
	}

	public BigDecimal getBaseCalculoIcmsSTDest() {
		return baseCalculoIcmsSTDest;
	}

	public void setBaseCalculoIcmsSTDest(BigDecimal baseCalculoIcmsSTDest) {
		this.baseCalculoIcmsSTDest = baseCalculoIcmsSTDest;
	}

	public BigDecimal getValorIcmsSTDest() {
		return valorIcmsSTDest;
	}

	@Override
	public void setValorIcmsSTDest(BigDecimal valorIcmsSTDest) {
		this.valorIcmsSTDest = valorIcmsSTDest;
	}

	public boolean isTributacaoDiferenciada() {
		return tributacaoDiferenciada;
	}

	public void setTributacaoDiferenciada(boolean tributacaoDiferenciada) {
		this.tributacaoDiferenciada = tributacaoDiferenciada;
	}

	public String getEanTributado() {
		return eanTributado;
	}

	public void setEanTributado(String eanTributado) {
		this.eanTributado = eanTributado;
	}

	public String getUnidadeTributado() {
		return unidadeTributado;
	}

	public void setUnidadeTributado(String unidadeTributado) {
		this.unidadeTributado = unidadeTributado;
	}

	public BigDecimal getQuantidadeTributada() {
		return quantidadeTributada;
	}

	public void setQuantidadeTributada(BigDecimal quantidadeTributada) {
		this.quantidadeTributada = quantidadeTributada;
	}

	public BigDecimal getValorUnitarioTributado() {
		return valorUnitarioTributado;
	}

	public void setValorUnitarioTributado(BigDecimal valorUnitarioTributado) {
		this.valorUnitarioTributado = valorUnitarioTributado;
	}

	public boolean isEstoqueGerado() {
		return estoqueGerado;
	}

	public void setEstoqueGerado(boolean estoqueGerado) {
		this.estoqueGerado = estoqueGerado;
	}

	/**
	 * Mixes the same eight fields that equals compares, using 31 as multiplier and 0 for nulls,
	 * which keeps the hash consistent with equals. Every field involved is mutable, so changing a
	 * product, CST, price or quantity after adding the item to a hash-based collection makes it
	 * unreachable there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.cfop == null) ? 0 : this.cfop.hashCode());
		result = prime * result + ((this.cstIcms == null) ? 0 : this.cstIcms.hashCode());
		result = prime * result + ((this.cstIpi == null) ? 0 : this.cstIpi.hashCode());
		result = prime * result + ((this.cstPisCofins == null) ? 0 : this.cstPisCofins.hashCode());
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		result = prime * result + ((this.produto == null) ? 0 : this.produto.hashCode());
		result = prime * result + ((this.quantidade == null) ? 0 : this.quantidade.hashCode());
		result = prime * result + ((this.valorUnitario == null) ? 0 : this.valorUnitario.hashCode());
		return result;
	}

	/**
	 * Two items are equal when CFOP, the three CSTs, id, product, quantity and unit price all
	 * match. Two unsaved items with the same product and prices, both with a null id, are
	 * therefore equal, and contains or remove on a list treats them as one.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Demands the exact same runtime class, so an instance of a subclass, such as a
		// runtime-generated proxy, never equals a plain instance even with identical fields.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		ItemNotaFiscal other = (ItemNotaFiscal) obj;
		if (this.cfop == null) {
			if (other.cfop != null) {
				return false;
			}
		} else if (!this.cfop.equals(other.cfop)) {
			return false;
		}
		if (this.cstIcms == null) {
			if (other.cstIcms != null) {
				return false;
			}
		} else if (!this.cstIcms.equals(other.cstIcms)) {
			return false;
		}
		if (this.cstIpi == null) {
			if (other.cstIpi != null) {
				return false;
			}
		} else if (!this.cstIpi.equals(other.cstIpi)) {
			return false;
		}
		if (this.cstPisCofins == null) {
			if (other.cstPisCofins != null) {
				return false;
			}
		} else if (!this.cstPisCofins.equals(other.cstPisCofins)) {
			return false;
		}
		if (this.id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!this.id.equals(other.id)) {
			return false;
		}
		if (this.produto == null) {
			if (other.produto != null) {
				return false;
			}
		} else if (!this.produto.equals(other.produto)) {
			return false;
		}
		// BigDecimal.equals also compares scale, so quantities 1.0 and 1.00 make two items
		// unequal, while compareTo would call them equal.
		if (this.quantidade == null) {
			if (other.quantidade != null) {
				return false;
			}
		} else if (!this.quantidade.equals(other.quantidade)) {
			return false;
		}
		if (this.valorUnitario == null) {
			if (other.valorUnitario != null) {
				return false;
			}
		} else if (!this.valorUnitario.equals(other.valorUnitario)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Prints the note and product through their own toString, so the output depends on how
		// those classes render themselves.
		return new StringBuilder("ItemNotaFiscal [id=").append(this.id).append(", notaFiscal=").append(notaFiscal)
				.append(", produto=").append(this.produto).append("]").toString();
	}

	/**
	 * Produces a copy meant to be saved as a new row: the id is cleared and each declaration is
	 * cloned and re-linked to the copy. All other references, including notaFiscal, produto, cfop
	 * and posicaoItem, still point to the same objects as the original until the caller changes
	 * them.
	 */
	public ItemNotaFiscal cloneWithoutIds() throws CloneNotSupportedException {
		ItemNotaFiscal clone = (ItemNotaFiscal) super.clone();
		clone.setId(null);
		// The list must be replaced before the loop: super.clone leaves the copy holding the
		// original list, so adding to it would change the original and would also modify the list
		// being iterated.
		clone.declaracoesExportacao = Lists.newArrayList();
		for (DeclaracaoExportacao de : getDeclaracoesExportacao()) {
			DeclaracaoExportacao cloneDe = de.clone();
			// Re-pointing each copy at the new item matters because the declaration side owns the
			// link; without it the copied declaration would still be saved against the original
			// item.
			cloneDe.setItemNotaFiscal(clone);
			clone.getDeclaracoesExportacao().add(cloneDe);
		}

		clone.declaracoesImportacao = Lists.newArrayList();
		for (DeclaracaoImportacao di : getDeclaracoesImportacao()) {
			DeclaracaoImportacao cloneDi = di.clone();
			cloneDi.setItemNotaFiscal(clone);
			clone.getDeclaracoesImportacao().add(cloneDi);
		}
		return clone;
	}

	// as listas sao novas, mas compartilham as mesmas declaracoes do original
	@Override
	public ItemNotaFiscal clone() throws CloneNotSupportedException {
		// Object.clone copies every field shallowly, so the id stays set and the copy stays equal
		// to the original, with the same hash, until one of the compared fields changes.
		ItemNotaFiscal clone = (ItemNotaFiscal) super.clone();

		clone.declaracoesExportacao = Lists.newArrayList();
		for (DeclaracaoExportacao de : getDeclaracoesExportacao()) {
			clone.getDeclaracoesExportacao().add(de);
		}

		clone.declaracoesImportacao = Lists.newArrayList();
		for (DeclaracaoImportacao di : getDeclaracoesImportacao()) {
			clone.getDeclaracoesImportacao().add(di);
		}
		return clone;
	}

	/**
	 * Multiplies unit price by quantity and passes the result through
	 * MoneyHelper.arredondarSeisCasas; for example, 10.5 times 3 gives 31.5 before that step.
	 * Returns zero when either operand is null.
	 */
	public BigDecimal getValorTotalCalculado() {
		if (valorUnitario != null && quantidade != null) {
			return MoneyHelper.arredondarSeisCasas(valorUnitario.multiply(quantidade));
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Creates the list lazily if it is null, then adds the declaration only when no equal one is
	 * present; equality is decided by DeclaracaoImportacao.equals. The declaration's
	 * itemNotaFiscal is not set here, so the caller must set it for the link to be stored.
	 */
	public void adicionarDeclaracao(DeclaracaoImportacao declaracaoImportacao) {
		if (declaracoesImportacao == null) {
			declaracoesImportacao = Lists.newArrayList();
		}
		if (!declaracoesImportacao.contains(declaracaoImportacao)) {
			declaracoesImportacao.add(declaracaoImportacao);
		}
	}

	/**
	 * Needs a non-null list. Because of orphanRemoval, a removed declaration is deleted at the
	 * next flush.
	 */
	public void removerDeclaracao(DeclaracaoImportacao declaracaoImportacao) {
		this.declaracoesImportacao.remove(declaracaoImportacao);
	}

	/**
	 * Asks the product's origin whether it is an import, so produto and its origin must both be
	 * non-null.
	 */
	public boolean isImportacao() {
		return this.produto.getOrigemMercadoria().isImportacao();
	}

	/**
	 * Same lazy creation and duplicate skip as adicionarDeclaracao, applied to export
	 * declarations, and again the back-reference is left to the caller.
	 */
	public void adicionarExportacao(DeclaracaoExportacao declaracaoExportacao) {
		if (declaracoesExportacao == null) {
			declaracoesExportacao = Lists.newArrayList();
		}
		if (!declaracoesExportacao.contains(declaracaoExportacao)) {
			declaracoesExportacao.add(declaracaoExportacao);
		}
	}

	/**
	 * Needs a non-null list. orphanRemoval deletes the removed declaration at flush.
	 */
	public void removerExportacao(DeclaracaoExportacao declaracaoExportacao) {
		this.declaracoesExportacao.remove(declaracaoExportacao);
	}

	@Override
	public IDocFiscal getDocumentoFiscal() {
		return this.notaFiscal;
	}

	public BigDecimal getValorTotalTributacao() {
		return null;
	}

	@Override
	public void setValorTotalTributacao(BigDecimal valorTotalTributacao) {

	}

	/**
	 * Alias of getPercentualFcp, reading the same field.
	 */
	@Override
	public BigDecimal getAliquotaFcp() {
		return percentualFcp;
	}

	@Override
	public void setAliquotaFcp(BigDecimal aliquotaFcp) {
		this.percentualFcp = aliquotaFcp;
	}

	@Override
	public PromocaoProduto getPromocaoProduto() {
		return promocaoProduto;
	}

	@Override
	public void setPromocaoProduto(PromocaoProduto promocao) {
		this.promocaoProduto = promocao;
	}

	@Override
	public BigDecimal getValorTaxaServico() {
		return valorTaxaServico;
	}

	@Override
	public void setValorTaxaServico(BigDecimal valorTaxaServico) {
		this.valorTaxaServico = valorTaxaServico;
	}

	public BigDecimal getValorJuros() {
		return valorJuros;
	}

	public void setValorJuros(BigDecimal valorJuros) {
		this.valorJuros = valorJuros;
	}

	public BigDecimal getValorTotalOutros() {
		return valorTotalOutros;
	}

	public void setValorTotalOutros(BigDecimal valorTotalOutros) {
		this.valorTotalOutros = valorTotalOutros;
	}

	public BigDecimal getValorPrazo() {
		return valorPrazo;
	}

	public void setValorPrazo(BigDecimal valorPrazo) {
		this.valorPrazo = valorPrazo;
	}

	@Override
	public Produto getKitProduto() {
		return kitProduto;
	}

	public void setKitProduto(Produto kitProduto) {
		this.kitProduto = kitProduto;
	}

	public String getNumeroPedidoCompra() {
		return numeroPedidoCompra;
	}

	public void setNumeroPedidoCompra(String numeroPedidoCompra) {
		this.numeroPedidoCompra = numeroPedidoCompra;
	}

	public String getItemPedidoCompra() {
		return itemPedidoCompra;
	}

	public void setItemPedidoCompra(String itemPedidoCompra) {
		this.itemPedidoCompra = itemPedidoCompra;
	}
	
	public BigDecimal getValorIcmsAlterado() {
		return valorIcmsAlterado;
	}

	public void setValorIcmsAlterado(BigDecimal valorIcmsAlterado) {
		this.valorIcmsAlterado = valorIcmsAlterado;
	}

	public BigDecimal getQuantidadeCondicional() {
		return quantidadeCondicional;
	}

	public void setQuantidadeCondicional(BigDecimal quantidadeCondicional) {
		this.quantidadeCondicional = quantidadeCondicional;
	}

	@Override
	public Servico getServico() {
		return null;
	}
	
	public boolean isEditarBaseCalculoIcms() {
		return isEditarBaseCalculoIcms;
	}

	public void setEditarBaseCalculoIcms(boolean isEditarBaseCalculoIcms) {
		this.isEditarBaseCalculoIcms = isEditarBaseCalculoIcms;
	}

	public boolean isProdutoNaoParametrizado() {
		return isProdutoNaoParametrizado;
	}

	public void setProdutoNaoParametrizado(boolean isProdutoNaoParametrizado) {
		this.isProdutoNaoParametrizado = isProdutoNaoParametrizado;
	}

	@Override
	public boolean isReducaoBaseIcmsJaAplicado() {
		return reducaoBaseIcmsJaAplicado;
	}

	public void setReducaoBaseIcmsJaAplicado(boolean reducaoBaseIcmsJaAplicado) {
		this.reducaoBaseIcmsJaAplicado = reducaoBaseIcmsJaAplicado;
	}

	public String getCodigoEnquadramentoIpi() {
		return codigoEnquadramentoIpi;
	}

	public void setCodigoEnquadramentoIpi(String codigoEnquadramentoIpi) {
		this.codigoEnquadramentoIpi = codigoEnquadramentoIpi;
	}

	/**
	 * Needs a non-null quantity. A whole-number quantity is given the preferred number of decimal
	 * places; otherwise it comes back unchanged. For example, 3.0000 rounds to 3, which compares
	 * equal, so it returns 3.00 with two configured places, while 2.5 rounds to 3, differs, and
	 * stays 2.5. setScale is called without a rounding mode, which is safe here because a whole
	 * number only gains or loses trailing zeros.
	 */
	public BigDecimal getQuantidadeFormatada() {
		if (quantidade.setScale(0, RoundingMode.HALF_UP).compareTo(quantidade) == 0) {
			return quantidade.setScale(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
		}
		return quantidade;
	}

	/**
	 * With a logged company's preferences, formats using FormatterHelper's DecimalFormat for the
	 * configured number of unit-price decimals. Without them, it falls back to the currency format
	 * of the JVM's default locale.
	 */
	public String getValorUnitarioFormatado() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null) {
			DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
			return formatter.format(valorUnitario);
		} else {
			return DecimalFormat.getCurrencyInstance().format(valorUnitario);
		}
	}

	/**
	 * Returns null when no taxed unit price is set; otherwise it follows the same two formatting
	 * paths as getValorUnitarioFormatado.
	 */
	public String getValorUnitarioTributadoFormatado() {
		if (valorUnitarioTributado == null) {
			return null;
		}

		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null) {
			DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
			return formatter.format(valorUnitarioTributado);
		} else {
			return DecimalFormat.getCurrencyInstance().format(valorUnitarioTributado);
		}
	}

	/**
	 * Picks the first available unit and upper-cases it: the product's commercial unit text, then
	 * the sigla of its commercial unit of measure, then unidadeTributado. For example, a product
	 * with unit text "un" yields "UN". produto must be non-null, and unidadeTributado must be
	 * non-null when the product has neither unit.
	 */
	@Override
	public String getUnidadeMedida() {
		return getProduto().getUnidadeComercial() != null ? getProduto().getUnidadeComercial().toUpperCase() :
				(getProduto().getUnidadeMedidaComercial() != null ? getProduto().getUnidadeMedidaComercial().getSigla().toUpperCase() :
						unidadeTributado.toUpperCase());
	}

	/**
	 * Looks up the enum by the CST record's code, so cstIcms must be set; what comes back for an
	 * unknown code is decided by the enum's lookup.
	 */
	public CstIcmsEnum getCodigoCstIcms() {
		return CstIcmsEnum.getCStIcmsByCodigo(getCstIcms().getCodigo());
	}

	public CstIpiEnum getCodigoCstIpi() {
		return CstIpiEnum.getCStIpiByCodigo(getCstIpi().getCodigo());
	}

	/**
	 * PIS and COFINS share the single cstPisCofins reference, so this getter and
	 * getCodigoCstCofins return the same value.
	 */
	public CstPisCofinsEnum getCodigoCstPis() {
		return CstPisCofinsEnum.getCstPisCofinsByCodigo(getCstPisCofins().getCodigo());
	}

	public CstPisCofinsEnum getCodigoCstCofins() {
		return CstPisCofinsEnum.getCstPisCofinsByCodigo(getCstPisCofins().getCodigo());
	}

	/**
	 * The rate comes from the logged company's parameters, not from the item, so every item in the
	 * same session reports the same value, or null when no parameters are available.
	 */
	public BigDecimal getPercentualCreditoICMSSN() {
		ParametrosEmpresa parametroEmpresa = EmpresaHelper.getParametrosEmpresaLogada();
		if (parametroEmpresa != null) {
			return parametroEmpresa.getPercentualCreditoICMSSN();
		}
		return null;
	}

	/**
	 * Multiplies the stored valorTotal by the company's rate divided by 100. For example, a total
	 * of 200.00 with a rate of 1.25 gives 200.00 × 0.0125 = 2.500000, with scale six and no
	 * rounding. Dividing by 100 always terminates, so the divide without a MathContext cannot
	 * throw. Returns null when parameters or the rate are missing, and needs a non-null
	 * valorTotal.
	 */
	public BigDecimal getValorCreditoICMSSN() {
		ParametrosEmpresa parametroEmpresa = EmpresaHelper.getParametrosEmpresaLogada();
		if (parametroEmpresa != null && parametroEmpresa.getPercentualCreditoICMSSN() != null) {
			return getValorTotal().multiply(parametroEmpresa.getPercentualCreditoICMSSN().divide(new BigDecimal(100)));
		}
		return null;
	}

	/**
	 * Converts the stored one-character code through the enum's own lookup.
	 */
	public ModalidadeBaseCalculoIcmsSTEnum getModalidadeBaseCalculo() {
		return ModalidadeBaseCalculoIcmsSTEnum.getModalidadeBaseCalculoByCodigo(this.getModalidadeBCST());
	}

	public MotivoDesoneracaoIcmsEnum getMotivoDesoneracaoIcms() {
		return MotivoDesoneracaoIcmsEnum.getMotivoDesoneracaoByCodigo(this.getMotivoDesoneracao());
	}

	/**
	 * Alias of getNumeroPedidoCompra; getNumeroItemPedido below does the same for the item number.
	 */
	public String getNumeroPedido() {
		return getNumeroPedidoCompra();
	}

	public String getNumeroItemPedido() {
		return getItemPedidoCompra();
	}

	/**
	 * Transient flag that resets to false whenever the entity is loaded, so it only marks work
	 * done on the current in-memory instance.
	 */
	@Transient
	private Boolean calculado = false;

	public Boolean getCalculado() {
		return calculado;
	}

	public void setCalculado(Boolean calculado) {
		this.calculado = calculado;
	}

	public void setCodigoProdutoAnvisa(String codigoProdutoAnvisa) {
		this.codigoProdutoAnvisa = codigoProdutoAnvisa;
	}

	public BigDecimal getPrecoMaximoConsumidor() {
		return precoMaximoConsumidor;
	}

	public void setPrecoMaximoConsumidor(BigDecimal precoMaximoConsumidor) {
		this.precoMaximoConsumidor = precoMaximoConsumidor;
	}

    @Override
    public void setPercentualFcpSt(BigDecimal aliquotaFcpSt) {
        
    }

    @Override
    public void setPercentualFcpStRet(BigDecimal aliquotaFcpStRet) {
        
    }

    /**
     * Returns the same field as getPrecoMaximoConsumidor.
     */
    public BigDecimal getPrecoMaximoConsumidorAnvisa() {
        return this.precoMaximoConsumidor;
    }

    public String getCodigoProdutoAnvisa() {
        return this.codigoProdutoAnvisa;
    }

    @Override
    public void setBaseCalculoFcpSTRet(BigDecimal baseCalculoFcpSTRet) {
        this.baseCalculoFcpSTRet = baseCalculoFcpSTRet;
    }

	
	public String getMotivoInsencaoAnvisa() {
		return motivoInsencaoAnvisa;
	}

	public void setMotivoInsencaoAnvisa(String motivoInsencaoAnvisa) {
		this.motivoInsencaoAnvisa = motivoInsencaoAnvisa;
	}

	public String getNumeroLote() {
		return numeroLote;
	}

	public void setNumeroLote(String numeroLote) {
		this.numeroLote = numeroLote;
	}

	public BigDecimal getQuantidadeLote() {
		return quantidadeLote;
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

	public void setDataValidadeProdutoMedicamento(Date dataValidadeProdutoMedicamento) {
		this.dataValidadeProdutoMedicamento = dataValidadeProdutoMedicamento;
	}

	public String getCodigoAgregacao() {
		return codigoAgregacao;
	}

	public void setCodigoAgregacao(String codigoAgregacao) {
		this.codigoAgregacao = codigoAgregacao;
	}

	/**
	 * This getter and getDataValidadeProdMedicamento return the same fields as their longer-named
	 * counterparts.
	 */
	public Date getDataFabricacaoProdMedicamento() {
		return this.dataFabricacaoProdutoMedicamento;
	}

	public Date getDataValidadeProdMedicamento() {
		return this.dataValidadeProdutoMedicamento;
	}
	
	@Override
	public BigDecimal getValorDescontoPrazo() {
		return valorDescontoPrazo;
	}

	@Override
	public void setValorDescontoPrazo(BigDecimal valorDescontoPrazo) {
		this.valorDescontoPrazo = valorDescontoPrazo;
	}

	@Override
	public BigDecimal getValorTaxaServicoPrazo() {
		return null;
	}
	
	@Override
	public void setValorTaxaServicoPrazo(BigDecimal valorTaxa) {
	}

}
