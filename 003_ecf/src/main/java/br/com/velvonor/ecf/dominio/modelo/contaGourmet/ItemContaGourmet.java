/*
 * Persists one line of a gourmet account as a JPA entity and also exposes it as a sale item and as
 * a pizza through the IItemVenda and IPizza methods. Prices are held in valorItem, quantidade,
 * juros, desconto, acrescimo and valorTaxaServico. valorTotal is stored rather than derived on
 * read: it changes only through calcularValorTotal or setValorTotal, so it goes stale if the
 * inputs change without a recalculation. The status field drives isPago, isEstornado and
 * isBloquado, which in turn gate isPermiteAdicional. Extras and pizza flavors are child lists
 * owned through cascade and orphan removal, and the description methods format them for display,
 * with the grouped form depending on the logged company's gourmet parameters.
 */
package br.com.velvonor.ecf.dominio.modelo.contaGourmet;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemVenda;
import br.com.velvonor.ecf.aplicacao.services.AdicionalProdutoService;
import br.com.velvonor.ecf.aplicacao.services.BordaPizzaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.VisualizacaoProdutosGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.BordaPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.IPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TamanhoPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TipoPizza;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;

/**
 * With alwaysRefresh, EclipseLink overwrites a cached instance with the database row whenever a
 * query returns it, so query results do not keep stale field values.
 */
@Entity
@Indexes({
	@Index(name="idx_itemgourmet_conta_status",columnNames={"contaGourmet_id, status"}),
	@Index(name="idx_itemgourmet_conta_tranf",columnNames={"contaGourmet_id, contaGourmetTransferencia_id"}),
	@Index(name="idx_itemgourmet_tranf",columnNames={"contaGourmetTransferencia_id"}),
	@Index(name="idx_itemgourmet_status",columnNames={"status"})
})
@Cache(alwaysRefresh=true)
public class ItemContaGourmet implements Serializable, Cloneable, IItemVenda,IPizza{

	private static final long serialVersionUID = -7833836700000592279L;
	
	@JsonProperty
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	

	// Defaults to zero, like acrescimo and juros below, because calcularValorTotal adds or
	// subtracts all three without null checks; setting any of them to null makes that method throw
	// NullPointerException.
	@JsonProperty
	@Column(scale=2, precision=14,columnDefinition="Decimal(14,2) default '0.00'")
	private BigDecimal desconto = BigDecimal.ZERO;
	
	@JsonProperty
	@Column(precision=14,scale=2, columnDefinition="Decimal(14,2) default '0.00'")
	private BigDecimal acrescimo = BigDecimal.ZERO;
	
	@Column(precision=14,scale=2, columnDefinition="Decimal(14,2) default '0.00'")
	private BigDecimal juros = BigDecimal.ZERO;
	
	// Unit price; getValorUnitario returns it for the sale-item interface, and calcularValorTotal
	// multiplies it by quantidade.
	@JsonProperty
	@Column(precision=12,scale=2, columnDefinition="Decimal(12,2) default '0.00'")
	private BigDecimal valorItem;
	
	@JsonProperty
	@Column(precision=12,scale=2, columnDefinition="Decimal(12,2) default '0.00'")
	private BigDecimal valorTotal;
	
	@JsonProperty
	@Column
	private String descricaoProduto;
	
	// Scale 4 lets fractional quantities such as 0.5 be stored; a null quantity makes
	// calcularValorTotal leave valorTotal untouched.
	@JsonProperty
	@Column (precision=10,scale=4, columnDefinition="Decimal(10,4) default '0.00'") 
	private BigDecimal quantidade;
	
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataInclusao;
	
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataEstorno;
	
	 
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataEntrega;
	
	@ManyToOne
	private ContaGourmet contaGourmetTransferencia;
	
	@JsonProperty
	@ManyToOne
	private Produto produto;
	
	@ManyToOne
	private Produto kitProduto; 
	
	@ManyToOne
	private ContaGourmet contaGourmet;
	
