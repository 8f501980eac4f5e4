/*
 * Persistent tab (conta) opened for a table (Mesa) or a consumption card, holding its ordered
 * items, advance payments and running totals, and also exposed as a fiscal document through
 * IDocFiscal. The three totals are derived values: atualizarValoresConta recomputes the gross
 * total from the items, then the amount still owed, then the amount paid. Remaining and paid read
 * each item's stored total, which atualizarValorTotal refreshes first. Several interface methods
 * return null or ignore their argument. Identity for equals and hashCode is the database id alone.
 */
package br.com.velvonor.ecf.dominio.modelo.contaGourmet;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaGourmetViewModel;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPessoaDocumentoFiscal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;
import com.ibm.icu.text.NumberFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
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
import javax.persistence.OrderBy;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.ResourceManager;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

/**
 * Indexes back lookups by date, by status and by company plus table or card plus status;
 * alwaysRefresh makes EclipseLink overwrite cached instances with the database row whenever a
 * query returns them.
 */
@Entity
@Indexes({ @Index(name = "idx_contagourmet_data", columnNames = { "data" }),
        @Index(name = "idx_contagourmet_status", columnNames = { "status" }),
        @Index(name = "idx_contagourmet_empresa_mesa_status", columnNames = { "empresa_id, mesa_id, status" }),
        @Index(name = "idx_contagourmet_empresa_cartao_status", columnNames = { "empresa_id, cartaoconsumo_id, status" }) })
@Cache(alwaysRefresh = true)
public class ContaGourmet implements Serializable, IDocFiscal {

	private static final long serialVersionUID = -3445079286743316262L;

	// Assigned by the database identity column, so it stays null until the entity is persisted;
	// equals, hashCode, getNumero and getStatusAndNumero all depend on it.
	@JsonProperty("id")
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// Defaults to the moment the object is constructed, not the moment it is saved.
	@JsonProperty
	@Temporal(TemporalType.TIMESTAMP)
	private Date data = new Date();

	@JsonProperty
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataFechamento;

	@JsonProperty
	@ManyToOne(cascade = CascadeType.REFRESH)
	private Mesa mesa;

	@JsonProperty
	@ManyToOne(cascade = CascadeType.REFRESH)
	private CartaoConsumo cartaoConsumo;

	@ManyToOne
	private Caixa caixaAberto;

	@JsonProperty
	@ManyToOne
	private ClienteFornecedor cliente;

	@JsonProperty
	@Column(length = 100)
	private String nome;

	@JsonProperty
	@Column(length = 14)
	@br.com.velvonor.ecf.aplicacao.annotations.Number(message = "O campo CPF/CNPJ aceita somente números")
	@Length(max = 14, message = "Verifique a quantidade de digitos do campo CPF/CNPJ (max. 14).")
	private String cpf;

	@JsonProperty
	@Column(precision = 14, scale = 2)
	private BigDecimal acrescimo = BigDecimal.ZERO;

	@Column(precision = 14, scale = 2, columnDefinition = "Decimal(14,2) default '0.00'")
	private BigDecimal juros = BigDecimal.ZERO;

	@Column(precision = 14, scale = 2, columnDefinition = "Decimal(14,2) default '0.00'")
	private BigDecimal troco = BigDecimal.ZERO;

	@JsonProperty
	@Column(precision = 14, scale = 2)
	private BigDecimal desconto = BigDecimal.ZERO;

	@JsonProperty
	@NotNull(message = "Valor não pode ser nulo.")
	@Column(precision = 14, scale = 2)
	private BigDecimal valorTotal = BigDecimal.ZERO;

	@JsonProperty
	@Column(precision = 14, scale = 2)
	private BigDecimal valorTotalRestante = BigDecimal.ZERO;

	@JsonProperty
	@Column(precision = 14, scale = 2)
	private BigDecimal valorTotalPago = BigDecimal.ZERO;

