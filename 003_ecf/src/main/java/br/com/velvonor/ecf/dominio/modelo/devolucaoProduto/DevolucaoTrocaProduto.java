/*
 * Persistent record of a product return or exchange against an earlier sale: its items, payment
 * forms, ContaPagarReceber entries, totals and the people involved. One item list holds both
 * sides, and getItensDevolucao and getItensTroca split it by each item's devolucao flag. Through
 * IDocFiscal and IVenda the record also serves as a fiscal document and a sale: it gives the
 * database id as its number, the company's getCliFor as issuer, and null for series, access key,
 * model and environment. Totals are stored as callers set them and are never recomputed from the
 * items.
 */
package br.com.velvonor.ecf.dominio.modelo.devolucaoProduto;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.interfaces.IVenda;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPessoaDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IFormaPagamentoDocumentoFiscal;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

@Entity
public class DevolucaoTrocaProduto implements Serializable, IDocFiscal, IVenda {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private Caixa caixaAberto;

	private boolean cancelada;

	@ManyToOne
	private ClienteFornecedor cliente;

	private String clienteCpfCnpj;

	private String clienteNome;

	/**
	 * Transient, so the list lives only in memory and comes back as a new empty list after a
	 * reload.
	 */
	@Transient
	private List<String> cnpjAutoXML = Lists.newArrayList();