	// Filled at construction from EmpresaHelper.getEmpresaLogada(), so a new item belongs to the
	// logged company unless setEmpresa overrides it; the stored value replaces it when an entity
	// is loaded.
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();
	
	// New items start as ENTREGUE; the isX checks call status.equals, so status must never be
	// null.
	@JsonProperty
	@Enumerated(EnumType.STRING)
	@NotNull
	private StatusItemContaGourmetEnum status = StatusItemContaGourmetEnum.ENTREGUE;
	
	// Serialized to JSON as adicionalItemControle. The list is the inverse side (mappedBy), so
	// each AdicionalItemContaGourmet must point back at this item for the link to be stored, and
	// orphanRemoval deletes an extra's row once it leaves the list and the item is saved.
	@JsonProperty("adicionalItemControle")
	@OneToMany(mappedBy = "itemContaGourmet", cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
	private List<AdicionalItemContaGourmet> adicionais = Lists.newArrayList();
	
	@JsonProperty
	@ManyToOne
	private PromocaoProduto promocaoProduto;
	
	@JsonProperty
	@Column
	@Lob
	private String observacao;
	
	// Selection flag kept only in memory; it is never written to the database.
	@Transient
	private boolean checked = false;
	
	// Added last in calcularValorTotal; unlike desconto, acrescimo and juros, a null value here is
	// read as zero.
	@JsonProperty
	@Column(precision=10,scale=2, columnDefinition="Decimal(10,2) default '0.00'") 
	private BigDecimal valorTaxaServico = BigDecimal.ZERO;
	
	@ManyToOne
	private Usuario responsavelCancelamento;
	
	@ManyToOne
	private TamanhoPizza tamanhoPizza;
	
	@ManyToOne
	private BordaPizza bordaPizza;
	
	@ManyToOne
	private TipoPizza tipoPizza;

	// getDescricaoComponentesPizza lists these flavors in list order, separated by commas.
	@OneToMany(mappedBy = "itemContaGourmet", cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
	private List<SaborPizzaItemContaGourmet> saboresPizza = Lists.newArrayList();
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}	
	
	public BigDecimal getDesconto() {
		return desconto;
	}
	
	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}
	
	public BigDecimal getAcrescimo() {
		return acrescimo;
	}
	
	public void setAcrescimo(BigDecimal acrescimo) {
		this.acrescimo = acrescimo;
	}
	
	public BigDecimal getValorItem() {
		return valorItem;
	}

	public void setValorItem(BigDecimal valorItem) {
		this.valorItem = valorItem;
	}

	// Falls back to the product's own description when no custom text is stored (null, empty or
	// whitespace), so produto must then be non-null.
	public String getDescricaoProduto() {
		if (StringUtils.isBlank(descricaoProduto)){
			return produto.getDescricao();
		} else {
			return descricaoProduto;
		}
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
	
	public Date getDataInclusao() {
		return dataInclusao;
	}

	public void setDataInclusao(Date dataInclusao) {
		this.dataInclusao = dataInclusao;
	}

	public Date getDataEstorno() {
		return dataEstorno;
	}

	public void setDataEstorno(Date dataEstorno) {
		this.dataEstorno = dataEstorno;
	}

	public Date getDataEntrega() {
		return dataEntrega;
	}

	public void setDataEntrega(Date dataEntrega) {
		this.dataEntrega = dataEntrega;
	}

	public ContaGourmet getContaGourmetTransferencia() {
		return contaGourmetTransferencia;
	}

	public void setContaGourmetTransferencia(ContaGourmet contaGourmetTransferencia) {
		this.contaGourmetTransferencia = contaGourmetTransferencia;
	}

	@Override
	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}
	
	public ContaGourmet getContaGourmet() {
		return contaGourmet;
	}
	
	public void setContaGourmet(ContaGourmet contaGourmet) {
		this.contaGourmet = contaGourmet;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}
	
	@Override
	public BigDecimal getValorTotal() {
		return valorTotal;
	}
	
