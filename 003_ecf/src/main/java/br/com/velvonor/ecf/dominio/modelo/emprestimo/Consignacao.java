/*
 * JPA entity in schema "ecf" for a consignment of goods to a client, usable wherever an IVenda is
 * expected. It holds the client (required by Bean Validation), address, price table, seller, notes
 * and a stored document total. Emission, consignment and expected-return dates start at
 * construction time, and the company starts as the logged one. It owns its items, which cascade
 * with it and are deleted when removed from the list. It stays editable until cancelled, and one
 * getter returns the items sorted in place by product internal code.
 */
package br.com.velvonor.ecf.dominio.modelo.emprestimo;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IVenda;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.Table;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

@Entity
@Table(schema = "ecf")
public class Consignacao implements Serializable, IVenda {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private boolean cancelada;

	/**
	 * Bean Validation reports "Informe o cliente" when the client is null at validation time; the
	 * setter itself accepts null.
	 */
	@ManyToOne
	@NotNull(message = "Informe o cliente")
	private ClienteFornecedor cliente;

	/**
	 * Emission keeps date and time, while the two dates below are mapped as DATE and lose the time
	 * of day; each starts as its own new Date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataEmissao = new Date();

	@Temporal(TemporalType.DATE)
	private Date dataPrevistaDevolucao = new Date();

	@Temporal(TemporalType.DATE)
	private Date dateConsignacao = new Date();

	private boolean descontoAutorizado;

	/**
	 * Every new instance takes the logged company, and on load the stored company then replaces
	 * it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	@ManyToOne
	private Endereco enderecoCliente;

	/**
	 * Each ItemConsignacao holds the foreign key in its consignacao field, so an added item must
	 * point back to this object. Cascade ALL saves or deletes items with the consignment, and
	 * removing an item from the list deletes its row.
	 */
	@OneToMany(mappedBy = "consignacao", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ItemConsignacao> itens = Lists.newArrayList();

	private String observacao;

	@ManyToOne
	private TabelaPreco tabelaPreco;

	/**
	 * Starts null and is stored as set; no method here sums the items into it.
	 */
	private BigDecimal valorTotalDocumento;

	@ManyToOne
	private Funcionario vendedor;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public Date getDataPrevistaDevolucao() {
		return dataPrevistaDevolucao;
	}

	public void setDataPrevistaDevolucao(Date dataPrevistaDevolucao) {
		this.dataPrevistaDevolucao = dataPrevistaDevolucao;
	}

	public Date getDateConsignacao() {
		return dateConsignacao;
	}

	public void setDateConsignacao(Date dateConsignacao) {
		this.dateConsignacao = dateConsignacao;
	}

	/**
	 * Both this and isDescontoAutorizado return the same field.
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

	public List<ItemConsignacao> getItens() {
		return itens;
	}

	public void setItens(List<ItemConsignacao> itens) {
		this.itens = itens;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public TabelaPreco getTabelaPreco() {
		return tabelaPreco;
	}

	public void setTabelaPreco(TabelaPreco tabelaPreco) {
		this.tabelaPreco = tabelaPreco;
	}

	public BigDecimal getValorTotalDocumento() {
		return valorTotalDocumento;
	}

	public void setValorTotalDocumento(BigDecimal valorTotalDocumento) {
		this.valorTotalDocumento = valorTotalDocumento;
	}

	public Funcionario getVendedor() {
		return vendedor;
	}

	public void setVendedor(Funcionario vendedor) {
		this.vendedor = vendedor;
	}

	/**
	 * A consignment can be changed until it is cancelled.
	 */
	public boolean getIsEditable() {
		return !cancelada;
	}

	public List<ItemConsignacao> getItensOrdenadoCodigoInterno() {
		// Sorts the owned list itself, so getItens afterwards shows the same order. An item
		// without a product sorts by "", which puts it before every item that has a code.
		itens.sort(Comparator.comparing(item -> item.getProduto() == null ? "" : item.getProduto().getCodigoInterno()));
		return itens;
	}
}
