/*
 * Models a sale under construction that is also persisted as a JPA entity. It holds the product
 * lines and the payment forms, computes product subtotals from each line's value, discount and
 * quantity, and presents itself as a fiscal document through IDocFiscal. adicionarProduto fills a
 * ProdutoAuxiliarVenda and, unless the logged company's preference hides add-ons, passes it
 * through buscarInserirAdicionaisAoProduto. That method opens a selection dialog and raises the
 * line's unit value and total before the line is appended to produtos. Nothing here recomputes the
 * sale's own valor from the items; it changes only through setValor. Several IDocFiscal accessors
 * alias existing fields or return null.
 */
package br.com.velvonor.ecf.dominio.modelo.movimentacao;

import static br.com.velvonor.ecf.aplicacao.helpers.MessageHelper.openQuestionYesNo;
import static br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper.arredondarDuasCasas;
import static br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper.multiplicar;
import static br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper.subtrair;
import static org.eclipse.wb.swt.ResourceManager.getColor;

import br.com.velvonor.ecf.aplicacao.annotations.DestinatarioIsEmissor;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.AdicionalProdutoViewModel;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Dependente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.telas.dialogs.AdicionalItemContaGourmetDialog;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPessoaDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IFormaPagamentoDocumentoFiscal;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Stored in the ecf schema, with single-column indexes on empresa_id, dataVenda, vendedor_id and
 * consignacaodevolucao_id.
 */
@Entity
@Table(schema="ecf")
@DestinatarioIsEmissor
@Indexes(value = { @Index(name = "idx_auxiliar_venda_empresa", columnNames = { "empresa_id" }), @Index(name = "idx_auxiliar_venda_data", columnNames = {"dataVenda"}),
	@Index(name = "idx_auxiliar_venda_vendedor", columnNames = { "vendedor_id" }), @Index(name = "idx_auxiliar_venda_condicional", columnNames = { "consignacaodevolucao_id" })})
public class AuxiliarVenda implements Serializable, IDocFiscal {
	
	/**
	 * Classe usada na montagem de uma venda: guarda os itens adicionados e calcula os valores dos itens e da venda.
	 */
	
	
	private static final long serialVersionUID = 3819515303489196859L;

	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long id;
	
	// Product lines are loaded eagerly in posicaoItem order. Because orphanRemoval is on, removing
	// a line from this list, as removerProduto does, deletes its row when the venda is saved.
	// Persist and merge cascade to the lines, but remove does not.
	@OneToMany(mappedBy = "auxiliarVenda",cascade = {CascadeType.MERGE, CascadeType.PERSIST}, orphanRemoval = true, fetch=FetchType.EAGER)
	@OrderBy(value = "posicaoItem")
	private List<ProdutoAuxiliarVenda> produtos = Lists.newArrayList();
	
	// Bean validation rejects a venda with no payment form. All operations cascade to the payment
	// forms, and any form dropped from the list is deleted as an orphan.
	@NotEmpty
	@OneToMany(mappedBy = "auxiliarVenda", cascade=CascadeType.ALL, orphanRemoval=true, fetch=FetchType.EAGER)
	private List<FormaPagamentoAuxiliarVenda> formasPagamento = Lists.newArrayList();
	
	@Column(length=20)
	private String numeroNotaFiscal;
	
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataVenda = new Date();
	
	// This is the document total returned by getValorTotalDocumento. It is set only through
	// setValor, so it can differ from getValorProdutos if items change afterwards.
	@Column(scale=2, precision=10)
	private BigDecimal valor = BigDecimal.ZERO;
	
	@Column(scale=2, precision=10)
	private BigDecimal valorPrazo = BigDecimal.ZERO;
	
	// Unlike most money fields, valorRecebido has no default and stays null until it is set.
	@Column(scale=2, precision=14)
	private BigDecimal valorRecebido;
	
	@Column(scale=2, precision=14)
	private BigDecimal troco = BigDecimal.ZERO;
	
