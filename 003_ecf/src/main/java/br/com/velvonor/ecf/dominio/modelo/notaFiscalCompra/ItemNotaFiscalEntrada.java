/*
 * Holds one line of an incoming invoice as a JPA entity: the linked product and invoice, fiscal
 * codes, quantities and prices, tax bases, rates and amounts, and optional medicine batch data.
 * Nearly every member is a plain getter or setter, and no method here computes or checks totals,
 * so callers fill the tax and total fields themselves. Equality and hashing read only cfop, id,
 * produto, quantidade and valorUnitario. clone copies the item without its id so the copy can be
 * saved as a new row, and colorSemProduto picks an SWT text colour depending on whether a product
 * is linked.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra;

import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.wb.swt.ResourceManager;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Each instance maps to one table row. Cloneable is what lets the clone method below call
 * super.clone without it throwing CloneNotSupportedException.
 */
@Entity
public class ItemNotaFiscalEntrada implements Serializable, Cloneable {

	private static final long serialVersionUID = -4403052700724517594L;

	/**
	 * The database identity column assigns this on insert, so it stays null until the item is
	 * saved. Because hashCode and equals read it, an item's hash value changes when the id goes
	 * from null to the generated value.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	/**
	 * Many items point to one invoice, and this side holds the foreign key column. Setting the
	 * item on the invoice's own collection does not fill this field; it must be set here for the
	 * link to be stored.
	 */
	@ManyToOne
	private NotaFiscalEntrada notaFiscalEntrada;
	
	/**
	 * Not null in the schema but not validated, so a missing position only fails when the row is
	 * written.
	 */
	@Column(nullable = false)
	private Integer posicaoItem;
	
	@Column(nullable = false)
	private String codigoInterno;

	/**
	 * May be null: an item can exist without a linked product, and colorSemProduto reports exactly
	 * that case.
	 */
	@ManyToOne
	private Produto produto;

	/**
	 * NotEmpty rejects both null and the empty string during validation, showing this message; the
	 * column constraint only blocks null at insert time.
	 */
	@NotEmpty(message = "Preencha a descrição do produto")
	@Column(nullable = false)
	private String descricaoProduto;

	/**
	 * Mapped as a large object so the text is not bound by the default column length used for the
	 * other strings.
	 */
	@Lob
	private String infAdicional;

	@Column(nullable = false)
	private String cfop;

	/**
	 * Precision 15 with scale 6 allows nine integer digits and six decimals, for example
	 * 123456789.123456.
	 */
	@Column(nullable = false, precision = 15, scale = 6)
	@NotNull(message = "Deve preencher o valor unitário")
	private BigDecimal valorUnitario;

	@Column(nullable = false)
	private String ncm;
	
	/**
	 * Starts at one, so a new item counts as a single unit until a quantity is set.
	 */
	@Column(precision = 15, scale = 6, nullable = false)
	@NotNull(message = "Preencha a quantidade")
	private BigDecimal quantidade = BigDecimal.ONE;

	/**
	 * Nothing in this class derives this from quantidade, valorUnitario or valorDesconto; it keeps
	 * whatever value the caller sets, zero by default.
	 */
	@Column(precision = 15, scale = 6, nullable = false)
	private BigDecimal valorTotal = BigDecimal.ZERO;

	/**
	 * Scale 2 here, against scale 6 for the unit price and quantity.
	 */
	@Column(precision = 10, scale = 2, nullable = false)
	private BigDecimal valorDesconto = BigDecimal.ZERO;
	
	/**
	 * Stored as the constant's name, so reordering the enum leaves saved rows valid but renaming a
	 * constant does not. Defaults to REVENDA.
	 */
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Selecione uma finalidade para o item")	
	private FinalidadeNota finalidade = FinalidadeNota.REVENDA;
	
	@Column(length = 30)
	private String eanTributado;
	
	@Column(length = 30)
	private String eanComercial;
	
	@Column
	private String unidadeTributado;
	
	@Column
	private String unidadeComercial;
	
	/**
	 * Three separate associations to the same CST entity, one each for ICMS, IPI and PIS/COFINS;
	 * each may be null.
	 */
	@ManyToOne
	private CST cstIcms;
	
	@ManyToOne
	private CST cstIpi;
	
	@ManyToOne
	private CST cstPisCofins;
	
	/**
	 * Kept as a string, defaulting to the text "0" rather than a number.
	 */
	@Column
	private String origemMercadoria = "0";
	
