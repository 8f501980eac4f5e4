/*
 * JPA entity for a delivery or counter order. It holds customer and address data, an ordered item
 * list, payment forms and the money totals, and it is exposed as a fiscal document through
 * IDocFiscal. atualizarValorTotal walks the items, sets each item's service fee through
 * inserirTaxaServicoItem, lets the item compute its own totals, then stores the cash, term and
 * chosen totals. calcularValorPagoTroco reads those stored totals, so it gives a current change
 * value only after atualizarValorTotal has run. Each new instance starts as ABERTA, dated now, and
 * linked to the logged-in company taken from EmpresaHelper.
 */
package br.com.velvonor.ecf.dominio.modelo.delivery;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPessoaDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IFormaPagamentoDocumentoFiscal;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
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
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * The data column is indexed for date queries, and EclipseLink's alwaysRefresh makes query results
 * overwrite any cached copy of a Delivery.
 */
@Entity
@Indexes(@Index(name = "idx_delivery_data", columnNames = { "data" }))
@Cache(alwaysRefresh = true)
public class Delivery implements Serializable, IDocFiscal {

    private static final long serialVersionUID = -3445079286743316262L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // Business number kept apart from the generated id; getNumero returns it to fiscal-document
    // callers.
    @Column
    private Long numeroDelivery;

    // Defaults to the instant the object is built; getDataEmissao returns this value.
    @Temporal(TemporalType.TIMESTAMP)
    private Date data = new Date();

    @Temporal(TemporalType.TIMESTAMP)
    private Date dataFechamento;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dataSaiuEntrega;

    @Column(length = 12)
    @Length(max = 12, message = "Verifique a quantidade de digitos do campo Telefone (max. 12).")
    private String telefone;

    // True for a delivery. Counter (balcão) sales are the same flag inverted through
    // isBalcao/setBalcao, with no column of their own.
    @Column
    private boolean delivery = true;

    @ManyToOne
    private ClienteFornecedor cliente;

    @Column(length = 100)
    private String nomeCliente;

    // Digits only, up to 14 characters, which fits both an 11-digit CPF and a 14-digit CNPJ.
    // getCpfCliente falls back to the linked client's document when this is null.
    @Column(length = 14)
    @br.com.velvonor.ecf.aplicacao.annotations.Number(message = "O campo CPF/CNPJ aceita somente números")
    @Length(max = 14, message = "Verifique a quantidade de digitos do campo CPF/CNPJ (max. 14).")
    private String cpfCliente;

    @Column(length = 8)
    private String cep;

    @Column
    private String endereco;

    @Column(name = "numero")
    private String numeroEndereco;

    @Column
    private String bairro;

    @Column
    private String complemento;

    @Column
    private String referencia;

    @ManyToOne
    private Municipio cidade;

    @ManyToOne
    private Entregador entregador;

    @ManyToOne
    private Funcionario vendedor;

    // Overwritten by atualizarValorTotal with the rounded sum of every item's acrescimo.
    @Column(precision = 14, scale = 2)
    private BigDecimal adicionais = BigDecimal.ZERO;

    // Written by calcularValorPagoTroco, which clamps it at zero, or directly through
    // setValorTroco.
    @Column(precision = 14, scale = 2)
    private BigDecimal troco = BigDecimal.ZERO;

