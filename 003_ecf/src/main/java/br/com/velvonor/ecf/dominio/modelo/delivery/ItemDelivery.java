/*
 * Persists one line of a delivery order: the product, quantity, unit prices for cash and credit
 * ("a prazo") sales, discounts, surcharges, interest, service fee and, for pizzas, size, type,
 * crust and flavours. Callers set prices and adjustments and then call calcularValorTotal and
 * calcularValorTotalPrazo, which write the stored totals. calcularTotalItem and
 * getAcrescimosCalculado work out amounts on demand and store nothing. Adicionais and flavour
 * entries are saved and deleted along with the item. Identity rests on the database id alone, and
 * the IItemVenda and IPizza contracts let sale and pizza code handle the item through those
 * interfaces.
 */
package br.com.velvonor.ecf.dominio.modelo.delivery;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemVenda;
import br.com.velvonor.ecf.aplicacao.services.BordaPizzaService;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusItemDeliveryEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.BordaPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.IPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TamanhoPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TipoPizza;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import org.apache.log4j.Logger;
import org.eclipse.persistence.annotations.Cache;

/**
 * EclipseLink's alwaysRefresh makes queries overwrite a cached instance with the row's current
 * database state, so changes saved by another session show up on the next read.
 */
@Entity
@Cache(alwaysRefresh = true)
public class ItemDelivery implements Serializable, Cloneable, IItemVenda, IPizza {

    private static final long serialVersionUID = -7833836700000592279L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Starts at zero and is subtracted with no null check in calcularValorTotal, so a null set
     * here makes that method throw.
     */
    @Column(scale = 2, precision = 14)
    private BigDecimal desconto = BigDecimal.ZERO;

    // Desconto caso feito no prazo
    @Column(precision = 14, scale = 2, columnDefinition = "NUMERIC(14,2) default 0.00")
    private BigDecimal descontoPrazo;

    /**
     * Campo de acréscimos feitos sem percentual.
     */
    @Column(precision = 14, scale = 2, columnDefinition = "Decimal(14,2) default '0.00'")
    private BigDecimal acrescimo = BigDecimal.ZERO;

    /**
     * Read only by getAcrescimosCalculado; neither stored total adds interest.
     */
    @Column(precision = 14, scale = 2, columnDefinition = "Decimal(14,2) default '0.00'")
    private BigDecimal juros = BigDecimal.ZERO;

    /**
     * Cash unit price, also exposed as getValorUnitario; both calcular methods do nothing while
     * this or quantidade is null.
     */
    @Column(precision = 12, scale = 2)
    private BigDecimal valorItem;

    @Column(precision = 12, scale = 2)
    private BigDecimal valorItemAVista = BigDecimal.ZERO;

    /**
     * Credit unit price, used by calcularValorTotalPrazo and by calcularTotalItem(true).
     */
    @Column(precision = 12, scale = 2)
    private BigDecimal valorItemPrazo = BigDecimal.ZERO;

    /**
     * Unlike valorTotalAVista, this total ignores the discount and the service fee.
     */
    @Column(precision = 12, scale = 2)
    private BigDecimal valorTotal;

    @Column(precision = 12, scale = 2)
    private BigDecimal valorTotalAVista;

    @Column(precision = 12, scale = 2)
    private BigDecimal valorTotalPrazo;
    
    /**
     * No calculation in this class reads this value.
     */
    @Column(precision = 12, scale = 2)
    private BigDecimal valorTaxa = BigDecimal.ZERO;

    @Column
    private String descricaoProduto;

    /**
     * Scale 4 permits fractional quantities such as 0.5 for sales by weight.
     */
    @Column(precision = 10, scale = 4)
    private BigDecimal quantidade;

    @ManyToOne
    private Produto produto;

    @ManyToOne
    private Produto kitProduto;

    @ManyToOne
    private Delivery delivery;

    /**
     * The initializer runs on every construction, including when JPA builds an instance to load a
     * row, and the stored value then replaces it.
     */
    @ManyToOne
    private Empresa empresa = EmpresaHelper.getEmpresaLogada();

