/*
 * Persistent sales order, mapped with JPA and EclipseLink annotations and also exposed to
 * fiscal-document code through IDocFiscal. It holds the order header (customer, company, seller,
 * dates, totals, freight and payment data) and two child collections that are saved and deleted
 * along with it: the ordered items and the payment entries. Callers store the totals and this
 * class never recomputes them, but getValorTotalDocumento chooses between the cash total and the
 * term total using the isVendaAPrazo flag. Closed and overdue checks go to a fresh PedidoService.
 * Equality is based on customer, company and order number, not on the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.pedido;

import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.services.PedidoService;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.PedidoCustomizer;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.TipoFreteNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPessoaDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IFormaPagamentoDocumentoFiscal;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Customizer;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * The unique index on numeroPedido plus empresa_id lets different companies reuse an order number
 * but rejects a repeated number within one company. PedidoCustomizer adjusts the EclipseLink
 * mapping of this entity.
 */
@Entity
@Indexes(@Index(name = "idx_pedido_numero", columnNames = { "numeroPedido", "empresa_id" }, unique = true))
@Customizer(PedidoCustomizer.class)
public class Pedido implements Serializable, IDocFiscal {

	private static final long serialVersionUID = 1L;

	// The embedded Log columns live in the order's own table, and the field starts with a fresh
	// Log, so a new order never has a null log.
	@Embedded
	private Log log = new Log();

	// The database identity column fills this on insert, so it stays null until the order is
	// persisted; getIsVencido relies on that null to detect an unsaved order.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// The order owns its items: persist and merge cascade to them, and orphanRemoval deletes an
	// item row once it leaves this list and the order is merged. Loaded items come back sorted by
	// posicaoItem.
	@OneToMany(mappedBy = "pedido", cascade = { CascadeType.MERGE, CascadeType.PERSIST }, orphanRemoval = true)
	@NotNull(message = "Informe os produtos no pedido")
	@OrderBy("posicaoItem")
	private List<ItemPedido> produtos = Lists.newArrayList();

	// Cash total, returned by getValorTotalDocumento whenever isVendaAPrazo is false; nothing here
	// derives it from the items.
	@Column(precision = 14, scale = 2)
	private BigDecimal valorTotal = BigDecimal.ZERO;

	// Term total, returned by getValorTotalDocumento instead of valorTotal when isVendaAPrazo is
	// true.
	@Column(precision = 14, scale = 2)
	private BigDecimal valorTotalAPrazo = BigDecimal.ZERO;

	@ManyToOne
	private Empresa empresa;

	// Only REFRESH cascades, so refreshing the order reloads the customer, but saving the order
	// never writes customer changes.
	@ManyToOne(cascade = { CascadeType.REFRESH })
	private ClienteFornecedor cliente;

	// Forms the equals and hashCode key together with cliente and empresa, and is unique per
	// company through the table index.
	@Column
	@NotNull(message = "Informe um n\u00famero para o or\u00e7amento")
	private Long numeroPedido;

	@Column(scale = 2, precision = 14)
	private BigDecimal troco = BigDecimal.ZERO;

	@Column(length = 5000)
	private String observacao;

	@Enumerated(EnumType.STRING)
	@NotNull
	private Status statusPedido = Status.ABERTO;

	@ManyToOne
	@NotNull(message = "Informe a situa\u00e7\u00e3o do pedido")
	private Situacao situacaoPedido;

	// The default comes from UsuarioHelper each time the constructor runs, so a new order is
	// attributed to the logged-in user; optional = false means the row cannot be saved without a
	// seller.
	@ManyToOne(optional = false)
	@NotNull(message = "Selecione um vendedor.")
	private Usuario vendedor = UsuarioHelper.getUsuarioLogado();

	@ManyToOne
	private Funcionario vendedorFuncionario;

	// Date-only column that defaults to the creation day; the summary text reads validade, not
	// this field.
	@Temporal(TemporalType.DATE)
	private Date dataVencimento = new Date();

	@ManyToOne
	private CFOP natureza;

	// Unlike most of the other money fields, this has no default and stays null until it is set.
	@Column(precision = 14, scale = 2)
	private BigDecimal valorProdutos;

	@Column(precision = 14, scale = 2)
	private BigDecimal valorProdutosAPrazo = BigDecimal.ZERO;

	@Column(precision = 14, scale = 2)
	private BigDecimal valorFrete = BigDecimal.ZERO;

	@Column(precision = 14, scale = 2)
	private BigDecimal valorDescontoProdutos;

	@Column
	private boolean impostos;

	@Column
	@NotEmpty(message = "Informe o nome do cliente")
	private String nome;