	@Column(scale=2, precision=14)
	private BigDecimal desconto = BigDecimal.ZERO;
	
	@Column(scale = 2, precision = 14)
	private BigDecimal valorTaxaServico = BigDecimal.ZERO;

	@Column(scale = 2, precision = 14)
	private BigDecimal juros = BigDecimal.ZERO;
	
	@Column(scale=2, precision=14)
	private BigDecimal acrescimo = BigDecimal.ZERO;
	
	@Column(scale = 2, precision = 14, columnDefinition="Numeric(14,2) default 0.00")
	private BigDecimal valorTaxaEntrega = BigDecimal.ZERO;
	
	// valorEntrada also starts as null rather than zero.
	@Column(scale=2, precision=14)
	private BigDecimal valorEntrada;
	
	// Boxed Boolean: getColorCancelada unboxes it, so it must not be set to null.
	@Column(columnDefinition="boolean default false")
	private Boolean cancelada = false;
	
	@Column
	@Lob
	private String observacoes;
	
	@Column
	@Lob
	private String dadosAdicionais;
	
	@Embedded
	private Log log = new Log();
	
	@ManyToOne
	private ClienteFornecedor clienteFornecedor;
	
	@ManyToOne
	private Dependente dependente;
	
	@Column(length=100)
	private String nomeCliente;
	
	@Column(length=14)
	@br.com.velvonor.ecf.aplicacao.annotations.Number(message="O campo CPF/CNPJ aceita somente números")
	@Length(max=14, message="Verifique a quantidade de digitos do campo CPF/CNPJ (max. 14).")
	private String cpfCliente;
	
	@ManyToOne
	private Funcionario vendedor;
	
	// Taken from the logged company when the object is constructed; for a loaded entity JPA then
	// overwrites it with the stored company. getEmitente reads the emitter through this field.
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();
	
	@ManyToOne
	private Conta contaBaixa;
	
	@ManyToOne
	private Natureza natureza;
	
	@ManyToOne
	private GrupoDespesaReceita grupo;
	
	@ManyToOne(cascade = CascadeType.ALL)
	private ConsignacaoDevolucao consignacaoDevolucao;
	
	@ManyToOne
	private TabelaPreco tabelaPreco;
	
	// The transient fields (pedidos, ordemServicos, the two authorization flags and
	// documentoOrigem) exist only in memory and are lost when the venda is reloaded.
	@Transient
	private List<Pedido> pedidos = Lists.newArrayList();
	
	@Transient
	private List<OrdemServico> ordemServicos = Lists.newArrayList();
	
	// Flag reached through isDescontoAutorizado/setDescontoAutorizado of IDocFiscal; it always
	// starts as false for a new or reloaded instance.
	@Transient
	private boolean descontoAutorizado = false;
	
	@Transient
	private boolean estoqueMinimoAutorizado = false;
	
	// Persist and merge cascade to the vale-troco credit entry, so a new credit entry is saved
	// together with the venda.
	@OneToOne(cascade = {CascadeType.MERGE, CascadeType.PERSIST})
	private MovimentacaoCreditoEntrada valeTroco;
	
	@Transient
	private IDocFiscal documentoOrigem;
	
	// origemVenda has no initializer, so it is null on a new instance until it is set or loaded.
	@OneToMany(mappedBy = "auxiliarVenda", orphanRemoval=true, fetch=FetchType.EAGER, cascade=CascadeType.ALL)
	private List<VendasOrigem> origemVenda;
	
	@ManyToOne
	private ContaGourmet contaGourmet;
	
	@ManyToOne
	private Delivery delivery;
	
	@Column(scale = 5, precision = 2, columnDefinition = "Numeric(5,2) default 0.00")
	private BigDecimal taxaServico = BigDecimal.ZERO;
	
	// Primitive flag whose column defaults to false. Its accessors are
	// isVendaAPrazo/setVendaAPrazo.
	@Column(columnDefinition = "boolean default false")
	private boolean isVendaAPrazo = false;
	
	@ManyToOne
	private Caixa caixaAberto;
	