    /**
     * With orphanRemoval, an adicional dropped from this list is deleted from the database when
     * the item is merged.
     */
    @OneToMany(mappedBy = "itemDelivery", cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    private List<AdicionalItemDelivery> adicionais = Lists.newArrayList();

    @Column
    private String observacoes;

    @Column
    private Date dataFechamento;

    @Column
    private Date dataInicio;

    /**
     * Read back through getStatus, not getStatusItem.
     */
    @Column
    private StatusItemDeliveryEnum statusItem;

    // Marcação não persistida do item
    @Transient
    private boolean checked = false;

    /**
     * Added into valorTotalAVista and counted by getAcrescimosCalculado; the credit-side fee is
     * held apart in valorTaxaServicoPrazo.
     */
    @Column(scale = 2, precision = 14)
    private BigDecimal valorTaxaServico = BigDecimal.ZERO;

    // Taxa de serviço para o valor a prazo
    @Column(scale = 2, precision = 14)
    private BigDecimal valorTaxaServicoPrazo = BigDecimal.ZERO;

    // Promoção vinculada ao produto
    @Transient
    private PromocaoProduto promocaoProduto;

    // PIZZA
    @ManyToOne
    private TamanhoPizza tamanhoPizza;

    @ManyToOne
    private BordaPizza bordaPizza;

    @ManyToOne
    private TipoPizza tipoPizza;

    /**
     * Cascade and orphanRemoval apply here as for adicionais: flavour rows follow the item's
     * lifecycle.
     */
    @OneToMany(mappedBy = "itemDelivery", cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    private List<SaborPizzaItemDelivery> saboresPizza = Lists.newArrayList();

    @Column
    private Integer ordem;

    /**
     * JPA needs the no-argument constructor to build instances when loading rows.
     */
    public ItemDelivery() {

    }

    public Long getId() {
	return id;
    }

    public void setId(Long id) {
	this.id = id;
    }

    public Date getDataFechamento() {
	return dataFechamento;
    }

    public void setDataFechamento(Date dataFechamento) {
	this.dataFechamento = dataFechamento;
    }

    public Date getDataInicio() {
	return dataInicio;
    }

    public void setDataInicio(Date dataInicio) {
	this.dataInicio = dataInicio;
    }

    public void setStatusItem(StatusItemDeliveryEnum statusItem) {
	this.statusItem = statusItem;
    }

    public StatusItemDeliveryEnum getStatus() {
	return statusItem;
    }

    public BigDecimal getDesconto() {
	return desconto;
    }

    public void setDesconto(BigDecimal desconto) {
	this.desconto = desconto;
    }

    public BigDecimal getValorItem() {
	return valorItem;
    }

    public void setValorItem(BigDecimal valorItem) {
	this.valorItem = valorItem;
    }

    @Override
    public BigDecimal getValorTotal() {
	return valorTotal;
    }

    @Override
    public void setValorTotal(BigDecimal valorTotal) {
	this.valorTotal = valorTotal;
    }

    public String getDescricaoProduto() {
	return descricaoProduto;
    }

    public void setDescricaoProduto(String descricaoProduto) {
	this.descricaoProduto = descricaoProduto;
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
    public Produto getProduto() {
	return produto;
    }

    public void setProduto(Produto produto) {
	this.produto = produto;
    }

    public Delivery getDelivery() {
	return delivery;
    }

    public void setDelivery(Delivery delivery) {
	this.delivery = delivery;
    }

    public Empresa getEmpresa() {
	return empresa;
    }

    public void setEmpresa(Empresa empresa) {
	this.empresa = empresa;
    }

    public List<AdicionalItemDelivery> getAdicionais() {
	return adicionais;
    }

    public void setAdicionais(List<AdicionalItemDelivery> adicionais) {
	this.adicionais = adicionais;
    }

    public boolean isChecked() {
	return checked;
    }

    public void setChecked(boolean checked) {
	this.checked = checked;
    }

    public BigDecimal getAcrescimo() {
	return acrescimo;
    }

    public void setAcrescimo(BigDecimal acrescimo) {
	this.acrescimo = acrescimo;
    }

    public BigDecimal getValorTaxa() {
        return valorTaxa;
    }

    public void setValorTaxa(BigDecimal valorTaxa) {
        this.valorTaxa = valorTaxa;
    }

    public BigDecimal getJuros() {
	return juros;
    }

    public void setJuros(BigDecimal juros) {
	this.juros = juros;
    }

    public String getObservacoes() {
	return observacoes;
    }

    public void setObservacoes(String observacoes) {
	this.observacoes = observacoes;
    }

    @Override
    public Produto getKitProduto() {
        return kitProduto;
    }

    public void setKitProduto(Produto kitProduto) {
        this.kitProduto = kitProduto;
    }

    /**
     * A null argument is logged and ignored, and a null list is created on first use, so the
     * method never throws for those cases.
     */
    public void adicionarAdicional(AdicionalItemDelivery adicionalItem) {

	if (adicionalItem == null) {
	    Logger.getLogger(ItemDelivery.class).error("Adicional não informado. Verifique isso!");
	    return;
	}

	if (adicionais == null) {
	    Logger.getLogger(ItemDelivery.class).debug("Instanciada a lista de adicionais do item gourmet");
	    adicionais = Lists.newArrayList();
	}

	// Because the list is mappedBy, the link is stored from the adicional's own itemDelivery
	// reference, which this method does not set.
	adicionais.add(adicionalItem);
	Logger.getLogger(ItemDelivery.class)
		.info("Inserido na lista de adicionais o adicional do item gourmet informado");
    }

    /**
     * Null arguments and empty or null lists are logged and skipped with no exception.
     */
    public void removerAdicional(AdicionalItemDelivery adicionalItem) {

	if (adicionalItem == null) {
	    Logger.getLogger(ItemDelivery.class).error("Adicional não informado. Verifique isso!");
	    return;
	}

	if (adicionais == null || adicionais.isEmpty()) {
	    Logger.getLogger(ItemDelivery.class)
		    .warn("A lista de adicionais do item gourmet está vazia. Não será removido nenhum item!");
	    return;
	}

	// List.remove drops only the first element equal to the argument, so it depends on
	// AdicionalItemDelivery's equals.
	adicionais.remove(adicionalItem);
	Logger.getLogger(ItemDelivery.class)
		.info("Removido da lista de adicionais o adicional do item gourmet informado");
    }

    /**
     * Example: valorItem 10.00, quantidade 2, desconto 1.00, acrescimo 0.50 and valorTaxaServico
     * 2.00 give valorTotal 20.50 and valorTotalAVista 21.50.
     */
    public void calcularValorTotal() {
	// If either value is null, both totals keep their previous values rather than being reset.
	if (quantidade != null && valorItem != null) {
	    this.valorTotal = valorItem.multiply(quantidade).add(NumberHelper.zeroIfNull(acrescimo));
	    this.valorTotalAVista = valorItem.multiply(quantidade).subtract(desconto)
		    .add(NumberHelper.zeroIfNull(acrescimo)).add(NumberHelper.zeroIfNull(valorTaxaServico));
	}
    }

    /**
     * Example: valorItemPrazo 11.00, quantidade 2, descontoPrazo null and acrescimo 1.00 give
     * valorTotalPrazo 23.00.
     */
    public void calcularValorTotalPrazo() {
        if (quantidade != null && valorItem != null) {
            // The guard tests valorItem, but the product uses valorItemPrazo; no service fee is
            // added on this side.
            this.valorTotalPrazo = valorItemPrazo.multiply(quantidade)
                    .subtract(descontoPrazo != null ? descontoPrazo : BigDecimal.ZERO)
                    .add(NumberHelper.zeroIfNull(acrescimo));
        }
    }

    /**
     * Example: "X" with an added "A" and a removed "B" becomes "X + A - B"; with no adicionais the
     * plain description is returned.
     */
    public String getDescricaoComAdicionais() {
	StringBuilder descricao = new StringBuilder();
	descricao.append(getDescricaoProduto());

	if (adicionais != null && !adicionais.isEmpty()) {

	    for (AdicionalItemDelivery adicional : adicionais) {

		descricao.append(adicional.isAdicionando() ? " + " : " - ");
		descricao.append(adicional.getAdicional().getDescricao());
	    }
	}

	return descricao.toString();
    }

    /**
     * Builds "product size (flavour1, flavour2)" plus " Borda crust" for a non-default crust;
     * produto, tamanhoPizza and bordaPizza must all be set or this throws.
     */
    @Override
    public String getDescricaoComponentesPizza() {
	StringBuilder descricao = new StringBuilder();

	descricao.append(this.produto.getDescricao());
	descricao.append(" ");
	descricao.append(this.tamanhoPizza.getDescricao());
	descricao.append(" (");

	for (SaborPizzaItemDelivery saborItem : saboresPizza) {
	    descricao.append(saborItem.getSabor().getDescricao());

	    // A comma goes after every flavour except the one whose first index is the last position.
	    if (saboresPizza.indexOf(saborItem) + 1 < saboresPizza.size()) {
		descricao.append(", ");
	    }
	}

	descricao.append(")");

	// A new BordaPizzaService is created on each call to fetch the default crust, and the crust
	// name is appended only when this item's crust differs from it.
	if (!bordaPizza.equals(new BordaPizzaService().getBordaPadrao())) {
	    descricao.append(" Borda ");
	    descricao.append(this.bordaPizza.getDescricao());
	}

	return descricao.toString();
    }

    /**
     * Shallow copy. Clearing id and delivery lets the copy persist as a new row under another
     * order. Adicionais get a fresh list, and saboresPizza a fresh list of new flavour entries
     * pointing at the copy; the pizza references are still shared with the original.
     */
    @Override
    public ItemDelivery clone() throws CloneNotSupportedException {

	ItemDelivery itemNovo = (ItemDelivery) super.clone();

	itemNovo.setId(null);
	itemNovo.setDelivery(null);
	itemNovo.setAdicionais(new ArrayList<AdicionalItemDelivery>());
	itemNovo.setSaboresPizza(new ArrayList<SaborPizzaItemDelivery>());
	for (SaborPizzaItemDelivery saborItem : saboresPizza) {
	    SaborPizzaItemDelivery saborNovo = new SaborPizzaItemDelivery();
	    saborNovo.setItemDelivery(itemNovo);
	    saborNovo.setSabor(saborItem.getSabor());
	    itemNovo.getSaboresPizza().add(saborNovo);
	}

	return itemNovo;
    }

    /**
     * Example: quantidade 3, unit price 5.00, desconto 2.00, acrescimo 1.00 give 15.00 - 2.00 +
     * 1.00 = 14.00; the service fee and interest are not included.
     */
    public BigDecimal calcularTotalItem(boolean isVendaAPrazo) {
	BigDecimal quantidade = NumberHelper.zeroIfNull(getQuantidade());
	BigDecimal valorUnitario = NumberHelper.zeroIfNull(isVendaAPrazo ? getValorItemPrazo() : getValorItem());
	BigDecimal desconto = NumberHelper.zeroIfNull(getDesconto());

	valorUnitario = MoneyHelper.multiplicar(quantidade, valorUnitario);

	// Desconto
	if (desconto.compareTo(BigDecimal.ZERO) != 0) {
	    // Any non-zero discount is applied, so a negative one raises the total.
	    valorUnitario = valorUnitario.subtract(desconto);
	}

	// Only a positive surcharge is added; getAcrescimo has no null guard here, unlike the other
	// inputs.
	if (getAcrescimo().compareTo(BigDecimal.ZERO) > 0) {
	    valorUnitario = valorUnitario.add(getAcrescimo());
	}

	// Rounded to two decimal places by MoneyHelper after all adjustments.
	return MoneyHelper.arredondarDuasCasas(valorUnitario);
    }

    /**
     * Calcula o valor de acréscimo com base na taxa de serviço e no juros.
     * 
     * @return
     */
    public BigDecimal getAcrescimosCalculado() {
	BigDecimal acrescimo = BigDecimal.ZERO;
	BigDecimal taxaServico = NumberHelper.zeroIfNull(getValorTaxaServico());
	BigDecimal juros = NumberHelper.zeroIfNull(getJuros());

	// Example: juros 1.20 and taxaServico 3.00 give 4.20; negative values are skipped, and the
	// acrescimo field is not counted.
	if (juros.compareTo(BigDecimal.ZERO) > 0) {
	    acrescimo = acrescimo.add(juros);
	}

	if (taxaServico.compareTo(BigDecimal.ZERO) > 0) {
	    acrescimo = acrescimo.add(taxaServico);
	}

	return MoneyHelper.arredondarDuasCasas(acrescimo);
    }

    /**
     * Only the id is hashed, so the hash of a new item changes once the database assigns its id.
     */
    @Override
    public int hashCode() {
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
	if (getClass() != obj.getClass())
	    return false;
	ItemDelivery other = (ItemDelivery) obj;
	// Two unsaved items, both with null id, compare equal.
	if (id == null) {
	    if (other.id != null)
		return false;
	} else if (!id.equals(other.id))
	    return false;
	return true;
    }

    @Override
    public BigDecimal getValorUnitario() {
	return getValorItem();
    }

    @Override
    public BigDecimal getValorDesconto() {
	return getDesconto();
    }

    /**
     * A delivery item never refers to a service, so this always returns null.
     */
    @Override
    public Servico getServico() {
	return null;
    }

    @Override
    public void setValorDesconto(BigDecimal valor) {
	setDesconto(valor);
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

    @Override
    public TamanhoPizza getTamanhoPizza() {
	return tamanhoPizza;
    }

    @Override
    public void setTamanhoPizza(TamanhoPizza tamanhoPizza) {
	this.tamanhoPizza = tamanhoPizza;
    }

    @Override
    public BordaPizza getBordaPizza() {
	return bordaPizza;
    }

    @Override
    public void setBordaPizza(BordaPizza bordaPizza) {
	this.bordaPizza = bordaPizza;
    }

    @Override
    public TipoPizza getTipoPizza() {
	return tipoPizza;
    }

    @Override
    public void setTipoPizza(TipoPizza tipoPizza) {
	this.tipoPizza = tipoPizza;
    }

    @Override
    public List<SaborPizzaItemDelivery> getSaboresPizza() {
	return saboresPizza;
    }

    public void setSaboresPizza(List<SaborPizzaItemDelivery> saboresPizza) {
	this.saboresPizza = saboresPizza;
    }

    /**
     * Example: size 30.00, type 5.00 and crust 4.00 give 39.00; zero is returned unless all three
     * are set.
     */
    @Override
    public BigDecimal getValorTotalPizza() {
	if (tamanhoPizza == null || tipoPizza == null || bordaPizza == null) {
	    return BigDecimal.ZERO;
	}

	return tamanhoPizza.getValor().add(tipoPizza.getValor()).add(bordaPizza.getValor());
    }

    /**
     * Any one of size, type or crust being set marks the item as a pizza.
     */
    @Override
    public boolean isPizza() {
	if (tamanhoPizza == null && tipoPizza == null && bordaPizza == null) {
	    return false;
	}

	return true;
    }

    @Override
    public BigDecimal getValorTaxaServicoPrazo() {
	return valorTaxaServicoPrazo;
    }

    @Override
    public void setValorTaxaServicoPrazo(BigDecimal valorTaxaServicoPrazo) {
	this.valorTaxaServicoPrazo = valorTaxaServicoPrazo;
    }

    public BigDecimal getValorItemAVista() {
	return valorItemAVista;
    }

    public void setValorItemAVista(BigDecimal valorItemAVista) {
	this.valorItemAVista = valorItemAVista;
    }

    public BigDecimal getValorItemPrazo() {
	return valorItemPrazo;
    }

    public void setValorItemPrazo(BigDecimal valorItemPrazo) {
	this.valorItemPrazo = valorItemPrazo;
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

    @Override
    public BigDecimal getValorDescontoPrazo() {
	return descontoPrazo;
    }

    @Override
    public void setValorDescontoPrazo(BigDecimal descontoPrazo) {
	this.descontoPrazo = descontoPrazo;
    }
}