	/**
	 * The column definition gives the database a default of false for rows that lack the value,
	 * while the primitive field can never be null in Java.
	 */
	@Column(columnDefinition = "boolean default false")
	private boolean estoqueGerado = false;
	
	// TOTALIZADORES
	@Column(precision = 10, scale = 2)
	private BigDecimal aliquotaIcms = BigDecimal.ZERO;
	
	/**
	 * Like every tax field in this group, the column holds at most eight integer digits and two
	 * decimals, and starts at zero.
	 */
	@Column(precision = 10, scale = 2)
	private BigDecimal valorIcms = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal valorBCIcms = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal valorBCIcmsSt = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal aliquotaIcmsSt = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal valorIcmsSt = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorBCIpi = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal aliquotaIpi = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal valorIpi = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal aliquotaPisCofins = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorPisCofins = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal valorBCPisCofins = BigDecimal.ZERO;
	
	/**
	 * Scale 2 here, while quantidade keeps six decimals.
	 */
	@Column(precision = 10, scale = 2)
	private BigDecimal quantidadeMovimentada = BigDecimal.ZERO;
		
	@Column(precision = 10, scale = 2)
	private BigDecimal valorFrete = BigDecimal.ZERO;

	@Column(precision = 10, scale = 2)
	private BigDecimal valorOutrasDespesas = BigDecimal.ZERO;
	
	/**
	 * Also scale 2, unlike the scale 6 of quantidade.
	 */
	@Column(precision = 10, scale = 2)
	private BigDecimal quantidadeTributada = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal valorUnitarioTributado = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal valorFCP = BigDecimal.ZERO;
	
	@Column(precision = 10, scale = 2)
	private BigDecimal valorFCPST = BigDecimal.ZERO;
	
	/**
	 * Limited to 13 characters by the column only; no validator checks it before the insert.
	 */
	@Column(length = 13)
	private String codigoProdutoAnvisa;

	/**
	 * Has no default, so it stays null unless set, unlike the tax fields above.
	 */
	@Column(precision = 13, scale = 2)
	private BigDecimal precoMaximoConsumidor;

	/**
	 * The validator limit matches the column length, so an overlong text is reported with this
	 * message instead of failing at the database.
	 */
	@Column(length = 255)
	@Length(max = 255, message = "O motivo deve conter no máximo 255 caracteres")
	private String motivoInsencaoAnvisa;
	
	@Column(length = 20)
	@Length(max = 20, message = "O numero do lote não pode ultrapassar 20 caracteres")
	private String numeroLote;
	
	/**
	 * Scale 3, different from both quantidade and quantidadeMovimentada, and null by default.
	 */
	@Column(precision = 13, scale = 3)
	private BigDecimal quantidadeLote;
	
	@Column(length = 20)
	@Length(max = 20, message = "O codigo de agregacao não pode ultrapassar 20 caracteres")
	private String codigoAgregacao;

	/**
	 * TemporalType.DATE keeps only the calendar date, so any time of day set here is gone after a
	 * reload.
	 */
	@Temporal(TemporalType.DATE)
	private Date dataFabricacaoProdutoMedicamento;
	
	@Temporal(TemporalType.DATE)
	private Date dataValidadeProdutoMedicamento;

	/**
	 * Returns the stored Date object itself, so changing the returned value changes this entity.
	 */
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

