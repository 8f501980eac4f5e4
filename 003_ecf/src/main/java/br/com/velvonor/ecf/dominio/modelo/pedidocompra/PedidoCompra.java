/*
 * JPA entity for a purchase order placed with a supplier. It holds the item lines, money amounts,
 * payment and delivery data, and workflow state. Item lines are owned by ItemPedidoCompra through
 * its pedidoCompra field; this side mirrors them, cascades persist and merge to them, and deletes
 * lines dropped from the list. Accessors store and return values as given, so no amount is
 * recomputed here, and the constraints apply only when bean validation runs. Equality and hashing
 * rest on empresa, the generated id and the order number.
 */
package br.com.velvonor.ecf.dominio.modelo.pedidocompra;

import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;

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
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Indexes({
    // Unique over the pair, so the same order number may repeat in different companies but not
    // inside one company.
    @Index(name = "idx_pedido_compra_numero", columnNames = { "numeroPedidoCompra", "empresa_id" }, unique = true) 
    })
public class PedidoCompra implements Serializable {

    private static final long serialVersionUID = -3380992939267326446L;

    // Embedded, so the log's columns live in this entity's table rather than in a separate one.
    @Embedded
    private Log log = new Log();

    // IDENTITY leaves id null until the row is inserted, which matters to equals and hashCode
    // below.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // mappedBy makes the item's pedidoCompra field the owner of the foreign key. orphanRemoval
    // deletes a line once it leaves this list. @NotEmpty rejects an order with zero items, and
    // lines load sorted by posicaoItem.
    @OneToMany(mappedBy = "pedidoCompra", cascade = { CascadeType.MERGE, CascadeType.PERSIST }, orphanRemoval = true)
    @NotEmpty(message = "Informe os produtos no pedido")
    @OrderBy("posicaoItem ASC")
    private List<ItemPedidoCompra> produtos = Lists.newArrayList();

    // No nullable=false or @NotNull here, unlike fornecedor, so an order may be saved without a
    // company.
    @ManyToOne
    private Empresa empresa;

    // Required twice over: the join column is NOT NULL in the schema and @NotNull fails validation
    // first with its message.
    @ManyToOne
    @JoinColumn(nullable = false)
    @NotNull(message = "Selecione um fornecedor")
    private ClienteFornecedor fornecedor;

    @Column
    @NotNull(message = "Informe um número para o pedido de compra")
    private Long numeroPedidoCompra;

    @Column(length = 1500)
    private String observacao;

    // Stored as the constant's name, so renaming a Status constant leaves existing rows
    // unreadable. New orders start as ABERTO.
    @Enumerated(EnumType.STRING)
    @NotNull
    private Status statusPedido = Status.ABERTO;

    // Required but with no default, so a freshly built order fails validation until a situation is
    // set.
    @ManyToOne
    @NotNull(message = "Informe a situação do pedido")
    private Situacao situacaoPedido;

    @ManyToOne
    private Funcionario vendedorFuncionario;