	/**
	 * The ContaPagarReceber side owns this link through its devolucaoTroca field. Cascade ALL with
	 * orphanRemoval saves and deletes the entries along with this record, and an entry removed
	 * from the list is deleted.
	 */
	@OneToMany(mappedBy = "devolucaoTroca", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ContaPagarReceber> contas = Lists.newArrayList();

	/**
	 * Defaults to the moment the instance is constructed, and a loaded row has it replaced by the
	 * stored value.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataDevolucao = new Date();

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataEmissao;

	/**
	 * Bean validation rejects a null sale date with this message whenever this entity is
	 * validated.
	 */
	@NotNull(message = "Informe a data da venda")
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataVenda;

	private boolean descontoAutorizado;

	@ManyToOne
	private ClienteFornecedor destinatario;

	/**
	 * Taken from EmpresaHelper at construction. getEmitente dereferences it, so a null company
	 * makes that call throw NullPointerException.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Cascades persist, merge, refresh and detach but not remove, so a new address is saved with
	 * this record and survives its deletion.
	 */
	@ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
	private Endereco enderecoCliente;

	@ManyToOne
	private Entregador entregador;

	/**
	 * The payment's devolucaoProduto field owns this link and must point back here for the row to
	 * be linked. Entries removed from the list are deleted on flush.
	 */
	@OneToMany(mappedBy = "devolucaoProduto", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<FormaPagamentoDevolucaoProduto> formasPagamento = Lists.newArrayList();

	@ManyToOne
	private Funcionario funcionario;

	@ManyToOne
	private GrupoDespesaReceita grupo;

	@Embedded
	private Log log = new Log();

	// the number of the sale's document, typed in the editor
	private String numeroDocumento;

	private String observacao;

	/**
	 * Stored through a join table, so dropping an entry removes only the join row and never the
	 * VendasOrigem itself.
	 */
	@ManyToMany
	private List<VendasOrigem> origemVenda = Lists.newArrayList();

	/**
	 * Holds returned and exchanged items together. Each item's devolucaoTrocaProduto owns the
	 * link, and removing an item from this list deletes it.
	 */
	@OneToMany(mappedBy = "devolucaoTrocaProduto", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ItemDevolucaoTroca> produtosDevolucao = Lists.newArrayList();

	@ManyToOne
	private TabelaPreco tabelaPreco;

	// the kind of the sale's document, chosen in the editor
	@Enumerated(EnumType.STRING)
	private TipoDocumentoEnum tipoDocumento;

	/**
	 * Stored as the constant's name, so renaming a TipoTrocoEnum constant leaves existing rows
	 * unmapped.
	 */
	@Enumerated(EnumType.STRING)
	private TipoTrocoEnum tipoTroco;

	private BigDecimal totalDevolucao;

	private BigDecimal totalPago;

	private BigDecimal totalTroca;

	/**
	 * The only total that starts at zero. The other totals start null until a caller sets them, so
	 * arithmetic on them needs a null check.
	 */
	private BigDecimal totalTrocaPrazo = BigDecimal.ZERO;

	private BigDecimal totalVale;

	private BigDecimal valorTotalDocumento;

	private BigDecimal valorTroco;

	private boolean vendaAPrazo;

	@ManyToOne
	private Funcionario vendedor;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Caixa getCaixaAberto() {
		return caixaAberto;
	}

	public void setCaixaAberto(Caixa caixaAberto) {
		this.caixaAberto = caixaAberto;
	}

	public boolean isCancelada() {
		return cancelada;
	}

	public void setCancelada(boolean cancelada) {
		this.cancelada = cancelada;
	}

	public ClienteFornecedor getCliente() {
		return cliente;
	}

	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}

	public String getClienteCpfCnpj() {
		return clienteCpfCnpj;
	}

	public void setClienteCpfCnpj(String clienteCpfCnpj) {
		this.clienteCpfCnpj = clienteCpfCnpj;
	}

	public String getClienteNome() {
		return clienteNome;
	}

	public void setClienteNome(String clienteNome) {
		this.clienteNome = clienteNome;
	}

	public List<String> getCnpjAutoXML() {
		return cnpjAutoXML;
	}

	public void setCnpjAutoXML(List<String> cnpjAutoXML) {
		this.cnpjAutoXML = cnpjAutoXML;
	}

	public List<ContaPagarReceber> getContas() {
		return contas;
	}

	public void setContas(List<ContaPagarReceber> contas) {
		this.contas = contas;
	}

	public Date getDataDevolucao() {
		return dataDevolucao;
	}

	public void setDataDevolucao(Date dataDevolucao) {
		this.dataDevolucao = dataDevolucao;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public Date getDataVenda() {
		return dataVenda;
	}

	public void setDataVenda(Date dataVenda) {
		this.dataVenda = dataVenda;
	}

	/**
	 * Both this method and isDescontoAutorizado read the same field, so the two must keep
	 * returning the same value.
	 */
	public boolean getDescontoAutorizado() {
		return descontoAutorizado;
	}

	public boolean isDescontoAutorizado() {
		return descontoAutorizado;
	}

	public void setDescontoAutorizado(boolean descontoAutorizado) {
		this.descontoAutorizado = descontoAutorizado;
	}

	public ClienteFornecedor getDestinatario() {
		return destinatario;
	}

	public void setDestinatario(ClienteFornecedor destinatario) {
		this.destinatario = destinatario;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Endereco getEnderecoCliente() {
		return enderecoCliente;
	}

	public void setEnderecoCliente(Endereco enderecoCliente) {
		this.enderecoCliente = enderecoCliente;
	}

	public Entregador getEntregador() {
		return entregador;
	}

	public void setEntregador(Entregador entregador) {
		this.entregador = entregador;
	}

	public List<FormaPagamentoDevolucaoProduto> getFormasPagamento() {
		return formasPagamento;
	}

	public void setFormasPagamento(List<FormaPagamentoDevolucaoProduto> formasPagamento) {
		this.formasPagamento = formasPagamento;
	}

	public Funcionario getFuncionario() {
		return funcionario;
	}

	public void setFuncionario(Funcionario funcionario) {
		this.funcionario = funcionario;
	}

	public GrupoDespesaReceita getGrupo() {
		return grupo;
	}

	public void setGrupo(GrupoDespesaReceita grupo) {
		this.grupo = grupo;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public List<VendasOrigem> getOrigemVenda() {
		return origemVenda;
	}

	public void setOrigemVenda(List<VendasOrigem> origemVenda) {
		this.origemVenda = origemVenda;
	}

	public List<ItemDevolucaoTroca> getProdutosDevolucao() {
		return produtosDevolucao;
	}

	public void setProdutosDevolucao(List<ItemDevolucaoTroca> produtosDevolucao) {
		this.produtosDevolucao = produtosDevolucao;
	}

	public TabelaPreco getTabelaPreco() {
		return tabelaPreco;
	}

	public void setTabelaPreco(TabelaPreco tabelaPreco) {
		this.tabelaPreco = tabelaPreco;
	}

	public TipoDocumentoEnum getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(TipoDocumentoEnum tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public TipoTrocoEnum getTipoTroco() {
		return tipoTroco;
	}

	public void setTipoTroco(TipoTrocoEnum tipoTroco) {
		this.tipoTroco = tipoTroco;
	}

	public BigDecimal getTotalDevolucao() {
		return totalDevolucao;
	}

	public void setTotalDevolucao(BigDecimal totalDevolucao) {
		this.totalDevolucao = totalDevolucao;
	}

	public BigDecimal getTotalPago() {
		return totalPago;
	}

	public void setTotalPago(BigDecimal totalPago) {
		this.totalPago = totalPago;
	}

	public BigDecimal getTotalTroca() {
		return totalTroca;
	}

	public void setTotalTroca(BigDecimal totalTroca) {
		this.totalTroca = totalTroca;
	}

	public BigDecimal getTotalTrocaPrazo() {
		return totalTrocaPrazo;
	}

	public void setTotalTrocaPrazo(BigDecimal totalTrocaPrazo) {
		this.totalTrocaPrazo = totalTrocaPrazo;
	}

	public BigDecimal getTotalVale() {
		return totalVale;
	}

	public void setTotalVale(BigDecimal totalVale) {
		this.totalVale = totalVale;
	}

	public BigDecimal getValorTotalDocumento() {
		return valorTotalDocumento;
	}

	public void setValorTotalDocumento(BigDecimal valorTotalDocumento) {
		this.valorTotalDocumento = valorTotalDocumento;
	}

	public BigDecimal getValorTroco() {
		return valorTroco;
	}

	public void setValorTroco(BigDecimal valorTroco) {
		this.valorTroco = valorTroco;
	}

	public boolean isVendaAPrazo() {
		return vendaAPrazo;
	}

	public void setVendaAPrazo(boolean vendaAPrazo) {
		this.vendaAPrazo = vendaAPrazo;
	}

	public Funcionario getVendedor() {
		return vendedor;
	}

	public void setVendedor(Funcionario vendedor) {
		this.vendedor = vendedor;
	}

	/**
	 * The returned products: the items marked as a return.
	 */
	public List<ItemDevolucaoTroca> getItensDevolucao() {
		// Builds a new list on each call, so adding to or removing from the result leaves
		// produtosDevolucao unchanged. The item objects themselves are shared.
		return produtosDevolucao.stream().filter(ItemDevolucaoTroca::isDevolucao).collect(Collectors.toList());
	}

	/**
	 * The products taken in exchange: the items not marked as a return.
	 */
	public List<ItemDevolucaoTroca> getItensTroca() {
		// Complement of getItensDevolucao over the same list: each item lands in exactly one of
		// the two results, in its original order.
		return produtosDevolucao.stream().filter(item -> !item.isDevolucao()).collect(Collectors.toList());
	}

	public String getNumeroDocumento() {
		return numeroDocumento;
	}

	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}

	@Override
	public List<? extends IFormaPagamentoDocumentoFiscal> getFormasPagamentos() {
		// Returns the same list object as getFormasPagamento, typed for fiscal-document callers.
		return getFormasPagamento();
	}

	@Override
	public Integer getSerie() {
		// This record has no series, so callers going through IDocFiscal must accept null here, as
		// they must for the access key, model and environment.
		return null;
	}

	@Override
	public Long getNumero() {
		// Uses the database id as the document number, so the number is null until the record is
		// first flushed.
		return id;
	}

	@Override
	public String getChaveAcesso() {
		return null;
	}

	@Override
	public IPessoaDocumentoFiscal getEmitente() {
		// Resolves the issuer through the company's getCliFor on each call, so it reflects
		// whatever client record the company holds at that moment.
		return getEmpresa().getCliFor();
	}

	@Override
	public String getModelo() {
		return null;
	}

	@Override
	public AmbienteEnum getTipoAmbiente() {
		return null;
	}
}