	public String getCodigoProdutoAnvisa() {
		return codigoProdutoAnvisa;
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

	public String getCodigoAgregacao() {
		return codigoAgregacao;
	}

	public void setCodigoAgregacao(String codigoAgregacao) {
		this.codigoAgregacao = codigoAgregacao;
	}

	public Long getId() {
		return id;
	}
	
	public Integer getPosicaoItem() {
		return posicaoItem;
	}

	public void setPosicaoItem(Integer posicaoItem) {
		this.posicaoItem = posicaoItem;
	}

	public Produto getProduto() {
		return produto;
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
		return infAdicional;
	}

	public void setInfAdicional(String infAdicional) {
		this.infAdicional = infAdicional;
	}

	public String getCfop() {
		return cfop;
	}

	public void setCfop(String cfop) {
		this.cfop = cfop;
	}

	public BigDecimal getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(BigDecimal valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNcm() {
		return ncm;
	}

	public void setNcm(String ncm) {
		this.ncm = ncm;
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public BigDecimal getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}

	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public NotaFiscalEntrada getNotaFiscalEntrada() {
		return notaFiscalEntrada;
	}

	public void setNotaFiscalEntrada(NotaFiscalEntrada notaFiscalEntrada) {
		this.notaFiscalEntrada = notaFiscalEntrada;
	}

	public String getCodigoInterno() {
		return codigoInterno;
	}

	public void setCodigoInterno(String codigoInterno) {
		this.codigoInterno = codigoInterno;
	}

	public FinalidadeNota getFinalidade() {
		return finalidade;
	}

	public void setFinalidade(FinalidadeNota finalidade) {
		this.finalidade = finalidade;
	}

	public String getEanTributado() {
		return eanTributado;
	}

	public void setEanTributado(String eanTributado) {
		this.eanTributado = eanTributado;
	}

	public String getEanComercial() {
		return eanComercial;
	}

	public void setEanComercial(String eanComercial) {
		this.eanComercial = eanComercial;
	}

	public String getUnidadeTributado() {
		return unidadeTributado;
	}

	public void setUnidadeTributado(String unidadeTributado) {
		this.unidadeTributado = unidadeTributado;
	}

	public String getUnidadeComercial() {
		return unidadeComercial;
	}

	public void setUnidadeComercial(String unidadeComercial) {
		this.unidadeComercial = unidadeComercial;
	}

	public CST getCstIcms() {
		return cstIcms;
	}

	public void setCstIcms(CST cstIcms) {
		this.cstIcms = cstIcms;
	}

	public CST getCstIpi() {
		return cstIpi;
	}

	public void setCstIpi(CST cstIpi) {
		this.cstIpi = cstIpi;
	}

	public CST getCstPisCofins() {
		return cstPisCofins;
	}

	public void setCstPisCofins(CST cstPisCofins) {
		this.cstPisCofins = cstPisCofins;
	}

	public String getOrigemMercadoria() {
		return origemMercadoria;
	}

	public void setOrigemMercadoria(String origemMercadoria) {
		this.origemMercadoria = origemMercadoria;
	}

	public BigDecimal getAliquotaIcms() {
		return aliquotaIcms;
	}

	public BigDecimal getValorIcms() {
		return valorIcms;
	}

	public BigDecimal getValorBCIcms() {
		return valorBCIcms;
	}

	public BigDecimal getValorBCIcmsSt() {
		return valorBCIcmsSt;
	}

	public BigDecimal getAliquotaIcmsSt() {
		return aliquotaIcmsSt;
	}

	public BigDecimal getValorIcmsSt() {
		return valorIcmsSt;
	}

	public BigDecimal getValorBCIpi() {
		return valorBCIpi;
	}

	public BigDecimal getAliquotaIpi() {
		return aliquotaIpi;
	}

	public BigDecimal getValorIpi() {
		return valorIpi;
	}

	public BigDecimal getAliquotaPisCofins() {
		return aliquotaPisCofins;
	}

	public void setAliquotaPisCofins(BigDecimal aliquotaPisCofins) {
		this.aliquotaPisCofins = aliquotaPisCofins;
	}

	public BigDecimal getValorPisCofins() {
		return valorPisCofins;
	}

	public void setValorPisCofins(BigDecimal valorPisCofins) {
		this.valorPisCofins = valorPisCofins;
	}

	public BigDecimal getValorBCPisCofins() {
		return valorBCPisCofins;
	}

	public void setValorBCPisCofins(BigDecimal valorBCPisCofins) {
		this.valorBCPisCofins = valorBCPisCofins;
	}
	
	public void setAliquotaIcms(BigDecimal aliquotaIcms) {
		this.aliquotaIcms = aliquotaIcms;
	}

	public void setValorIcms(BigDecimal valorIcms) {
		this.valorIcms = valorIcms;
	}

	public void setValorBCIcms(BigDecimal valorBCIcms) {
		this.valorBCIcms = valorBCIcms;
	}

	public void setValorBCIcmsSt(BigDecimal valorBCIcmsSt) {
		this.valorBCIcmsSt = valorBCIcmsSt;
	}

	public void setAliquotaIcmsSt(BigDecimal aliquotaIcmsSt) {
		this.aliquotaIcmsSt = aliquotaIcmsSt;
	}

	public void setValorIcmsSt(BigDecimal valorIcmsSt) {
		this.valorIcmsSt = valorIcmsSt;
	}

	public void setValorBCIpi(BigDecimal valorBCIpi) {
		this.valorBCIpi = valorBCIpi;
	}

	public void setAliquotaIpi(BigDecimal aliquotaIpi) {
		this.aliquotaIpi = aliquotaIpi;
	}

	public void setValorIpi(BigDecimal valorIpi) {
		this.valorIpi = valorIpi;
	}
	
	/**
	 * Reads the same five fields that equals compares, so items that are equal always produce the
	 * same hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cfop == null) ? 0 : cfop.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((produto == null) ? 0 : produto.hashCode());
		// BigDecimal hashes and compares with its scale, so a quantity of 1 and one of 1.000000,
		// as a scale 6 column may return, give different hashes and are not equal.
		result = prime * result + ((quantidade == null) ? 0 : quantidade.hashCode());
		result = prime * result + ((valorUnitario == null) ? 0 : valorUnitario.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact runtime classes, so an instance of any subclass is never equal to a plain
		// ItemNotaFiscalEntrada.
		if (getClass() != obj.getClass())
			return false;
		ItemNotaFiscalEntrada other = (ItemNotaFiscalEntrada) obj;
		if (cfop == null) {
			if (other.cfop != null)
				return false;
		} else if (!cfop.equals(other.cfop))
			return false;
		// Two unsaved items both have a null id and pass this test, so they are equal whenever
		// cfop, produto, quantidade and valorUnitario match.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (produto == null) {
			if (other.produto != null)
				return false;
		} else if (!produto.equals(other.produto))
			return false;
		// Uses BigDecimal.equals, which is sensitive to scale; for example 2.5 and 2.50 are
		// unequal here, while compareTo would treat them as the same.
		if (quantidade == null) {
			if (other.quantidade != null)
				return false;
		} else if (!quantidade.equals(other.quantidade))
			return false;
		if (valorUnitario == null) {
			if (other.valorUnitario != null)
				return false;
		} else if (!valorUnitario.equals(other.valorUnitario))
			return false;
		return true;
	}
	
	/**
	 * Uses a get prefix for the boolean instead of is, so tools that look for isEstoqueGerado will
	 * not find it.
	 */
	public boolean getEstoqueGerado() {
		return estoqueGerado;
	}

	public void setEstoqueGerado(boolean estoqueGerado) {
		this.estoqueGerado = estoqueGerado;
	}
	
	public BigDecimal getQuantidadeMovimentada() {
		return quantidadeMovimentada;
	}

	public void setQuantidadeMovimentada(BigDecimal quantidadeMovimentada) {
		this.quantidadeMovimentada = quantidadeMovimentada;
	}

	public BigDecimal getValorFrete() {
		return valorFrete;
	}

	public void setValorFrete(BigDecimal valorFrete) {
		this.valorFrete = valorFrete;
	}

	public BigDecimal getValorOutrasDespesas() {
		return valorOutrasDespesas;
	}

	public void setValorOutrasDespesas(BigDecimal valorOutrasDespesas) {
		this.valorOutrasDespesas = valorOutrasDespesas;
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

	public BigDecimal getValorFCP() {
		return valorFCP;
	}
	
	public void setValorFCP(BigDecimal valorFCP) {
		this.valorFCP = valorFCP;
	}
	
	public BigDecimal getValorFCPST() {
		return valorFCPST;
	}
	
	public void setValorFCPST(BigDecimal valorFCPST) {
		this.valorFCPST = valorFCPST;
	}

	@Override
	public String toString() {
		// Includes the invoice's own toString output, so whatever that method prints becomes part
		// of this text.
		return "ItemNotaFiscal [id=" + id + ", notaFiscal=" + notaFiscalEntrada + ", produto=" + produto + "]";
	}

	/**
	 * Returns red when no produto is linked and black otherwise, using SWT system colour
	 * constants, so it needs the SWT display to be available.
	 */
	public Color colorSemProduto() {
		if (this.getProduto() == null) {
			return ResourceManager.getColor(SWT.COLOR_RED);
		} else {
			return ResourceManager.getColor(SWT.COLOR_BLACK);
		}
	}
	
	/**
	 * Protected, so only this package and subclasses can call it. The copy is shallow: produto,
	 * the invoice, the CST references and the Date fields are shared with the original, not
	 * duplicated.
	 */
	@Override
	protected ItemNotaFiscalEntrada clone() throws CloneNotSupportedException {
		// The cast always succeeds because Object.clone returns an object of the same runtime
		// class.
		ItemNotaFiscalEntrada clone = (ItemNotaFiscalEntrada) super.clone();
		// Clearing the id makes the copy count as unsaved, so persisting it inserts a new row
		// instead of overwriting the original's row.
		clone.setId(null);
		return clone;
	}
	
}