	@Column
	private String cpf;

	@Column
	private String telefone;

	@Column
	private String celular;

	@Column
	private String contato;

	// Date-only column that getStringPedidoVincendo, and so toString, prints as the due date.
	@Temporal(TemporalType.DATE)
	@NotNull(message = "Informe uma data de validade")
	private Date validade = new Date();

	@Column
	private String loteItem;

	@Temporal(TemporalType.DATE)
	private Date prazoEntrega;

	@Column
	private String descricaoPrazoEntrega;

	@OneToOne
	private Orcamento orcamento;

	// Persist and merge cascade here, so a new or edited address assigned to the order is saved
	// with it.
	@ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
	private Endereco enderecoCliente;

	// Stored in a one-character column and starts at 0.
	@Column(length = 1)
	@NotNull(message = "Favor informar a forma de pagamento.")
	private Integer formaPagamento = 0;

	@Column
	private String descricaoFormaPagamento;

	@Column
	private String nomeResponsavel;

	@Column
	private String numeroDocumento;

	@Column(precision = 14, scale = 2)
	private BigDecimal valorServicoAdicional;

	@Column
	private String historicoNegociacao;

	@ManyToOne
	private TabelaPreco tabelaPreco;

	// Stored by enum name; the column default applies to rows inserted without this column.
	@Column(columnDefinition = "VARCHAR default 'SEM_OCORRENCIA'")
	@Enumerated(EnumType.STRING)
	private TipoFreteNotaEnum tipoFrete = TipoFreteNotaEnum.SEM_OCORRENCIA;