	@Override
	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}
	
	public StatusItemContaGourmetEnum getStatus() {
		return status;
	}
	
	public void setStatus(StatusItemContaGourmetEnum status) {
		this.status = status;
	}
	
	public List<AdicionalItemContaGourmet> getAdicionais() {
		return adicionais;
	}
	
	public void setAdicionais(List<AdicionalItemContaGourmet> adicionais) {
		this.adicionais = adicionais;
	}
	

	// Sale-item interface name for valorItem.
	@Override
	public BigDecimal getValorUnitario() {
		return getValorItem();
	}
	
	
	// The interface's discount accessors read and write desconto.
	@Override
	public BigDecimal getValorDesconto() {
		return getDesconto();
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

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public BigDecimal getJuros() {
		return juros;
	}

	public void setJuros(BigDecimal juros) {
		this.juros = juros;
	}

	// An item of this class never carries a service, so this always returns null.
	@Override
	public Servico getServico() {
		return null;
	}
	
	public String getObservacao() {
		return observacao;
	}
	
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	@Override
	public BigDecimal getValorTaxaServico() {
		return this.valorTaxaServico;
	}

	@Override
	public void setValorTaxaServico(BigDecimal valorTaxaServico) {
		this.valorTaxaServico = valorTaxaServico;
	}

	public Usuario getResponsavelCancelamento() {
		return responsavelCancelamento;
	}

	public void setResponsavelCancelamento(Usuario usuario) {
		this.responsavelCancelamento = usuario;
	}
	
	@Override
	public Produto getKitProduto() {
		return kitProduto;
	}

	public void setKitProduto(Produto kitProduto) {
		this.kitProduto = kitProduto;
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
	public List<SaborPizzaItemContaGourmet> getSaboresPizza() {
		return saboresPizza;
	}

	public void setSaboresPizza(List<SaborPizzaItemContaGourmet> saboresPizza) {
		this.saboresPizza = saboresPizza;
	}

	// Null arguments are logged and ignored, a null list is created on demand, and duplicates are
	// not checked, so adding the same extra twice lists it twice.
	public void adicionarAdicional(AdicionalItemContaGourmet adicionalItem) {
		if (adicionalItem == null){
			Logger.getLogger(ItemContaGourmet.class).error("Adicional não informado. Verifique isso!");
			return;
		}
		
		if (adicionais == null){
			Logger.getLogger(ItemContaGourmet.class).debug("Instanciada a lista de adicionais do item gourmet");
			adicionais = Lists.newArrayList();			
		}
		
		adicionais.add(adicionalItem);
		Logger.getLogger(ItemContaGourmet.class).info("Inserido na lista de adicionais o adicional do item gourmet informado");
	}
	
	// Removes the first element equal to the argument; a null argument or an empty list only logs
	// and returns.
	public void removerAdicional(AdicionalItemContaGourmet adicionalItem) {
		if (adicionalItem == null){
			Logger.getLogger(ItemContaGourmet.class).error("Adicional não informado. Verifique isso!");
			return;
		}
		
		if (adicionais == null || adicionais.isEmpty()){
			Logger.getLogger(ItemContaGourmet.class).warn("A lista de adicionais do item gourmet está vazia. Não será removido nenhum item!");
			return;			
		}
		
		adicionais.remove(adicionalItem);
		Logger.getLogger(ItemContaGourmet.class).info("Removido da lista de adicionais o adicional do item gourmet informado");
	}
	
	// Computes valorItem × quantidade + juros − desconto + acrescimo + taxa. Example: 10.00 × 2 +
	// 0 − 1.00 + 0.50 + 2.00 gives 21.50. If quantidade or valorItem is null, nothing changes.
	public void calcularValorTotal(){
		if (quantidade != null && valorItem != null){
			valorTotal = valorItem;
			valorTotal = valorTotal.multiply(quantidade).add(juros).subtract(desconto).add(acrescimo);
			valorTotal = valorTotal.add(ObjectUtils.defaultIfNull(valorTaxaServico, BigDecimal.ZERO));
		}
	}
	
	// Blocked means paid or reversed; PEDIDO, EM_PREPARO, ENTREGUE and TRANSFERIDO leave the item
	// open.
	public boolean isBloquado(){
		if(!isPago() && !isEstornado()){
			return false;
		}
		return true;
	}
	
	public boolean isEstornado(){
		return status.equals(StatusItemContaGourmetEnum.ESTORNADO);
	}
	
	public boolean isEntregue(){
		return status.equals(StatusItemContaGourmetEnum.ENTREGUE);
	}
	
	public boolean isPago(){
		return status.equals(StatusItemContaGourmetEnum.PAGO);
	}
	
	// Extras are allowed when the product has extras or any optional extras exist, provided the
	// item is not blocked; both lookups build new service objects on each call.
	public boolean isPermiteAdicional(){
		if(new ProdutoService().findAllAdicionaisCom(produto).isEmpty() && new AdicionalProdutoService().findAllOpcionais().isEmpty()){
			return false;
		}else{
			return !isBloquado();
		}
	}
	
	// Each extra is appended with " + " when adding or " - " otherwise. Example: a 95-character
	// name plus " + BACON" reaches 103, so the next extra is replaced by " + ADICIONAIS" for 116
	// characters, which is returned. Had the total reached 120, only the name plus " + ADICIONAIS"
	// would be returned.
	public String getDescricaoComAdicionais(){
		StringBuilder descricao = new StringBuilder();
		descricao.append(getDescricaoProduto());
	
		if(adicionais != null && !adicionais.isEmpty()) {
			for(AdicionalItemContaGourmet adicional : adicionais){
				if (descricao.length() > 100){
					descricao.append(" + ADICIONAIS");
					break;
				}
				
				descricao.append(adicional.isAdicionando() ? " + " : " - ");
				descricao.append(adicional.getAdicional().getDescricao());
			}
			
			if (descricao.length() >= 120 ){
				return getDescricaoProduto().concat(" + ADICIONAIS");
			} 
		}
		
		return descricao.toString();
	}
	
	
	public String getDescricaoComAdicionaisAgrupados() {
		StringBuilder descricao = new StringBuilder();
		descricao.append(getDescricaoProduto());
		List<AdicionalItemContaGourmet> adicionaisAgrupados = Lists.newArrayList();
		// Keys are compared by reference, so two different first-occurrence objects never share a
		// counter, whatever their equals method does.
		Map<AdicionalItemContaGourmet, BigDecimal> quantidadesAgrupadas = Maps.newIdentityHashMap();
		Boolean flag = false;
		try {
			// Any visualization other than INDIVIDUAL groups the extras; INDIVIDUAL uses the same
			// truncating format as getDescricaoComAdicionais.
			if (!EmpresaHelper.getParametrosGourmetEmpresaLogada().getVisualizacaoAdicionais().equals(VisualizacaoProdutosGourmetEnum.INDIVIDUAL)) {
				if(adicionais != null && !adicionais.isEmpty()) {
					for(AdicionalItemContaGourmet adicional : adicionais){
						// The first occurrence of each extra is kept and its summed quantity is
						// tracked separately, so the entries in adicionais are not changed.
						for(AdicionalItemContaGourmet adicionalTemp : adicionaisAgrupados) {
							// Extras match on getAdicional() equality; the sign printed later
							// comes from the first occurrence only.
							if(adicionalTemp.getAdicional().equals(adicional.getAdicional())) {
								quantidadesAgrupadas.put(adicionalTemp, quantidadesAgrupadas.get(adicionalTemp).add(adicional.getQuantidade()));
								flag = true;
							}
						}
						if(!flag) {
							adicionaisAgrupados.add(adicional);
							quantidadesAgrupadas.put(adicional, adicional.getQuantidade());
						}
						flag = false;					
					}
				}
				
				// Grouped output has no length limit. Example: BACON with quantities 1 and 2 plus
				// QUEIJO with 1, all added, yields " + 3x BACON + 1x QUEIJO" after the name; each
				// count is printed in BigDecimal's string form.
				for(AdicionalItemContaGourmet adicional : adicionaisAgrupados){
					descricao.append(adicional.isAdicionando() ? " + " : " - ");
					descricao.append(quantidadesAgrupadas.get(adicional) + "x " + adicional.getAdicional().getDescricao());
				}
				
			} else {				
				if(adicionais != null && !adicionais.isEmpty()) {
					for(AdicionalItemContaGourmet adicional : adicionais){
						if (descricao.length() > 100){
							descricao.append(" + ADICIONAIS");
							break;
						}
						
						descricao.append(adicional.isAdicionando() ? " + " : " - ");
						descricao.append(adicional.getAdicional().getDescricao());
					}
				}
				
				if (descricao.length() >= 120 ){
					return getDescricaoProduto().concat(" + ADICIONAIS");
				}	
			}	
		} catch (ParametrosGourmetException e) {
			e.printStackTrace();
			return "";
		}

		return descricao.toString();
	}

	// Builds "product size (flavor1, flavor2)" plus an optional border part; produto, tamanhoPizza
	// and bordaPizza must all be non-null.
	@Override
	public String getDescricaoComponentesPizza() {
		StringBuilder descricao = new StringBuilder();
		descricao.append(produto.getDescricao());
		descricao.append(" ");
		descricao.append(tamanhoPizza.getDescricao());
		descricao.append(" (");
		
		for (SaborPizzaItemContaGourmet saborItem : saboresPizza){
			descricao.append(saborItem.getSabor().getDescricao());
			if (saboresPizza.indexOf(saborItem) + 1 < saboresPizza.size()){
				descricao.append(", ");
			}
		}
		
		descricao.append(")");
		
		// The default border is fetched on each call and compared with equals, so only a
		// non-default border is named.
		if (!bordaPizza.equals(new BordaPizzaService().getBordaPadrao())){
			descricao.append(" Borda ");
			descricao.append(bordaPizza.getDescricao());
		}
		
		return descricao.toString();
	}	
	
	// Hashes only id, which keeps equal items on equal hashes; every unsaved item hashes to 31.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	// Two items with the same non-null id are equal; an item without an id equals only itself.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ItemContaGourmet other = (ItemContaGourmet) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (id.equals(other.id))
			return true;
		return false;
	}
	
	

	// Object.clone copies fields shallowly, so the clone shares the adicionais and saboresPizza
	// lists with the original; clearing id makes it persist as a new row.
	@Override
	public ItemContaGourmet clone() throws CloneNotSupportedException {
		ItemContaGourmet clone = (ItemContaGourmet) super.clone();
		clone.setId(null);
		return clone;
	}

	
	// Sums the size, type and border prices only when all three are set; otherwise the result is
	// zero.
	@Override
	public BigDecimal getValorTotalPizza() {
		if(tamanhoPizza != null && tipoPizza != null && bordaPizza != null){
			return tamanhoPizza.getValor().add(tipoPizza.getValor()).add(bordaPizza.getValor());
		}
		
		return BigDecimal.ZERO;
	}

	// Any one of size, type or border being set makes the item count as a pizza.
	@Override
	public boolean isPizza(){
		if(tamanhoPizza == null && tipoPizza == null && bordaPizza == null){
			return false;
		}
		return true;
	}
	
	// This item keeps no term-based discount or fee: both getters return null and both setters
	// discard the value.
	@Override
	public BigDecimal getValorDescontoPrazo() {
		return null;
	}

	@Override
	public void setValorDescontoPrazo(BigDecimal valor) {
		
	}

	@Override
	public BigDecimal getValorTaxaServicoPrazo() {
		return null;
	}

	@Override
	public void setValorTaxaServicoPrazo(BigDecimal valorTaxa) {
		
	}
	
}