	// Persist, merge, refresh and detach cascade to this Endereco; removing the venda leaves it in place.
	@ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
	private Endereco enderecoCliente;
	

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<ProdutoAuxiliarVenda> getProdutos() {
		return produtos;
	}

	public void setProdutos(List<ProdutoAuxiliarVenda> produtos) {
		this.produtos = produtos;
	}

	@Override
	public List<FormaPagamentoAuxiliarVenda> getFormasPagamento() {
		return formasPagamento;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public void setFormasPagamento(List<FormaPagamentoAuxiliarVenda> formasPagamento) {
		this.formasPagamento = formasPagamento;
	}

	public String getNumeroNotaFiscal() {
		return numeroNotaFiscal;
	}

	public void setNumeroNotaFiscal(String numeroNotaFiscal) {
		this.numeroNotaFiscal = numeroNotaFiscal;
	}

	public Date getDataVenda() {
		return dataVenda;
	}

	public void setDataVenda(Date dataVenda) {
		this.dataVenda = dataVenda;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public BigDecimal getValorPrazo() {
		return valorPrazo;
	}

	public void setValorPrazo(BigDecimal valorPrazo) {
		this.valorPrazo = valorPrazo;
	}

	public BigDecimal getValorRecebido() {
		return valorRecebido;
	}

	public void setValorRecebido(BigDecimal valorRecebido) {
		this.valorRecebido = valorRecebido;
	}

	public BigDecimal getTroco() {
		return troco;
	}

	public void setTroco(BigDecimal troco) {
		this.troco = troco;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	public BigDecimal getValorTaxaServico() {
		return valorTaxaServico;
	}
	
	public void setValorTaxaServico(BigDecimal valorTaxaServico) {
		this.valorTaxaServico = valorTaxaServico;
	}
	
	public BigDecimal getJuros() {
		return juros;
	}

	public void setJuros(BigDecimal juros) {
		this.juros = juros;
	}

	public BigDecimal getAcrescimo() {
		return acrescimo;
	}

	public void setAcrescimo(BigDecimal acrescimo) {
		this.acrescimo = acrescimo;
	}

	public BigDecimal getValorEntrada() {
		return valorEntrada;
	}

	public void setValorEntrada(BigDecimal valorEntrada) {
		this.valorEntrada = valorEntrada;
	}

	public Boolean getCancelada() {
		return cancelada;
	}

	public void setCancelada(Boolean cancelada) {
		this.cancelada = cancelada;
	}

	public String getDadosAdicionais() {
		return dadosAdicionais;
	}

	public void setDadosAdicionais(String dadosAdicionais) {
		this.dadosAdicionais = dadosAdicionais;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}

	public void setClienteFornecedor(ClienteFornecedor clienteFornecedor) {
		this.clienteFornecedor = clienteFornecedor;
	}	
	
	public Dependente getDependente() {
		return dependente;
	}

	public void setDependente(Dependente dependente) {
		this.dependente = dependente;
	}

	public String getNomeCliente() {
		return nomeCliente;
	}

	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}

	public String getCpfCliente() {
		return cpfCliente;
	}

	public void setCpfCliente(String cpfCliente) {
		this.cpfCliente = cpfCliente;
	}

	public Funcionario getVendedor() {
		return vendedor;
	}

	public void setVendedor(Funcionario vendedor) {
		this.vendedor = vendedor;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Conta getContaBaixa() {
		return contaBaixa;
	}

	public void setContaBaixa(Conta contaBaixa) {
		this.contaBaixa = contaBaixa;
	}
	
	public Natureza getNatureza() {
		return natureza;
	}

	public void setNatureza(Natureza natureza) {
		this.natureza = natureza;
	}

	@Override
	public GrupoDespesaReceita getGrupo() {
		return grupo;
	}

	@Override
	public void setGrupo(GrupoDespesaReceita grupo) {
		this.grupo = grupo;
	}


	public ConsignacaoDevolucao getConsignacaoDevolucao() {
		return consignacaoDevolucao;
	}

	public void setConsignacaoDevolucao(ConsignacaoDevolucao consignacaoDevolucao) {
		this.consignacaoDevolucao = consignacaoDevolucao;
	}

	public TabelaPreco getTabelaPreco() {
		return tabelaPreco;
	}

	public void setTabelaPreco(TabelaPreco tabelaPreco) {
		this.tabelaPreco = tabelaPreco;
	}

	public List<Pedido> getPedidos() {
		return pedidos;
	}

	public void setPedidos(List<Pedido> pedidos) {
		this.pedidos = pedidos;
	}

	@Override
	public List<VendasOrigem> getOrigemVenda() {
		return origemVenda;
	}

	public void setOrigemVenda(List<VendasOrigem> origemVenda) {
		this.origemVenda = origemVenda;
	}

	public BigDecimal getTaxaServico() {
		return taxaServico;
	}

	public void setTaxaServico(BigDecimal taxaServico) {
		this.taxaServico = taxaServico;
	}

	public Delivery getDelivery() {
		return delivery;
	}

	public void setDelivery(Delivery delivery) {
		this.delivery = delivery;
	}

	public BigDecimal getValorTaxaEntrega() {
		return valorTaxaEntrega;
	}

	public void setValorTaxaEntrega(BigDecimal valorTaxaEntrega) {
		this.valorTaxaEntrega = valorTaxaEntrega;
	}
	
	public IDocFiscal getDocumentoOrigem() {
		return documentoOrigem;
	}

	public void setDocumentoOrigem(IDocFiscal documentoOrigem) {
		this.documentoOrigem = documentoOrigem;
	}

	// The hash uses only id: for id 5 it is 31 * 1 + 5 = 36, and it is 31 while the id is still
	// null. The hash of an unsaved venda therefore changes once the database assigns its id.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	// Equality is based on id alone, which matches hashCode. Objects of a different runtime class
	// never compare equal.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AuxiliarVenda other = (AuxiliarVenda) obj;
		// Two instances whose ids are both null count as equal under this branch.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	// Subtracts the per-unit discount from the unit value before multiplying by the quantity. For
	// example, a unit value of 10.00, a discount of 1.00 and a quantity of 3 give 27.00. Blocked
	// lines are included, because this loops over produtos and not getProdutosAtivos.
	public BigDecimal getValorProdutos() {
		BigDecimal valorProdutos = BigDecimal.ZERO;		
		
		// Each line's result is accumulated with BigDecimal.add, and no rounding is applied to the
		// sum here.
		for (ProdutoAuxiliarVenda pav : produtos) 
			valorProdutos = valorProdutos.add(multiplicar(subtrair(pav.getValor(),pav.getDesconto()), pav.getQuantidade()));
			
		return valorProdutos;
	}
	
	// Same sum without discounts: value 10.00 times quantity 3 gives 30.00 for that line.
	public BigDecimal getValorProdutosSemDescontos() {
		BigDecimal valorProdutos = BigDecimal.ZERO;		
		
		for (ProdutoAuxiliarVenda pav : produtos) 
			valorProdutos = valorProdutos.add(multiplicar(pav.getValor(),pav.getQuantidade()));
			
		return valorProdutos;
	}
	
	
	// Fills pv and appends it to produtos unless a mandatory add-on is left unselected. In that
	// case it returns null and the list is unchanged, but pv already references this venda.
	// Callers must check for null. posicaoItem supplies the order used by @OrderBy when the lines
	// are reloaded.
	public ProdutoAuxiliarVenda adicionarProduto(ProdutoAuxiliarVenda pv, Produto p,
			BigDecimal quantidade, BigDecimal desconto, BigDecimal valor, Integer posicaoItem, Produto kitProduto) throws Exception {
		pv.setProduto(p);
		pv.setQuantidade(quantidade);
		pv.setAuxiliarVenda(this);
		pv.setValor(valor);
		// The deferred-payment price uses the product's own valorAPrazo when it has one; otherwise
		// it falls back to the unit value passed in.
		pv.setValorPrazo((p.getValorAPrazo()) != null ? p.getValorAPrazo() : valor);
		pv.setDesconto(desconto);
		pv.setKitProduto(kitProduto);
		// A description already set on pv is kept. Otherwise a line that comes from a kit product
		// is prefixed with the kit's internal code in brackets, giving for example "Kit[123] "
		// followed by the product description.
		if (pv.getDescricaoProduto() == null) 
			pv.setDescricaoProduto((kitProduto != null && kitProduto.isKitProduto()) ? 
					new StringBuilder("Kit[").append(kitProduto.getCodigoInterno()).append("] ").append(p.getDescricao()).toString() : 
					p.getDescricao());
		
		// The total is computed from the unit value without the discount. With a value of 2.50 and
		// a quantity of 3 it stores 7.50. The add-on dialog below may recompute it.
		BigDecimal valorTotal = multiplicar(valor, pv.getQuantidade());
		pv.setValorTotal(arredondarDuasCasas(valorTotal));
		pv.setPosicaoItem(posicaoItem);
		pv.setPromocaoLiquidacao(ProdutoHelper.isOrigemPromocaoLiquidacao(p));
		
		// Add-ons are offered only when the company preference does not hide them. Here the
		// duplicate alert is off and both adicionais and opcionais are searched.
		if(!PreferenciaHelper.getPreferenciaEmpresaLogada().isNaoExibirAdicionaisProduto()){
			buscarInserirAdicionaisAoProduto(pv, false, false);	
			
			// If the dialog is cancelled, or nothing is chosen for a product that requires an
			// add-on, the adicionais stay empty and the line is rejected.
			if (pv.getProduto().isObrigatorioInformarAdicional() && pv.getAdicionais().isEmpty())
				return null;
		}
		
		// The line joins produtos only after add-ons have been applied, so its value and total
		// already include them.
		produtos.add(pv);
		
		return pv;
	}
	
	/**
	 * 	Método para buscar os adicionais e inserir no produto.<br>
	 * 
	 * @param pv - ProdutoAuxiliarVenda
	 * @param alertaAdicionalDuplicado - Exibe o alerta de duplicidade de adicionais.
	 * @param isTabOpcional - Se é para reforçar pra buscar somente os opcionais.
	 */
	public void buscarInserirAdicionaisAoProduto(ProdutoAuxiliarVenda pv, boolean alertaAdicionalDuplicado, boolean isTabOpcional) {
		// Add-ons come from the service and optional items from ProdutoHelper. If both lists are
		// empty, the method returns without showing a dialog and pv is left unchanged.
		List<AdicionalProduto> adicionais = new ProdutoService().findAllAdicionaisCom(pv.getProduto());
		List<AdicionalProduto> opcionais = ProdutoHelper.getOpcionaisCom(pv.getProduto());
		
		if (!adicionais.isEmpty() || !opcionais.isEmpty()) {
			AdicionalItemContaGourmetDialog dialog = new AdicionalItemContaGourmetDialog(pv.getDescricaoProduto(), 
					pv.getValor(), adicionais, opcionais, pv.getProduto(), isTabOpcional);
			// All changes to pv happen only when the dialog closes with OK. Any other result
			// leaves its value, total, description and add-ons as they were.
			if (dialog.open() == Dialog.OK) {
				List<AdicionalProduto> adicionaisSelecionados = dialog.getAdicionaisSelecionados();
				StringBuilder descricao = new StringBuilder();
				descricao.append(pv.getDescricaoProduto());
				
				BigDecimal valorAcrescimo = BigDecimal.ZERO;
				for(AdicionalProduto adicional : adicionaisSelecionados) {
					// The duplicate check runs only when alertaAdicionalDuplicado is true.
					// Otherwise an add-on already on the line is appended and charged again
					// without asking.
					if (pv.getAdicionais().contains(adicional) && alertaAdicionalDuplicado) { //Se o adicional já existe no produto atual
						int op = openQuestionYesNo("O adicional "+adicional.getDescricao().toUpperCase()+" já foi inserido anteriormente!\n"
								+ "Deseja inseri-lo mesmo assim?");
						// Only the Yes answer (YES_ID) from openQuestionYesNo inserts the duplicate. Any
						// other answer skips this adicional entirely, including its description
						// and price.
						if (op != IDialogConstants.YES_ID) {
							Logger.getLogger(this.getClass()).warn("O adicional já existe na lista e o usuário optou pro não inseri-lo novamente!");
							continue;
						}
					}					
					
					descricao.append(" + ");
					descricao.append(adicional.getDescricao());
					
					// The add-on's price is charged only when validaAdicionalProduto returns false
					// and the add-on is not marked semValor. In every other case it adds zero,
					// although its name still goes into the description.
					if (!new AdicionalProdutoViewModel().validaAdicionalProduto(adicional, pv.getProduto()) && !adicional.isSemValor()) //Verifica as regras do Adicional Produto
						valorAcrescimo = valorAcrescimo.add(adicional.getValor());
					else
						valorAcrescimo = valorAcrescimo.add(BigDecimal.ZERO);
					
					pv.getAdicionais().add(adicional);
				}
				
				// The extra amount is added to the current unit value. Calling this method again
				// on the same line stacks new add-ons on top of the earlier ones. For example, a
				// value of 20.00 with add-ons of 3.00 and 2.00 becomes 25.00.
				pv.setValor(pv.getValor().add(valorAcrescimo));
				
				// The total is recomputed from the raised unit value: 25.00 times a quantity of 2
				// gives 50.00.
				BigDecimal valorTotal = multiplicar(pv.getValor(), pv.getQuantidade());
				pv.setValorTotal(arredondarDuasCasas(valorTotal));
				
				// Descrição com mais de 110 caracteres: mantém a original e indica apenas " + ADICIONAIS".
				if (descricao.length() > 110)
					pv.setDescricaoProduto(pv.getDescricaoProduto()+" + ADICIONAIS");
				else
					pv.setDescricaoProduto(descricao.toString());
			}	
		}
	}
	
	
	// Removes the first line that the item's equals matches. If pv is not in the list, indexOf
	// yields -1 and get throws IndexOutOfBoundsException. Because of orphanRemoval, the removed
	// line's row is deleted when the venda is next saved.
	public void removerProduto(ProdutoAuxiliarVenda pv) {
		
		/** Pegar a posicao do primeiro item igual ao informado */
		int index = produtos.indexOf(pv);
		
		ProdutoAuxiliarVenda prod = produtos.get(index);
		
		produtos.remove(prod);
		
	}

	// Returns a new list of the non-blocked lines in their current order. Changing the returned
	// list does not change produtos.
	public List<ProdutoAuxiliarVenda> getProdutosAtivos() {
		List<ProdutoAuxiliarVenda> produtosAtivos = Lists.newArrayList();
		for(ProdutoAuxiliarVenda p : produtos) {
			if (p.isBloqueado())
				continue;
			produtosAtivos.add(p);
		}
		
		return produtosAtivos;
	}

	/**
	 * Método que pega a cor pra imprimir as vendas canceladas/pendentes em uma tabela.<br>
	 * Se a venda foi cancelada ele define a linha como vermelha, se a nota fiscal esta vazia ele define a cor como amarelo escuro, senão preta.
	 * 
	 * @return Cor - vermelha, amarelo escuro ou preta.
	 */
	public Color getColorCancelada() {
		// A null numeroNotaFiscal yields black; only an empty, non-null number yields dark yellow.
		// Cancellation is checked first, so a cancelled sale is red even when its number is empty.
		if (cancelada) return getColor(SWT.COLOR_RED);
		else if (numeroNotaFiscal != null && numeroNotaFiscal.isEmpty()) return getColor(SWT.COLOR_DARK_YELLOW); //Defini a cor amarelo escuro

		return getColor(SWT.COLOR_BLACK);
	}
	
	public List<OrdemServico> getOrdemServicos() {
		return ordemServicos;
	}

	public void setOrdemServicos(List<OrdemServico> ordemServicos) {
		this.ordemServicos = ordemServicos;
	}

	public ContaGourmet getContaGourmet() {
		return contaGourmet;
	}

	public void setContaGourmet(ContaGourmet contaGourmet) {
		this.contaGourmet = contaGourmet;
	}

	// As a fiscal document, the emission date is the sale date, and the document total is valor as
	// stored.
	@Override
	public Date getDataEmissao() {
		return dataVenda;
	}

	@Override
	public BigDecimal getValorTotalDocumento() {
		return valor;
	}

	// The recipient and clienteFornecedor are the same field, so setDestinatario replaces the
	// sale's client.
	@Override
	public ClienteFornecedor getDestinatario() {
		return clienteFornecedor;
	}

	@Override
	public void setDestinatario(ClienteFornecedor destinatario) {
		clienteFornecedor = destinatario;
	}

	@Override
	public boolean isDescontoAutorizado() {
		return descontoAutorizado;
	}
	
	@Override
	public void setDescontoAutorizado(boolean descontoAutorizado) {
		this.descontoAutorizado = descontoAutorizado;
	}
	
	public boolean isEstoqueMinimoAutorizado() {
		return estoqueMinimoAutorizado;
	}
	
	public void setEstoqueMinimoAutorizado(boolean estoqueMinimoAutorizado) {
		this.estoqueMinimoAutorizado = estoqueMinimoAutorizado;
	}

	// The fiscal document's employee is the salesperson: getFuncionario and setFuncionario read
	// and write vendedor.
	@Override
	public Funcionario getFuncionario() {
		return vendedor;
	}

	@Override
	public void setFuncionario(Funcionario funcionario) {
		this.vendedor = funcionario;
	}

	// No model code is given for this document type. Series, access key, environment and the XML
	// CNPJ list are also returned as null.
	@Override
	public String getModelo() {
		return null;
	}

	// getValorTroco and setValorTroco are aliases of the troco field.
	@Override
	public BigDecimal getValorTroco() {
		return troco;
	}

	@Override
	public void setValorTroco(BigDecimal valorTroco) {
		this.troco = valorTroco;
	}

	public MovimentacaoCreditoEntrada getValeTroco() {
		return valeTroco;
	}

	public void setValeTroco(MovimentacaoCreditoEntrada valeTroco) {
		this.valeTroco = valeTroco;
	}

	public boolean isVendaAPrazo() {
		return isVendaAPrazo;
	}

	public void setVendaAPrazo(boolean isVendaAPrazo) {
		this.isVendaAPrazo = isVendaAPrazo;
	}

	@Override
	public Caixa getCaixaAberto() {
		return caixaAberto;
	}

	@Override
	public void setCaixaAberto(Caixa caixaAberto) {
		this.caixaAberto = caixaAberto;
	}
	
	public Integer getSerie() {
		return null;
	}
	
	// The document number is the database id, so it is null until the venda is persisted.
	public Long getNumero() {
		return getId();
	}
	
	public String getChaveAcesso() {
		return null;
	}
	
	// The emitter is the client/supplier record of the venda's company. This requires empresa to
	// be non-null.
	@Override
	public IPessoaDocumentoFiscal getEmitente() {
		return this.empresa.getCliFor();
	}
	
	public AmbienteEnum getTipoAmbiente() {
		return null;
	}
	
	// Returns the same list as getFormasPagamento, typed for the fiscal-document payment
	// interface.
	public List<? extends IFormaPagamentoDocumentoFiscal> getFormasPagamentos() {
		return formasPagamento;
	}
	
	public Endereco getEnderecoCliente() {
		return enderecoCliente;
	}
	
	public void setEnderecoCliente(Endereco enderecoCliente) {
		this.enderecoCliente = enderecoCliente;
	}
	
	@Override
	public List<String> getCnpjAutoXML() {
		return null;
	}
}