    // Precision 14 with scale 2 allows up to 12 integer digits and 2 decimals, e.g.
    // 999999999999.99. The same holds for the three amounts below.
    @Column(precision = 14, scale = 2)
    private BigDecimal valorProdutos = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2)
    private BigDecimal valorFrete = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2)
    private BigDecimal valorDescontoProdutos = BigDecimal.ZERO;

    // Stored as set; nothing in this class derives it from products, freight or discount.
    @Column(precision = 14, scale = 2)
    private BigDecimal valorTotal = BigDecimal.ZERO;

    @Column
    private String contato;

    // DATE drops the time of day when stored. The default is the moment the object is built.
    @Temporal(TemporalType.DATE)
    private Date prazoEntrega = new Date();
    
    @Column
    private String descricaoPrazoEntrega;
    
    @Column
    private String vendedor;
    
    @Column
    private String historicoNegociacao;
    
    @Column
    private String descricaoFormaPagamento;
    
    @Column
    private String emailFornecedor;
    
    // Starts at 0 so @NotNull passes unless a caller sets null explicitly.
    @Column(length = 1)
    @NotNull (message = "Favor informar a forma de pagamento.")
    private Integer formaPagamento = Integer.valueOf(0);
    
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
    public void setLog(Log log) {
	this.log = log;
    }

    /**
     * @return the id
     */
    public Long getId() {
	return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(Long id) {
	this.id = id;
    }

    /**
     * 
     * @return the valorTotal
     */
    public BigDecimal getValorTotal() {
	return valorTotal;
    }

    /**
     * @param valorTotal
     *            the valorTotal to set
     */
    public void setValorTotal(BigDecimal valorTotal) {
	this.valorTotal = valorTotal;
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
    public void setEmpresa(Empresa empresa) {
	this.empresa = empresa;
    }

    /**
     * @return the fornecedor
     */
    public ClienteFornecedor getFornecedor() {
	return fornecedor;
    }

    /**
     * @param fornecedor
     *            the fornecedor to set
     */
    public void setFornecedor(ClienteFornecedor fornecedor) {
	this.fornecedor = fornecedor;
    }

    /**
     * @return the numeroPedidoCompra
     */
    public Long getNumeroPedidoCompra() {
    	return numeroPedidoCompra;
    }

    /**
     * @param numeroPedidoCompra
     *            the numeroPedidoCompra to set
     */
    public void setNumeroPedidoCompra(Long numeroPedidoCompra) {
	this.numeroPedidoCompra = numeroPedidoCompra;
    }

    /**
     * @return the observacao
     */
    public String getObservacao() {
	return observacao;
    }

    /**
     * @param observacao
     *            the observacao to set
     */
    public void setObservacao(String observacao) {
	this.observacao = observacao;
    }

    /**
     * @return the statusPedido
     */
    public Status getStatusPedido() {
	return statusPedido;
    }

    /**
     * @param statusPedido
     *            the statusPedido to set
     */
    public void setStatusPedido(Status statusPedido) {
	this.statusPedido = statusPedido;
    }

    /**
     * @return the situacaoPedido
     */
    public Situacao getSituacaoPedido() {
	return situacaoPedido;
    }

    /**
     * @param situacaoPedido
     *            the situacaoPedido to set
     */
    public void setSituacaoPedido(Situacao situacaoPedido) {
	this.situacaoPedido = situacaoPedido;
    }

    /**
     * @return the vendedorFuncionario
     */
    public Funcionario getVendedorFuncionario() {
	return vendedorFuncionario;
    }

    /**
     * @param vendedorFuncionario
     *            the vendedorFuncionario to set
     */
    public void setVendedorFuncionario(Funcionario vendedorFuncionario) {
	this.vendedorFuncionario = vendedorFuncionario;
    }

    /**
     * @return the valorProdutos
     */
    public BigDecimal getValorProdutos() {
	return valorProdutos;
    }

    /**
     * @param valorProdutos
     *            the valorProdutos to set
     */
    public void setValorProdutos(BigDecimal valorProdutos) {
	this.valorProdutos = valorProdutos;
    }

    /**
     * @return the valorFrete
     */
    public BigDecimal getValorFrete() {
	return valorFrete;
    }

    /**
     * @param valorFrete
     *            the valorFrete to set
     */
    public void setValorFrete(BigDecimal valorFrete) {
	this.valorFrete = valorFrete;
    }

    /**
     * @return the valorDescontoProdutos
     */
    public BigDecimal getValorDescontoProdutos() {
	return valorDescontoProdutos;
    }

    /**
     * @param valorDescontoProdutos
     *            the valorDescontoProdutos to set
     */
    public void setValorDescontoProdutos(BigDecimal valorDescontoProdutos) {
	this.valorDescontoProdutos = valorDescontoProdutos;
    }

    /**
     * @return the contato
     */
    public String getContato() {
	return contato;
    }

    /**
     * @param contato
     *            the contato to set
     */
    public void setContato(String contato) {
	this.contato = contato;
    }

    /**
     * @return the prazoEntrega
     */
    public Date getPrazoEntrega() {
	return prazoEntrega;
    }

    /**
     * @param prazoEntrega
     *            the prazoEntrega to set
     */
    public void setPrazoEntrega(Date prazoEntrega) {
	this.prazoEntrega = prazoEntrega;
    }

    /**
     * @return the descricaoPrazoEntrega
     */
    public String getDescricaoPrazoEntrega() {
	return descricaoPrazoEntrega;
    }

    /**
     * @param descricaoPrazoEntrega
     *            the descricaoPrazoEntrega to set
     */
    public void setDescricaoPrazoEntrega(String descricaoPrazoEntrega) {
	this.descricaoPrazoEntrega = descricaoPrazoEntrega;
    }

    /**
     * @return the produtos
     */
    public List<ItemPedidoCompra> getProdutos() {
	// Returns the live list, so additions or removals through it change the entity and feed orphan
	// removal.
	return produtos;
    }

    /**
     * @param produtos
     *            the produtos to set
     */
    public void setProdutos(List<ItemPedidoCompra> produtos) {
	// Replaces the list reference only; the items' back-reference to this order is not touched.
	this.produtos = produtos;
    }

    // A null item is ignored. No duplicate check is made, so adding the same item twice lists it
    // twice. The item's pedidoCompra is not set here, so the caller must set it for the line to be
    // persisted against this order.
    public void adicionarItem(ItemPedidoCompra item) {
	if (item != null) {
	    this.produtos.add(item);
	}
    }

    // Matching uses the item's equals. An absent item leaves the list unchanged, and only the
    // first equal occurrence is removed.
    public void removerItem(ItemPedidoCompra item) {
	if (this.produtos.contains(item)) {
	    this.produtos.remove(item);
	}
    }

	/**
	 * @return the vendedor
	 */
	public String getVendedor() {
		return vendedor;
	}

	/**
	 * @param vendedor the vendedor to set
	 */
	public void setVendedor(String vendedor) {
		this.vendedor = vendedor;
	}

	/**
	 * @return the historicoNegociacao
	 */
	public String getHistoricoNegociacao() {
		return historicoNegociacao;
	}

	/**
	 * @param historicoNegociacao the historicoNegociacao to set
	 */
	public void setHistoricoNegociacao(String historicoNegociacao) {
		this.historicoNegociacao = historicoNegociacao;
	}

	/**
	 * @return the descricaoFormaPagamento
	 */
	public String getDescricaoFormaPagamento() {
		return descricaoFormaPagamento;
	}

	/**
	 * @param descricaoFormaPagamento the descricaoFormaPagamento to set
	 */
	public void setDescricaoFormaPagamento(String descricaoFormaPagamento) {
		this.descricaoFormaPagamento = descricaoFormaPagamento;
	}

	/**
	 * @return the emailFornecedor
	 */
	public String getEmailFornecedor() {
		return emailFornecedor;
	}

	/**
	 * @param emailFornecedor the emailFornecedor to set
	 */
	public void setEmailFornecedor(String emailFornecedor) {
		this.emailFornecedor = emailFornecedor;
	}

	/**
	 * @return the formaPagamento
	 */
	public Integer getFormaPagamento() {
		return formaPagamento;
	}

	/**
	 * @param formaPagamento the formaPagamento to set
	 */
	public void setFormaPagamento(Integer formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	/*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
	// Uses the same three fields as equals, with null counting as 0. Example: empresa and id null
	// and number 5 give 31*1=31, then 31*31=961, then 31*961+5=29796.
	final int prime = 31;
	int result = 1;
	result = prime * result + ((empresa == null) ? 0 : empresa.hashCode());
	// id is assigned at insert, so a new order's hash changes once persisted. An unsaved order
	// held in a hash-based collection will not be found there after the save.
	result = prime * result + ((id == null) ? 0 : id.hashCode());
	result = prime * result + ((numeroPedidoCompra == null) ? 0 : numeroPedidoCompra.hashCode());
	return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
	// Two unsaved orders with equal empresa and number compare equal, since both ids are null.
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	// Exact class match, so an instance of any subclass never equals a plain PedidoCompra.
	if (getClass() != obj.getClass())
	    return false;
	PedidoCompra other = (PedidoCompra) obj;
	if (empresa == null) {
	    if (other.empresa != null)
		return false;
	} else if (!empresa.equals(other.empresa))
	    return false;
	if (id == null) {
	    if (other.id != null)
		return false;
	} else if (!id.equals(other.id))
	    return false;
	if (numeroPedidoCompra == null) {
	    if (other.numeroPedidoCompra != null)
		return false;
	} else if (!numeroPedidoCompra.equals(other.numeroPedidoCompra))
	    return false;
	return true;
    }
}