	// Payment entries load eagerly with the order, and every operation cascades to them; an entry
	// removed from the list is deleted.
	@OneToMany(mappedBy = "pedido", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	private List<FormaPagamentoPedido> formasPagamento = Lists.newArrayList();

	@ManyToOne
	private Caixa caixaAberto;

	@Column(scale = 2, precision = 14)
	private BigDecimal juros = BigDecimal.ZERO;

	@Column(scale = 2, precision = 14)
	private BigDecimal desconto = BigDecimal.ZERO;

	@Column(scale = 2, precision = 14)
	private BigDecimal acrescimo = BigDecimal.ZERO;

	@Column(scale = 2, precision = 14)
	private BigDecimal valorRecebido;

	// Full timestamp defaulting to the moment of construction, unlike the date-only validade and
	// dataVencimento.
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataEmissao = new Date();

	// Not persisted, so an order loaded from the database always reads false here until it is set
	// again.
	@Transient
	private boolean descontoAutorizado = false;

	@Column
	private Long pedidoProVendas;

	@Column
	private boolean finalizadoProVendas = false;

	// The column default makes rows without a value read as a cash sale; this flag drives
	// getValorTotalDocumento.
	@Column(columnDefinition = "boolean default false")
	private boolean isVendaAPrazo;

	@ManyToOne(cascade = { CascadeType.REFRESH })
	private Entregador entregador;

	@ManyToOne
	private Transportador transportadora;

	@Column
	private String usuarioPedido;

	public Pedido() {}

	public Transportador getTransportador() {
		return this.transportadora;
	}

	public void setTransportador(Transportador transportador) {
		this.transportadora = transportador;
	}

	// Returns the same transportadora field as getTransportador.
	public Transportador getTransportador_2() {
		return this.transportadora;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<ItemPedido> getProdutos() {
		return this.produtos;
	}

	public void setProdutos(List<ItemPedido> produtos) {
		this.produtos = produtos;
	}

	public BigDecimal getValorTotal() {
		return this.valorTotal;
	}

	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}

	public Empresa getEmpresa() {
		return this.empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public ClienteFornecedor getCliente() {
		return this.cliente;
	}

	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}

	public Long getNumeroPedido() {
		return this.numeroPedido;
	}

	public void setNumeroPedido(Long numeroPedido) {
		this.numeroPedido = numeroPedido;
	}

	public String getObservacao() {
		return this.observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public Status getStatusPedido() {
		return this.statusPedido;
	}

	public void setStatusPedido(Status statusPedido) {
		this.statusPedido = statusPedido;
	}

	public Log getLog() {
		return this.log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public Usuario getVendedor() {
		return this.vendedor;
	}

	public void setVendedor(Usuario vendedor) {
		this.vendedor = vendedor;
	}

	public Date getDataVencimento() {
		return this.dataVencimento;
	}

	public void setDataVencimento(Date data_vencimento) {
		this.dataVencimento = data_vencimento;
	}

	// Creates a new PedidoService on every call and returns its verdict for this order; nothing is
	// cached.
	public Boolean getIsFechado() {
		return new PedidoService().isFechado(this);
	}

	public Funcionario getVendedorFuncionario() {
		return this.vendedorFuncionario;
	}

	public void setVendedorFuncionario(Funcionario vendedorFuncionario) {
		this.vendedorFuncionario = vendedorFuncionario;
	}

	public CFOP getNatureza() {
		return this.natureza;
	}

	public void setNatureza(CFOP natureza) {
		this.natureza = natureza;
	}

	public BigDecimal getValorProdutos() {
		return this.valorProdutos;
	}

	public void setValorProdutos(BigDecimal valorProdutos) {
		this.valorProdutos = valorProdutos;
	}

	public BigDecimal getValorProdutosAPrazo() {
		return this.valorProdutosAPrazo;
	}

	public void setValorProdutosAPrazo(BigDecimal valorProdutosAPrazo) {
		this.valorProdutosAPrazo = valorProdutosAPrazo;
	}

	public BigDecimal getValorFrete() {
		return this.valorFrete;
	}

	public void setValorFrete(BigDecimal valorFrete) {
		this.valorFrete = valorFrete;
	}

	public boolean isImpostos() {
		return this.impostos;
	}

	public void setImpostos(boolean impostos) {
		this.impostos = impostos;
	}

	public String getNome() {
		return this.nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getCpf() {
		return this.cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getTelefone() {
		return this.telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getCelular() {
		return this.celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public String getContato() {
		return this.contato;
	}

	public void setContato(String contato) {
		this.contato = contato;
	}

	public Date getValidade() {
		return this.validade;
	}

	public void setValidade(Date validade) {
		this.validade = validade;
	}

	public Date getPrazoEntrega() {
		return this.prazoEntrega;
	}

	public void setPrazoEntrega(Date prazoEntrega) {
		this.prazoEntrega = prazoEntrega;
	}

	public String getDescricaoPrazoEntrega() {
		return this.descricaoPrazoEntrega;
	}

	public void setDescricaoPrazoEntrega(String descricaoPrazoEntrega) {
		this.descricaoPrazoEntrega = descricaoPrazoEntrega;
	}

	public Integer getFormaPagamento() {
		return this.formaPagamento;
	}

	public void setFormaPagamento(Integer formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	public String getDescricaoFormaPagamento() {
		return this.descricaoFormaPagamento;
	}

	public void setDescricaoFormaPagamento(String descricaoFormaPagamento) {
		this.descricaoFormaPagamento = descricaoFormaPagamento;
	}

	public String getNomeResponsavel() {
		return this.nomeResponsavel;
	}

	public void setNomeResponsavel(String nomeResponsavel) {
		this.nomeResponsavel = nomeResponsavel;
	}

	public String getNumeroDocumento() {
		return this.numeroDocumento;
	}

	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}

	public BigDecimal getValorServicoAdicional() {
		return this.valorServicoAdicional;
	}

	public void setValorServicoAdicional(BigDecimal valorServicoAdicional) {
		this.valorServicoAdicional = valorServicoAdicional;
	}

	public TabelaPreco getTabelaPreco() {
		return this.tabelaPreco;
	}

	public void setTabelaPreco(TabelaPreco tabelaPreco) {
		this.tabelaPreco = tabelaPreco;
	}

	// Builds a new list on every call holding only the items whose isProduto is true, in the
	// stored posicaoItem order; changing the returned list leaves the order untouched.
	public List<ItemPedido> getProdutosPedido() {
		List<ItemPedido> produtoItensPedido = Lists.newArrayList();
		for (ItemPedido itemPedido : getProdutos()) {
			if (itemPedido.isProduto()) {
				produtoItensPedido.add(itemPedido);
			}
		}
		return produtoItensPedido;
	}
	@Override
	public List<FormaPagamentoPedido> getFormasPagamento() {
		return this.formasPagamento;
	}

	public void setFormasPagamento(List<FormaPagamentoPedido> formasPagamento) {
		this.formasPagamento = formasPagamento;
	}

	// Uses the same filtering as getProdutosPedido but keeps the items whose isServico is true,
	// and reads the field directly instead of calling getProdutos.
	public List<ItemPedido> getServicosPedido() {
		List<ItemPedido> servicosItensPedido = Lists.newArrayList();
		for (ItemPedido itemPedido : this.produtos) {
			if (itemPedido.isServico())
				servicosItensPedido.add(itemPedido);
		}
		return servicosItensPedido;
	}

	public Situacao getSituacaoPedido() {
		return this.situacaoPedido;
	}

	public void setSituacaoPedido(Situacao situacaoPedido) {
		this.situacaoPedido = situacaoPedido;
	}

	// Combines cliente, empresa and numeroPedido, the same fields equals compares, so equal orders
	// share a hash; the id plays no part. All three fields have setters, so reassigning any of
	// them changes the hash.
	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + (this.cliente == null ? 0 : this.cliente.hashCode());
		result = 31 * result + (this.empresa == null ? 0 : this.empresa.hashCode());
		result = 31 * result + (this.numeroPedido == null ? 0 : this.numeroPedido.hashCode());
		return result;
	}

	// Two instances are equal when customer, company and order number all match, with two nulls
	// counting as a match. For example, two unsaved orders for the same customer and company, both
	// numbered 15, are equal even though neither has an id.
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Compares exact classes, so an instance of a subclass is never equal to a plain Pedido.
		if (getClass() != obj.getClass()) {
			return false;
		}
		Pedido other = (Pedido) obj;
		if (this.cliente == null) {
			if (other.cliente != null) {
				return false;
			}
		} else if (!this.cliente.equals(other.cliente)) {
			return false;
		}
		if (this.empresa == null) {
			if (other.empresa != null) {
				return false;
			}
		} else if (!this.empresa.equals(other.empresa)) {
			return false;
		}
		if (this.numeroPedido == null) {
			if (other.numeroPedido != null) {
				return false;
			}
		} else if (!this.numeroPedido.equals(other.numeroPedido)) {
			return false;
		}
		return true;
	}

	// For order 15 this yields "Pedido nº 15. Cliente: " followed by the customer name, then ".
	// Vencimento: " and validade written day/month/year.
	public String getStringPedidoVincendo() {
		String venc = new SimpleDateFormat("dd/MM/yyyy").format(getValidade());
		// Prefers the linked customer's name and falls back to the free-text nome on the order
		// when no customer is linked.
		String nomeCliente = (this.cliente != null) ? this.cliente.getNome() : this.nome;
		return new StringBuilder("Pedido n\u00ba ").append(this.numeroPedido).append(". Cliente: ").append(nomeCliente).append(". Vencimento: ").append(venc).toString();
	}

	// An order without an id has never been saved and is reported as overdue immediately. A saved
	// order is checked by a new PedidoService, and any ParseException from it reaches the caller.
	public Boolean getIsVencido() throws ParseException {
		if (this.id != null) {
			return new PedidoService().isVencido(this);
		}
		return Boolean.valueOf(true);
	}

	@Override
	public String toString() {
		return getStringPedidoVincendo();
	}

	// Does nothing on a null or empty list; otherwise it removes the first element equal to
	// itemPedido, and orphanRemoval turns that into a delete on the next merge.
	public void removerItem(ItemPedido itemPedido) {
		if (this.produtos != null && !this.produtos.isEmpty()) {
			this.produtos.remove(itemPedido);
		}
	}

	public BigDecimal getValorDescontoProdutos() {
		return this.valorDescontoProdutos;
	}

	public void setValorDescontoProdutos(BigDecimal valorDescontoProdutos) {
		this.valorDescontoProdutos = valorDescontoProdutos;
	}

	public String getHistoricoNegociacao() {
		return this.historicoNegociacao;
	}

	public void setHistoricoNegociacao(String historicoNegociacao) {
		this.historicoNegociacao = historicoNegociacao;
	}

	public TipoFreteNotaEnum getTipoFrete() {
		return this.tipoFrete;
	}

	public void setTipoFrete(TipoFreteNotaEnum tipoFrete) {
		this.tipoFrete = tipoFrete;
	}

	public Endereco getEnderecoCliente() {
		return this.enderecoCliente;
	}

	public void setEnderecoCliente(Endereco enderecoCliente) {
		this.enderecoCliente = enderecoCliente;
	}

	public BigDecimal getValorTotalAPrazo() {
		return this.valorTotalAPrazo;
	}

	public void setValorTotalAPrazo(BigDecimal valorTotalAPrazo) {
		this.valorTotalAPrazo = valorTotalAPrazo;
	}

	// Chooses the document total by payment mode: with valorTotal 100.00, valorTotalAPrazo 110.00
	// and isVendaAPrazo true it returns 110.00, and with the flag false it returns 100.00.
	@Override
	public BigDecimal getValorTotalDocumento() {
		if (isVendaAPrazo())
			return this.valorTotalAPrazo;
		return this.valorTotal;
	}

	// Fiscal-document view of cliente; setting it through setDestinatario also changes the equals
	// and hashCode key.
	@Override
	public ClienteFornecedor getDestinatario() {
		return this.cliente;
	}

	@Override
	public void setDestinatario(ClienteFornecedor destinatario) {
		this.cliente = destinatario;
	}

	// Maps to vendedorFuncionario, not to the vendedor user.
	@Override
	public Funcionario getFuncionario() {
		return this.vendedorFuncionario;
	}

	@Override
	public void setFuncionario(Funcionario funcionario) {
		this.vendedorFuncionario = funcionario;
	}

	// Returns null because an order keeps no document model.
	@Override
	public String getModelo() {
		return null;
	}

	// Maps the interface's change amount onto the troco column.
	@Override
	public BigDecimal getValorTroco() {
		return this.troco;
	}

	@Override
	public void setValorTroco(BigDecimal valorTroco) {
		this.troco = valorTroco;
	}

	// Returns null because an order keeps no sale origins.
	@Override
	public List<VendasOrigem> getOrigemVenda() {
		return null;
	}

	@Override
	public Caixa getCaixaAberto() {
		return this.caixaAberto;
	}

	@Override
	public void setCaixaAberto(Caixa caixaAberto) {
		this.caixaAberto = caixaAberto;
	}

	public BigDecimal getJuros() {
		return this.juros;
	}

	public void setJuros(BigDecimal juros) {
		this.juros = juros;
	}

	public Orcamento getOrcamento() {
		return this.orcamento;
	}

	public void setOrcamento(Orcamento orcamento) {
		this.orcamento = orcamento;
	}

	public BigDecimal getAcrescimo() {
		return this.acrescimo;
	}

	public void setAcrescimo(BigDecimal acrescimo) {
		this.acrescimo = acrescimo;
	}

	public BigDecimal getDesconto() {
		return this.desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	public BigDecimal getValorRecebido() {
		return this.valorRecebido;
	}

	public void setValorRecebido(BigDecimal valorRecebido) {
		this.valorRecebido = valorRecebido;
	}

	public Long getPedidoProVendas() {
		return this.pedidoProVendas;
	}

	public void setPedidoProVendas(Long pedidoProVendas) {
		this.pedidoProVendas = pedidoProVendas;
	}

	public boolean isFinalizadoProVendas() {
		return this.finalizadoProVendas;
	}

	public void setFinalizadoProVendas(boolean finalizadoProVendas) {
		this.finalizadoProVendas = finalizadoProVendas;
	}

	// An order keeps no expense or revenue group: the getter returns null and the setter discards
	// its argument.
	@Override
	public GrupoDespesaReceita getGrupo() {
		return null;
	}

	@Override
	public void setGrupo(GrupoDespesaReceita grupo) {}

	@Override
	public Date getDataEmissao() {
		return this.dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	@Override
	public boolean isDescontoAutorizado() {
		return this.descontoAutorizado;
	}

	@Override
	public void setDescontoAutorizado(boolean descontoAutorizado) {
		this.descontoAutorizado = descontoAutorizado;
	}

	// Returns null because an order has no series.
	public Integer getSerie() {
		return null;
	}

	// The order number also serves as the document number.
	public Long getNumero() {
		return getNumeroPedido();
	}

	// Returns null because an order has no access key.
	public String getChaveAcesso() {
		return null;
	}

	// The issuer is the company's linked customer/supplier record, so empresa must be set or this
	// throws NullPointerException.
	@Override
	public IPessoaDocumentoFiscal getEmitente() {
		return getEmpresa().getCliFor();
	}

	// Returns null because an order keeps no environment.
	public AmbienteEnum getTipoAmbiente() {
		return null;
	}

	// Returns the same list as getFormasPagamento, not a copy, typed as the wildcard interface
	// list.
	public List<? extends IFormaPagamentoDocumentoFiscal> getFormasPagamentos() {
		return getFormasPagamento();
	}

	public boolean isVendaAPrazo() {
		return this.isVendaAPrazo;
	}

	public void setVendaAPrazo(boolean isVendaAPrazo) {
		this.isVendaAPrazo = isVendaAPrazo;
	}

	public Entregador getEntregador() {
		return this.entregador;
	}

	public void setEntregador(Entregador entregador) {
		this.entregador = entregador;
	}

	public String getUsuarioPedido() {
		return this.usuarioPedido;
	}

	public void setUsuarioPedido(String usuarioPedido) {
		this.usuarioPedido = usuarioPedido;
	}

	// Returns null because an order keeps no list of authorized XML CNPJs.
	@Override
	public List<String> getCnpjAutoXML() {
		return null;
	}

	public String getLoteItem() {
		return this.loteItem;
	}

	public void setLoteItem(String loteItem) {
		this.loteItem = loteItem;
	}
}