    // Sum of valorPago over formasPagamento, as set by calcularValorPagoTroco.
    @Column(precision = 14, scale = 2)
    private BigDecimal totalPago = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2)
    private BigDecimal taxaEntrega = BigDecimal.ZERO;

    // Set by calcularValorTotalDesconto to either the cash or the term discount sum, depending on
    // the term-sale flag read from the items.
    @Column(precision = 14, scale = 2)
    private BigDecimal desconto = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2)
    private BigDecimal descontoPrazo = BigDecimal.ZERO;

    // The column default lets rows inserted without this column read as 0.00.
    // calcularValorTotalJuros fills it with the sum of item interest.
    @Column(precision = 14, scale = 2, columnDefinition = "Decimal(14,2) default '0.00'")
    private BigDecimal juros = BigDecimal.ZERO;

    // Holds the total for the chosen payment mode: the term total when isVendaAPrazo is true,
    // otherwise the cash total.
    @NotNull(message = "Valor não pode ser nulo.")
    @Column(precision = 14, scale = 2)
    private BigDecimal valorTotal = BigDecimal.ZERO;

    @NotNull(message = "Valor não pode ser nulo.")
    @Column(precision = 14, scale = 2)
    private BigDecimal valorTotalPrazo = BigDecimal.ZERO;

    @NotNull(message = "Valor não pode ser nulo.")
    @Column(precision = 14, scale = 2)
    private BigDecimal valorTotalAVista = BigDecimal.ZERO;

    // Removing an item from this list deletes its row on merge, because of orphanRemoval. The
    // "ordem" column keeps list order, and that order matters because the fixed-amount service fee
    // is split by each item's 1-based position.
    @OneToMany(mappedBy = "delivery", cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    @NotEmpty(message = "Informe os produtos")
    @OrderColumn(name = "ordem")
    private List<ItemDelivery> produtos = Lists.newArrayList();

    // Resolved when the object is constructed, so it reflects whichever company is logged in at
    // that moment.
    @ManyToOne
    private Empresa empresa = EmpresaHelper.getEmpresaLogada();

    // Starts as ABERTA. isAberta treats four statuses as open.
    @Enumerated(EnumType.STRING)
    @NotNull
    private StatusDeliveryEnum status = StatusDeliveryEnum.ABERTA;

    // Payment forms are cascaded and orphan-removed the same way as produtos, and their valorPago
    // feeds calcularValorPagoTroco.
    @OneToMany(mappedBy = "delivery", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    private List<FormaPagamentoDelivery> formasPagamento = Lists.newArrayList();

    @Embedded
    private Log log = new Log();

    @Lob
    private String observacoes;

    // With geradoNotaAntecipadamente below, this flag blocks isPermitidoFinalizar when set.
    @Column(columnDefinition = "boolean default false")
    private boolean pagoEntregador = false;

    @Column
    private boolean geradoNotaAntecipadamente = false;

    @Column(columnDefinition = "boolean default false")
    private boolean faturadoAntecipadamente = false;

    // Still a persistent column, since it is not transient, but the total calculations in this
    // class read taxaServico instead.
    @Deprecated
    private BigDecimal valorTaxaServico = BigDecimal.ZERO;

    // Read either as a percentage or as a fixed amount to split, depending on the symbol passed to
    // atualizarValorTotal. A value of zero or null means no fee is applied.
    @Column(scale = 5, precision = 2, columnDefinition = "Numeric(5,2) default 0.00")
    private BigDecimal taxaServico = BigDecimal.ZERO;

    @ManyToOne
    private Caixa caixaAberto;

    // Not persisted, so a loaded Delivery always reports false until this is set in memory.
    @Transient
    private boolean descontoAutorizado = false;

    @ManyToOne
    private TabelaPreco tabelaPreco;

    // Decides which computed total counts as the document's value. The accessor pair is
    // isVendaAPrazo/setVendaAPrazo.
    @Column
    private boolean isVendaAPrazo = false;

    /**
     *
     * @return the id
     */
    public Long getId() {
	return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(final Long id) {
	this.id = id;
    }

    public BigDecimal getDescontoPrazo() {
	return descontoPrazo;
    }

    public void setDescontoPrazo(BigDecimal descontoPrazo) {
	this.descontoPrazo = descontoPrazo;
    }

    /**
     * @return the data
     */
    public Date getData() {
	return data;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(final Date data) {
	this.data = data;
    }

    /**
     * @return the dataFechamento
     */
    public Date getDataFechamento() {
	return dataFechamento;
    }

    public void setDataFechamento(final Date dataFechamento) {
	this.dataFechamento = dataFechamento;
    }

    /**
     * @return the telefone
     */
    public String getTelefone() {
	return telefone;
    }

    /**
     * @param telefone
     *            the telefone to set
     */
    public void setTelefone(final String telefone) {
	this.telefone = telefone;
    }

    /**
     * @return the delivery
     */
    public boolean isDelivery() {
	return delivery;
    }

    /**
     * @param delivery
     *            the delivery to set
     */
    public void setDelivery(final boolean delivery) {
	this.delivery = delivery;
    }

    /**
     * @return the cliente
     */
    public ClienteFornecedor getCliente() {
	return cliente;
    }

    /**
     * @param cliente
     *            the cliente to set
     */
    public void setCliente(final ClienteFornecedor cliente) {
	this.cliente = cliente;
    }

    /**
     * @return the cep
     */
    public String getCep() {
	return cep;
    }

    /**
     * @param cep
     *            the cep to set
     */
    public void setCep(final String cep) {
	this.cep = cep;
    }

    /**
     * @return the endereco
     */
    public String getEndereco() {
	return endereco;
    }

    /**
     * @param endereco
     *            the endereco to set
     */
    public void setEndereco(final String endereco) {
	this.endereco = endereco;
    }

    /**
     * @return the numeroEndereco
     */
    public String getNumeroEndereco() {
	return numeroEndereco;
    }

    /**
     * @param numeroEndereco
     *            the numeroEndereco to set
     */
    public void setNumeroEndereco(final String numeroEndereco) {
	this.numeroEndereco = numeroEndereco;
    }

    /**
     * @return the bairro
     */
    public String getBairro() {
	return bairro;
    }

    /**
     * @param bairro
     *            the bairro to set
     */
    public void setBairro(final String bairro) {
	this.bairro = bairro;
    }

    /**
     * @return the referencia
     */
    public String getReferencia() {
	return referencia;
    }

    /**
     * @param referencia
     *            the referencia to set
     */
    public void setReferencia(final String referencia) {
	this.referencia = referencia;
    }

    /**
     * @return the cidade
     */
    public Municipio getCidade() {
	return cidade;
    }

    /**
     * @param cidade
     *            the cidade to set
     */
    public void setCidade(final Municipio cidade) {
	this.cidade = cidade;
    }

    /**
     * @return the entregador
     */
    public Entregador getEntregador() {
	return entregador;
    }

    /**
     * @param entregador
     *            the entregador to set
     */
    public void setEntregador(final Entregador entregador) {
	this.entregador = entregador;
    }

    /**
     * @return the adicionais
     */
    public BigDecimal getAdicionais() {
	return adicionais;
    }

    /**
     * @param adicionais
     *            the adicionais to set
     */
    public void setAdicionais(final BigDecimal adicionais) {
	this.adicionais = adicionais;
    }

    /**
     * @return the troco
     */
    public BigDecimal getTroco() {
	return troco;
    }

    /**
     * @param troco
     *            the troco to set
     */
    public void setTroco(final BigDecimal troco) {
	this.troco = troco;
    }

    /**
     * @return the taxaEntrega
     */
    public BigDecimal getTaxaEntrega() {
	return taxaEntrega;
    }

    /**
     * @param taxaEntrega
     *            the taxaEntrega to set
     */
    public void setTaxaEntrega(final BigDecimal taxaEntrega) {
	this.taxaEntrega = taxaEntrega;
    }

    /**
     * @return the desconto
     */
    public BigDecimal getDesconto() {
	return desconto;
    }

    /**
     * @param desconto
     *            the desconto to set
     */
    public void setDesconto(final BigDecimal desconto) {
	this.desconto = desconto;
    }

    public BigDecimal getValorTotal() {
	return valorTotal;
    }

    public void setValorTotal(final BigDecimal valorTotal) {
	this.valorTotal = valorTotal;
    }

    /**
     * @return the produtos
     */
    public List<ItemDelivery> getProdutos() {
	return produtos;
    }

    /**
     * @param produtos
     *            the produtos to set
     */
    public void setProdutos(final List<ItemDelivery> produtos) {
	this.produtos = produtos;
    }

    /**
     * @return the empresa
     */
    public Empresa getEmpresa() {
	return empresa;
    }

    /**
     * @param empresa
     *            the empresa to set
     */
    public void setEmpresa(final Empresa empresa) {
	this.empresa = empresa;
    }

    /**
     * @return the log
     */
    public Log getLog() {
	return log;
    }

    /**
     * @param log
     *            the log to set
     */
    public void setLog(final Log log) {
	this.log = log;
    }

    // True only when no ClienteFornecedor is linked. A typed nomeCliente or cpfCliente does not
    // count as an informed client.
    public boolean isClienteNaoInformado() {
	if (getCliente() == null) {
	    return true;
	}
	return false;
    }

    /**
     * @return the status
     */
    public StatusDeliveryEnum getStatus() {
	return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(final StatusDeliveryEnum status) {
	this.status = status;
    }

    /**
     * @return the formasPagamento
     */
    @Override
    public List<FormaPagamentoDelivery> getFormasPagamento() {
	return formasPagamento;
    }

    /**
     * @param formasPagamento
     *            the formasPagamento to set
     */
    public void setFormasPagamento(final List<FormaPagamentoDelivery> formasPagamento) {
	this.formasPagamento = formasPagamento;
    }

    public String getNomeCliente() {
	return nomeCliente;
    }

    public void setNomeCliente(final String nomeCliente) {
	this.nomeCliente = nomeCliente;
    }

    public String getCpfCliente() {
	// An explicit cpfCliente wins. When it is null, the linked client's CPF/CNPJ is returned, and
	// null comes back when there is no client either.
	if (cpfCliente == null && getCliente() != null) {
	    return getCliente().getCpfCnpj();
	}
	return cpfCliente;
    }

    public void setCpfCliente(final String cpfCliente) {
	this.cpfCliente = cpfCliente;
    }

    public String getObservacoes() {
	return observacoes;
    }

    public void setObservacoes(final String observacoes) {
	this.observacoes = observacoes;
    }

    public BigDecimal getTotalPago() {
	return totalPago;
    }

    public void setTotalPago(final BigDecimal totalPago) {
	this.totalPago = totalPago;
    }

    public boolean isPagoEntregador() {
	return pagoEntregador;
    }

    public void setPagoEntregador(final boolean pagoEntregador) {
	this.pagoEntregador = pagoEntregador;
    }

    public boolean isGeradoNotaAntecipadamente() {
	return geradoNotaAntecipadamente;
    }

    public void setGeradoNotaAntecipadamente(final boolean geradoNotaAntecipadamente) {
	this.geradoNotaAntecipadamente = geradoNotaAntecipadamente;
    }

    public boolean isFaturadoAntecipadamente() {
	return faturadoAntecipadamente;
    }

    public void setFaturadoAntecipadamente(final boolean faturadoAntecipadamente) {
	this.faturadoAntecipadamente = faturadoAntecipadamente;
    }

    public BigDecimal getJuros() {
	return juros;
    }

    public void setJuros(final BigDecimal juros) {
	this.juros = juros;
    }

    public Long getNumeroDelivery() {
	return numeroDelivery;
    }

    public void setNumeroDelivery(final Long numeroDelivery) {
	this.numeroDelivery = numeroDelivery;
    }

    // Null items are ignored, and a null list is recreated first. The item's own delivery
    // reference is the owning side of the mapping and is not set here.
    public void adicionarProduto(final ItemDelivery item) {
	if (item == null) {
	    return;
	}
	if (produtos == null) {
	    produtos = Lists.newArrayList();
	}
	produtos.add(item);
    }

    public boolean isBalcao() {
	return !delivery;
    }

    public void setBalcao(final boolean balcao) {
	delivery = !balcao;
    }

    /**
     * @return the complemento
     */
    public String getComplemento() {
	return complemento;
    }

    /**
     * @param complemento
     *            the complemento to set
     */
    public void setComplemento(final String complemento) {
	this.complemento = complemento;
    }

    /**
     * @return the dataSaiuEntrega
     */
    public Date getDataSaiuEntrega() {
	return dataSaiuEntrega;
    }

    /**
     * @param dataSaiuEntrega
     *            the dataSaiuEntrega to set
     */
    public void setDataSaiuEntrega(final Date dataSaiuEntrega) {
	this.dataSaiuEntrega = dataSaiuEntrega;
    }

    public boolean isAberta() {
	// Open means ABERTA, PRONTO_ENTREGA, CONFERIDA or SAIU_ENTREGA, and any other status gives
	// false. status must be non-null, which holds by default.
	if (!getStatus().equals(StatusDeliveryEnum.ABERTA) && !getStatus().equals(StatusDeliveryEnum.PRONTO_ENTREGA)
		&& !getStatus().equals(StatusDeliveryEnum.CONFERIDA) && !getStatus().equals(StatusDeliveryEnum.SAIU_ENTREGA)) {
	    return false;
	}
	return true;
    }

    @Override
    public boolean isDescontoAutorizado() {
	return descontoAutorizado;
    }

    @Override
    public void setDescontoAutorizado(final boolean descontoAutorizado) {
	this.descontoAutorizado = descontoAutorizado;
    }

    // Hash uses only id, so every unsaved instance (null id) hashes to 31 * 1 + 0 = 31.
    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((id == null) ? 0 : id.hashCode());
	return result;
    }

    // Equality is by id alone. Two distinct unsaved instances, both with a null id, compare as
    // equal.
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
	final Delivery other = (Delivery) obj;
	if (id == null) {
	    if (other.id != null) {
		return false;
	    }
	} else if (!id.equals(other.id)) {
	    return false;
	}
	return true;
    }

    // Recomputes every total from the items. The cash total adds each item's valorTotalAVista plus
    // its discount, then subtracts the summed discounts once. For example, items at 18 (discount
    // 2) and 10 (discount 0) with taxaEntrega 5 give 30 + 5 − 2 = 33. The term total is
    // Σ(valorItemPrazo × quantidade) + taxaEntrega + Σ term service fees − Σ term discounts. All
    // results are rounded HALF_UP to two places, so 33.125 becomes 33.13.
    public void atualizarValorTotal(final String... taxaServicoSelecionado) {
	BigDecimal valorTotalPrazo = BigDecimal.ZERO;
	BigDecimal valorTotalVista = BigDecimal.ZERO;
	BigDecimal valorAdicional = BigDecimal.ZERO;
	BigDecimal valorTaxaServico = BigDecimal.ZERO;
	BigDecimal totalDesconto = BigDecimal.ZERO;
	BigDecimal totalDescontoPrazo = BigDecimal.ZERO;
	// 1-based position of the item, passed along so the fixed-amount fee split knows which share
	// this item gets.
	int indiceAtual = 0;

	for (ItemDelivery item : getProdutos()) {
	    indiceAtual++;
	    // The fee is set before the item computes its totals, so calcularValorTotal and
	    // calcularValorTotalPrazo see the fee just assigned.
	    inserirTaxaServicoItem(item, indiceAtual, taxaServicoSelecionado);
	    item.calcularValorTotal();
	    item.calcularValorTotalPrazo();
	    valorTaxaServico = valorTaxaServico.add(item.getValorTaxaServicoPrazo());
	    valorTotalVista = valorTotalVista.add(item.getValorTotalAVista().add(item.getDesconto()));
	    totalDesconto = totalDesconto.add(item.getDesconto());
	    // A missing term discount counts as zero.
	    totalDescontoPrazo = totalDescontoPrazo.add(item.getValorDescontoPrazo() != null ? item.getValorDescontoPrazo() : BigDecimal.ZERO);
	    valorTotalPrazo = valorTotalPrazo.add(item.getValorItemPrazo().multiply(item.getQuantidade()));
	    valorAdicional = valorAdicional.add(item.getAcrescimo());
	}

	// The delivery fee is added once to the whole order, not per item.
	valorTotalVista = valorTotalVista.add(getTaxaEntrega()).subtract(totalDesconto);
	valorTotalPrazo = valorTotalPrazo.add(getTaxaEntrega()).add(valorTaxaServico).subtract(totalDescontoPrazo);

	// valorTotal mirrors whichever of the two totals matches the sale mode, and both totals are
	// stored as well.
	setValorTotal(isVendaAPrazo() ? valorTotalPrazo.setScale(2, RoundingMode.HALF_UP) : valorTotalVista.setScale(2, RoundingMode.HALF_UP));
	setValorTotalAVista(valorTotalVista.setScale(2, RoundingMode.HALF_UP));
	setValorTotalPrazo(valorTotalPrazo.setScale(2, RoundingMode.HALF_UP));
	setAdicionais(valorAdicional.setScale(2, RoundingMode.HALF_UP));
    }

    // Sets an item's cash and term service fees from taxaServico. The symbol is the last argument
    // given: "%" means a percentage, "R$" means a fixed amount split across the items. No
    // argument, or any other symbol, leaves the item's fees untouched.
    public void inserirTaxaServicoItem(final ItemDelivery item, final int indiceAtual, final String... taxaServicoSelecionado) {
	String simboloSelecionado = "";
	// Only the last element survives the loop. With no elements the symbol stays "" and neither
	// branch matches.
	for (String taxaSelecionado : taxaServicoSelecionado) {
	    simboloSelecionado = taxaSelecionado;
	}

	// With a zero or null fee nothing is written, so items keep whatever fee values they already
	// carry.
	if ((getTaxaServico() != null) && (getTaxaServico().compareTo(BigDecimal.ZERO) > 0)) {
	    // With "%", the item's cash-price base (valorUnitario × quantidade + acrescimo) is taken
	    // as a percentage by calcularValorPercentual, and that result is stored as it is.
	    // The term-price fee is computed only when the company preference uses
	    // term prices; otherwise it keeps whatever value the item already had.
	    if (simboloSelecionado.equals("%")) {

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo() && (getTaxaServico() != null) && (getTaxaServico().compareTo(BigDecimal.ZERO) > 0)) {
		    BigDecimal valorTaxaPrazo = MoneyHelper.calcularValorPercentual(item.getValorItemPrazo().multiply(item.getQuantidade()).add(item.getAcrescimo()), getTaxaServico());
		    item.setValorTaxaServicoPrazo(valorTaxaPrazo);
		}

		BigDecimal valorTaxaAvista = MoneyHelper.calcularValorPercentual(item.getValorUnitario().multiply(item.getQuantidade()).add(item.getAcrescimo()), getTaxaServico());
		item.setValorTaxaServico(valorTaxaAvista);

	    } else if (simboloSelecionado.equals("R$")) {
		// The number of lines in the order, not the item's quantity, is the divisor. It is the
		// same for every item in one atualizarValorTotal pass.
		int quantidade = getProdutos().size();

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo() && (getTaxaServico() != null) && (getTaxaServico().compareTo(BigDecimal.ZERO) > 0)) {
		    BigDecimal valorTaxaPrazo = MoneyHelper.ratearValorEntreProdutos(getTaxaServico(), quantidade, indiceAtual);
		    item.setValorTaxaServicoPrazo(valorTaxaPrazo);
		}

		// Each item receives the share that ratearValorEntreProdutos assigns to its position out
		// of the number of lines. The term share above is only written when the company preference
		// uses term prices.
		BigDecimal valorTaxa = MoneyHelper.ratearValorEntreProdutos(getTaxaServico(), quantidade, indiceAtual);
		item.setValorTaxaServico(valorTaxa);
	    }
	}
    }

    // Treats taxaServico as a percentage of the given amount, whatever symbol the totals use, and
    // changes no state. It returns zero when no fee is set.
    public BigDecimal inserirTaxaServicoAdicional(final BigDecimal adicional) {
	if ((getTaxaServico() != null) && (getTaxaServico().compareTo(BigDecimal.ZERO) > 0)) {
	    return MoneyHelper.calcularValorPercentual(adicional, getTaxaServico());
	}

	return BigDecimal.ZERO;

    }

    // Sums cash discounts and, only when the company preference uses term prices, term discounts.
    // The sale mode is read from each item's parent, so the last item decides it, and an empty
    // list leaves it false. For example, with discounts 2 and 3, term discounts 1 and 1, and the
    // preference on, a term sale stores desconto 2 and a cash sale stores desconto 5.
    // descontoPrazo is 2 either way.
    public void calcularValorTotalDesconto() {
	BigDecimal valor = BigDecimal.ZERO;
	BigDecimal valorPrazo = BigDecimal.ZERO;
	boolean isPrazo = false;
	for (ItemDelivery item : getProdutos()) {
	    valor = valor.add(item.getDesconto());
	    // Each item's delivery reference must be non-null here.
	    isPrazo = item.getDelivery().isVendaAPrazo;
	    if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo() && item.getValorDescontoPrazo() != null) {
		valorPrazo = valorPrazo.add(item.getValorDescontoPrazo());
	    }
	}

	setDesconto(isPrazo ? valorPrazo : valor);
	setDescontoPrazo(valorPrazo);
    }

    // With no items this stores zero.
    public void calcularValorTotalJuros() {
	BigDecimal valor = BigDecimal.ZERO;
	for (ItemDelivery item : getProdutos()) {
	    valor = valor.add(item.getJuros());
	}
	setJuros(valor);
    }

    // Change is what was paid minus the total for the sale mode, never below zero. For example,
    // 50.00 paid against 42.50 gives 7.50, and 40.00 paid gives 0. The totals must already be
    // computed by atualizarValorTotal.
    public void calcularValorPagoTroco() {
	BigDecimal total = BigDecimal.ZERO;
	for (FormaPagamentoDelivery forma : getFormasPagamento()) {
	    total = total.add(forma.getValorPago());
	}
	setTotalPago(total);
	BigDecimal troco = total.subtract(isVendaAPrazo() ? getValorTotalPrazo() : getValorTotal());
	if (troco.compareTo(BigDecimal.ZERO) < 0) {
	    troco = BigDecimal.ZERO;
	}
	setTroco(troco);
    }

    // Sums the cash-side service fee of the items, skipping null fees. The result is returned and
    // not stored in any field.
    public BigDecimal calcularValorTotalTaxaServico() {
	BigDecimal totalTaxa = BigDecimal.ZERO;

	for (ItemDelivery item : produtos) {
	    if (item.getValorTaxaServico() != null) {
		totalTaxa = totalTaxa.add(item.getValorTaxaServico());
	    }
	}

	return totalTaxa;
    }

    // Joins item descriptions with " + " and then cuts the last two characters. "Pizza + Suco + "
    // becomes "Pizza + Suco " with one trailing space. With no items the end index is −2 and
    // substring throws StringIndexOutOfBoundsException, so callers need at least one item.
    public String getDescricaoItensDelivery() {
	final StringBuilder descricao = new StringBuilder();
	for (final ItemDelivery item : getProdutos()) {
	    descricao.append(item.getDescricaoProduto()).append(" + ");
	}
	return descricao.substring(0, descricao.length() - 2);
    }

    @Override
    public Date getDataEmissao() {
	return getData();
    }

    @Override
    public BigDecimal getValorTotalDocumento() {
	return isVendaAPrazo() ? getValorTotalPrazo() : getValorTotal();
    }

    @Override
    public ClienteFornecedor getDestinatario() {
	return getCliente();
    }

    @Override
    public void setDestinatario(final ClienteFornecedor destinatario) {
	setCliente(destinatario);
    }

    // Returns null, and setFuncionario below ignores its argument. The seller is kept separately
    // in vendedor.
    @Override
    public Funcionario getFuncionario() {
	return null;
    }

    @Override
    public void setFuncionario(final Funcionario funcionario) {

    }

    // No fiscal model is given for this document.
    @Override
    public String getModelo() {
	return null;
    }

    @Override
    public BigDecimal getValorTroco() {
	return getTroco();
    }

    // Writes straight to troco, with no clamping at zero.
    @Override
    public void setValorTroco(final BigDecimal valorTroco) {
	troco = valorTroco;
    }

    // Builds "street, number - district" and skips blank parts. For example, "Rua A", "10",
    // "Centro" gives "Rua A, 10 - Centro", while a blank street gives ", 10 - Centro".
    // Complemento, referencia, cidade and cep are not included.
    public String getEnderecoCompleto() {
	StringBuilder enderecoStr = new StringBuilder();
	if (!StringUtils.isBlank(getEndereco())) {
	    enderecoStr.append(getEndereco());
	}
	if (!StringUtils.isBlank(getNumeroEndereco())) {
	    enderecoStr.append(", ").append(getNumeroEndereco());
	}
	if (!StringUtils.isBlank(getBairro())) {
	    enderecoStr.append(" - ").append(getBairro());
	}
	return enderecoStr.toString();
    }

    // Finalizing is refused once the order has been invoiced or had its fiscal note generated in
    // advance.
    public boolean isPermitidoFinalizar() {
	if (faturadoAntecipadamente) {
	    return false;
	}

	return !geradoNotaAntecipadamente;
    }

    // No sales origins are reported for this document type.
    @Override
    public List<VendasOrigem> getOrigemVenda() {
	return null;
    }

    public Funcionario getVendedor() {
	return vendedor;
    }

    public void setVendedor(final Funcionario vendedor) {
	this.vendedor = vendedor;
    }

    @Override
    public Caixa getCaixaAberto() {
	return caixaAberto;
    }

    @Override
    public void setCaixaAberto(final Caixa caixaAberto) {
	this.caixaAberto = caixaAberto;
    }

    @Deprecated
    public BigDecimal getValorTaxaServico() {
	return valorTaxaServico;
    }

    @Deprecated
    public void setValorTaxaServico(final BigDecimal valorTaxaServico) {
	this.valorTaxaServico = valorTaxaServico;
    }

    public BigDecimal getTaxaServico() {
	return taxaServico;
    }

    public void setTaxaServico(BigDecimal taxaServico) {
	this.taxaServico = taxaServico;
    }

    // Group is not tracked, so this returns null and setGrupo below ignores its argument.
    @Override
    public GrupoDespesaReceita getGrupo() {
	return null;
    }

    // Series, access key and environment, further below, are all null for this document.
    public Integer getSerie() {
	return null;
    }

    @Override
    public void setGrupo(final GrupoDespesaReceita grupo) {

    }

    public Long getNumero() {
	return getNumeroDelivery();
    }

    public String getChaveAcesso() {
	return null;
    }

    @Override
    public IPessoaDocumentoFiscal getEmitente() {
	return getEmpresa().getCliFor();
    }

    public AmbienteEnum getTipoAmbiente() {
	return null;
    }

    // Same list as getFormasPagamento, typed for the fiscal-document payment interface.
    public List<? extends IFormaPagamentoDocumentoFiscal> getFormasPagamentos() {
	return getFormasPagamento();
    }

    public BigDecimal getValorTotalSemTaxaEntrega() {
	// Subtracts the delivery fee from valorTotal, which is the term total for term sales.
	return getValorTotal().subtract(getTaxaEntrega());
    }

    public TabelaPreco getTabelaPreco() {
	return tabelaPreco;
    }

    public void setTabelaPreco(TabelaPreco tabelaPreco) {
	this.tabelaPreco = tabelaPreco;
    }

    public BigDecimal getValorTotalPrazo() {
	return valorTotalPrazo;
    }

    public void setValorTotalPrazo(BigDecimal valorTotalPrazo) {
	this.valorTotalPrazo = valorTotalPrazo;
    }

    public BigDecimal getValorTotalAVista() {
	return valorTotalAVista;
    }

    public void setValorTotalAVista(BigDecimal valorTotalAVista) {
	this.valorTotalAVista = valorTotalAVista;
    }

    public boolean isVendaAPrazo() {
	return isVendaAPrazo;
    }

    public void setVendaAPrazo(boolean isVendaAPrazo) {
	this.isVendaAPrazo = isVendaAPrazo;
    }

    @Override
    public List<String> getCnpjAutoXML() {
	return null;
    }
}