	// Eager, cascading and orphan-removing, so removing an item from this list deletes its row
	// when the tab is merged; rows load ordered by item status.
	@JsonProperty
	@OneToMany(mappedBy = "contaGourmet", cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
	@OrderBy("status ASC")
	private List<ItemContaGourmet> produtos = Lists.newArrayList();

	// Stored as the enum constant name; every new tab starts ABERTA.
	@Enumerated(value = EnumType.STRING)
	@NotNull
	private StatusContaGourmetEnum status = StatusContaGourmetEnum.ABERTA;

	@ManyToOne
	private Funcionario garcom;

	// Filled from the logged-in company when the object is constructed, including when JPA
	// instantiates it, so construction reads EmpresaHelper state.
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	@Embedded
	private Log log = new Log();

	// Not persisted, so it is empty on every freshly loaded instance until a caller sets it.
	@Transient
	private List<ItemContaGourmet> produtosBaixados = Lists.newArrayList();

	// Not persisted; only carries a flag between callers within one session.
	@Transient
	private boolean finalizar = false;

	@Column
	@Lob
	private String observacao;

	@JsonProperty
	@Transient
	private Usuario usuario;

	@Column
	@Lob
	@JsonProperty
	private String mesaReferencia;

	// Not persisted and not counted in any total; getFormasPagamento returns this list, while the
	// persisted advances live in formasPagamentosAdiantados.
	@Transient
	private List<FormaPagamentoContaGourmet> formasPagamentos = new ArrayList<>();

	// Persisted advance payments; both atualizarValorTotalRestante and atualizarValorTotalPago
	// read this list, so it must not be null when they run.
	@OneToMany(mappedBy = "contaGourmet", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	private List<FormaPagamentoContaGourmet> formasPagamentosAdiantados = new ArrayList<>();

	@Transient
	private boolean descontoAutorizado = false;

	// Percentage checked by Bean Validation to lie between 0 and 100.
	@JsonProperty
	@Column(scale = 5, precision = 2, columnDefinition = "Numeric(5,2) default 0.00")
	@Range(min = 0, max = 100, message = "A taxa de serviço deve estar entre 0% e 100%")
	private BigDecimal taxaServico = BigDecimal.ZERO;

	@ManyToOne
	private Usuario responsavelCancelamento;

	// Not persisted; a bare client id carried in JSON alongside the full cliente reference.
	@JsonProperty
	@Transient
	private Long clienteId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Date getDataFechamento() {
		return dataFechamento;
	}

	public void setDataFechamento(Date dataFechamento) {
		this.dataFechamento = dataFechamento;
	}

	public Mesa getMesa() {
		return mesa;
	}

	public void setMesa(Mesa mesa) {
		this.mesa = mesa;
	}

	public CartaoConsumo getCartaoConsumo() {
		return cartaoConsumo;
	}

	public void setCartaoConsumo(CartaoConsumo cartaoConsumo) {
		this.cartaoConsumo = cartaoConsumo;
	}

	public ClienteFornecedor getCliente() {
		return cliente;
	}

	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}

	public BigDecimal getAcrescimo() {
		return acrescimo;
	}

	public void setAcrescimo(BigDecimal acrescimo) {
		this.acrescimo = acrescimo;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	public BigDecimal getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}

	public List<ItemContaGourmet> getProdutos() {
		return produtos;
	}

	public void setProdutos(List<ItemContaGourmet> produtos) {
		this.produtos = produtos;
	}

	public StatusContaGourmetEnum getStatus() {
		return status;
	}

	public void setStatus(StatusContaGourmetEnum status) {
		this.status = status;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public Funcionario getGarcom() {
		return garcom;
	}

	public void setGarcom(Funcionario garcom) {
		this.garcom = garcom;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	// A null item is silently ignored, and a list that was set to null is recreated before adding;
	// the item's own back-reference to this tab is not set here.
	public void adicionarProduto(ItemContaGourmet item) {
		if (item == null) {
			return;
		}

		if (produtos == null) {
			produtos = Lists.newArrayList();
		}

		produtos.add(item);
	}

	public List<ItemContaGourmet> getProdutosBaixados() {
		return produtosBaixados;
	}

	public void setProdutosBaixados(List<ItemContaGourmet> produtosBaixados) {
		this.produtosBaixados = produtosBaixados;
	}

	public BigDecimal getValorTotalRestante() {
		return valorTotalRestante;
	}

	public void setValorTotalRestante(BigDecimal valorTotalRestante) {
		this.valorTotalRestante = valorTotalRestante;
	}

	public BigDecimal getValorTotalPago() {
		return valorTotalPago;
	}

	public void setValorTotalPago(BigDecimal valorTotalPago) {
		this.valorTotalPago = valorTotalPago;
	}

	public boolean isFinalizar() {
		return finalizar;
	}

	public void setFinalizar(boolean finalizar) {
		this.finalizar = finalizar;
	}

	// Openness is always derived through ContaGourmetViewModel, and the paired setter discards its
	// argument, so the property cannot be forced.
	public boolean getContaAberta() {
		return new ContaGourmetViewModel().isAberta(this);
	}

	public void setContaAberta(boolean isAberta) {
	}

	// Sums every item that is not reversed (estornado), recalculating each one first; reversed
	// items are skipped without being recalculated. Example: items of 10.00 and 5.50 with the
	// second reversed give a total of 10.00.
	public void atualizarValorTotal() {
		BigDecimal valorTotal = BigDecimal.ZERO;
		for (ItemContaGourmet item : getProdutos()) {
			if (!item.isEstornado()) {
				item.calcularValorTotal();
				valorTotal = valorTotal.add(item.getValorTotal());
			}
		}
		setValorTotal(valorTotal);
	}

	// Owed amount is the stored totals of unblocked items minus every advance payment; it uses
	// item totals as last computed, and it goes negative when advances exceed the items. Example:
	// items of 30.00 and 20.00 with the second blocked, and an advance of 10.00, give 20.00.
	public void atualizarValorTotalRestante() {
		BigDecimal totalReceber = BigDecimal.ZERO;
		for (ItemContaGourmet item : getProdutos()) {
			if (!item.isBloquado()) {
				totalReceber = totalReceber.add(item.getValorTotal());
			}
		}

		for (FormaPagamentoContaGourmet forma : formasPagamentosAdiantados) {
			totalReceber = totalReceber.subtract(forma.getValorPago());
		}

		setValorTotalRestante(totalReceber);
	}

	// Paid amount is the stored totals of items flagged as paid plus every advance payment.
	// Example: one paid item of 20.00 and an advance of 10.00 give 30.00.
	public void atualizarValorTotalPago() {
		BigDecimal totalPago = BigDecimal.ZERO;
		for (ItemContaGourmet item : getProdutos()) {
			if (item.isPago()) {
				totalPago = totalPago.add(item.getValorTotal());
			}
		}

		for (FormaPagamentoContaGourmet forma : formasPagamentosAdiantados) {
			totalPago = totalPago.add(forma.getValorPago());
		}

		setValorTotalPago(totalPago);
	}

	// The order matters: the total step refreshes each item's value, and the other two steps read
	// those refreshed values.
	public void atualizarValoresConta() {
		atualizarValorTotal();
		atualizarValorTotalRestante();
		atualizarValorTotalPago();
	}

	// Status is checked before the table, so an open or waiting tab shows red even on a reserved
	// table; yellow needs a non-null reserved table, and everything else shows green.
	public Image getImageStatus() {
		if (isContaAguardandoPagamentoOrAberta()) {
			return ResourceManager.getImage(ResourceManager.getPluginImageDescriptor("ecfStatus/bullet_red.png"));
		} else if (mesa != null && mesa.getReservada()) {
			return ResourceManager.getImage(ResourceManager.getPluginImageDescriptor("ecfStatus/bullet_yellow.png"));
		} else {
			return ResourceManager.getImage(ResourceManager.getPluginImageDescriptor("ecfStatus/bullet_green.png"));
		}
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	// Hash depends only on id, so every unsaved tab hashes to 31.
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
		ContaGourmet other = (ContaGourmet) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return new StringBuilder("ContaGourmet [id=").append(this.id).append(", data=")
				.append(DateFormat.getDateInstance().format(this.data)).append(", valorTotal=")
				.append(NumberFormat.getCurrencyInstance().format(this.valorTotal)).append(", status=")
				.append(this.status.getDescricao()).append("]").toString();
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public String getMesaReferencia() {
		return mesaReferencia;
	}

	public void setMesaReferencia(String mesaReferencia) {
		this.mesaReferencia = mesaReferencia;
	}

	@Override
	public Date getDataEmissao() {
		return null;
	}

	@Override
	public BigDecimal getValorTotalDocumento() {
		return valorTotal;
	}

	@Override
	public ClienteFornecedor getDestinatario() {
		return cliente;
	}

	@Override
	public void setDestinatario(ClienteFornecedor destinatario) {
		this.cliente = destinatario;
	}

	@Override
	public Funcionario getFuncionario() {
		return garcom;
	}

	@Override
	public void setFuncionario(Funcionario funcionario) {
		this.garcom = funcionario;
	}

	@Override
	public String getModelo() {
		return null;
	}

	@Override
	public BigDecimal getValorTroco() {
		return null;
	}

	@Override
	public void setValorTroco(BigDecimal valorTroco) {
	}

	public List<FormaPagamentoContaGourmet> getFormasPagamentos() {
		return formasPagamentos;
	}

	public void setFormasPagamentos(List<FormaPagamentoContaGourmet> formasPagamentos) {
		this.formasPagamentos = formasPagamentos;
	}

	public BigDecimal getJuros() {
		return juros;
	}

	public void setJuros(BigDecimal juros) {
		this.juros = juros;
	}

	public BigDecimal getTroco() {
		return troco;
	}

	public void setTroco(BigDecimal troco) {
		this.troco = troco;
	}

	// Returns a new list of unblocked items, so adding to or removing from the result leaves
	// produtos unchanged.
	public List<ItemContaGourmet> getProdutosPentendes() {
		List<ItemContaGourmet> itemAtivos = Lists.newArrayList();
		for (ItemContaGourmet item : produtos) {
			if (!item.isBloquado()) {
				itemAtivos.add(item);
			}
		}
		return itemAtivos;
	}

	// Without an id, the plain status description is returned. Otherwise the description is split
	// on spaces, a third word is joined onto the second, and " Nº" plus the id is inserted after
	// the first word; words after the third are dropped. Example: "A B C" with id 7 gives "A Nº7 B
	// C". A one-word description makes splited[1] fail with an index error.
	public String getStatusAndNumero() {
		if (getId() == null) {
			return status.getDescricao();
		} else {
			String[] splited = status.getDescricao().split(" ");

			if (splited.length > 2) {
				splited[1] = splited[1].concat(" ").concat(splited[2]);
			}

			return splited[0].concat(" Nº").concat(this.id.toString()).concat(" ").concat(splited[1]);
		}
	}

	// Only AGUARDANDO_PAGAMENTO and ABERTA count; a null status throws here.
	public boolean isContaAguardandoPagamentoOrAberta() {
		if (status.equals(StatusContaGourmetEnum.AGUARDANDO_PAGAMENTO)
				|| status.equals(StatusContaGourmetEnum.ABERTA)) {

			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isDescontoAutorizado() {
		return this.descontoAutorizado;
	}

	@Override
	public void setDescontoAutorizado(boolean autorizado) {
		this.descontoAutorizado = autorizado;
	}

	public BigDecimal getTaxaServico() {
		return taxaServico;
	}

	public void setTaxaServico(BigDecimal taxaServico) {
		this.taxaServico = taxaServico;
	}

	public List<FormaPagamentoContaGourmet> getFormasPagamentosAdiantados() {
		return formasPagamentosAdiantados;
	}

	public void setFormasPagamentosAdiantados(List<FormaPagamentoContaGourmet> formasPagamentosAdiantados) {
		this.formasPagamentosAdiantados = formasPagamentosAdiantados;
	}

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

	@Override
	public GrupoDespesaReceita getGrupo() {
		return null;
	}

	@Override
	public void setGrupo(GrupoDespesaReceita grupo) {

	}

	@Override
	public List<? extends IFormaPagamento> getFormasPagamento() {
		return getFormasPagamentos();
	}

	public Usuario getResponsavelCancelamento() {
		return responsavelCancelamento;
	}

	public void setResponsavelCancelamento(Usuario responsavelCancelamento) {
		this.responsavelCancelamento = responsavelCancelamento;
	}

	public Integer getSerie() {
		return null;
	}

	public Long getNumero() {
		// The document number is the database id, so it is null before persisting.
		return getId();
	}

	public String getChaveAcesso() {
		return null;
	}

	@Override
	public IPessoaDocumentoFiscal getEmitente() {
		return getCliente();
	}

	public AmbienteEnum getTipoAmbiente() {
		return null;
	}

	public Long getClienteId() {
		return clienteId;
	}

	public void setClienteId(Long clienteId) {
		this.clienteId = clienteId;
	}

	@Override
	public List<String> getCnpjAutoXML() {
		return null;
	}

}
