/*
 * JPA entity in the notafiscal schema for a service document. It holds the issuing Empresa, a
 * required prestador, an optional tomador, service items, payment forms and money totals. It
 * implements IDocFiscal, so code that handles fiscal documents can treat it like other documents.
 * Several interface methods map onto its own fields: destinatario reads and writes tomador,
 * valorTroco uses troco, getValorTotalDocumento returns valorLiquido, and getEmitente goes through
 * empresa. Items, payments and sale origins are child records that are saved and deleted with it
 * and loaded eagerly. equals and hashCode rest on the generated id alone.
 */
package br.com.velvonor.ecf.dominio.modelo.auxServico;

import br.com.velvonor.ecf.aplicacao.annotations.AuxiliarServicoValidaPagamento;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPessoaDocumentoFiscal;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Table(schema = "notafiscal")
@AuxiliarServicoValidaPagamento
public class AuxiliarServico implements Serializable, IDocFiscal {

	private static final long serialVersionUID = 3744088528620826374L;

	/**
	 * The database identity column fills this on insert, so it stays null until the entity is
	 * persisted. equals and hashCode depend on it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(nullable = false)
	@NotNull(message = "Empresa deve ser preenchido.")
	private Empresa empresa;

	@Column(length = 15)
	private Long numero;

	/**
	 * Defaults to the moment the object is built, so a new document has an emission date unless
	 * the setter replaces it.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(nullable = false)
	@NotNull(message = "Data de emissão deve ser preenchida.")
	private Date dataEmissao = new Date();

	@Temporal(TemporalType.TIMESTAMP)
	@Column
	private Date dataCancelamento;

	/**
	 * Stored as the enum constant's name, so renaming a StatusNFSeRpsEnum constant stops existing
	 * rows from loading.
	 */
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe o status")
	private StatusNFSeRpsEnum status;

	@ManyToOne
	@JoinColumn(nullable = false)
	@NotNull(message = "Prestador do serviço deve ser preenchido.")
	private ClienteFornecedor prestador;

	/**
	 * Nullable and not validated, so a document may have no taker. getDestinatario then returns
	 * null.
	 */
	@ManyToOne
	@JoinColumn
	private ClienteFornecedor tomador;

	/**
	 * The child side (ItemAuxiliarServico.auxiliarServico) owns the foreign key, so each item must
	 * point back to this document. Adding it to the list alone writes no link. Removing an item
	 * from the list deletes its row. On load the list is ordered by posicaoItem, highest first.
	 */
	@OneToMany(mappedBy = "auxiliarServico", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@NotEmpty(message = "O auxiliar deve conter ao menos um item de serviço")
	@OrderBy("posicaoItem DESC")
	private List<ItemAuxiliarServico> itensServico = Lists.newArrayList();

	@OneToMany(mappedBy = "auxiliarServico", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@NotEmpty(message = "O auxiliar deve conter pelo menos uma forma de pagamento")
	private List<FormaPagamentoAuxiliarServico> formasPagamentos = Lists
			.newArrayList();

	/**
	 * precision 15 with scale 2 allows up to 13 integer digits and 2 decimals. The other money
	 * columns use the same limits.
	 */
	@Column(precision = 15, scale = 2)
	@NotNull(message = "Informe o valor total.")
	private BigDecimal valorTotal;

	@Column(precision = 15, scale = 2)
	@NotNull(message = "Informe o valor liquído do auxiliar de serviço.")
	private BigDecimal valorLiquido;

	@Column(precision = 15, scale = 2)
	private BigDecimal valorTotalDesconto;

	@Column(precision = 15, scale = 2)
	@NotNull(message = "Informe o troco")
	private BigDecimal troco;

	@Column(precision = 15, scale = 2)
	@NotNull(message = "Informe o valor total pago")
	private BigDecimal valorTotalPago;

	/**
	 * CascadeType.ALL includes REMOVE, so deleting this document also deletes the linked
	 * OrdemServico. Persist and merge reach it as well.
	 */
	@ManyToOne(cascade = CascadeType.ALL)
	private OrdemServico ordemServico;

	/**
	 * Not initialised, so on a new instance getOrigemVenda returns null until the list is set or
	 * loaded.
	 */
	@OneToMany(mappedBy = "auxiliarServico", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private List<VendasOrigem> origemVenda;

	@ManyToOne
	private Funcionario funcionario;

	/**
	 * The column default only affects generated DDL. The field initialiser gives new objects false
	 * in memory.
	 */
	@Column(columnDefinition = "Boolean default false")
	private boolean auxiliarGarantia = false;

	@ManyToOne
	private Caixa caixaAberto;

	@ManyToOne
	private GrupoDespesaReceita grupo;

	/**
	 * Not persisted, so it returns to false every time the entity is loaded.
	 */
	@Transient
	private boolean descontoAutorizado = false;

	@Lob
	private String observacoes;

	/**
	 * Saving this entity also saves the address; deleting it leaves the address in place.
	 */
	@ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
	private Endereco enderecoCliente;

	/**
	 * @return the enderecoCliente
	 */
	public Endereco getEnderecoCliente() {
		return enderecoCliente;
	}

	/**
	 * @param enderecoCliente
	 *            the enderecoCliente to set
	 */
	public void setEnderecoCliente(Endereco enderecoCliente) {
		this.enderecoCliente = enderecoCliente;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Long getNumero() {
		return numero;
	}

	public void setNumero(Long numero) {
		this.numero = numero;
	}

	@Override
	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public Date getDataCancelamento() {
		return dataCancelamento;
	}

	public void setDataCancelamento(Date dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
	}

	public StatusNFSeRpsEnum getStatus() {
		return status;
	}

	public void setStatus(StatusNFSeRpsEnum status) {
		this.status = status;
	}

	public ClienteFornecedor getPrestador() {
		return prestador;
	}

	public void setPrestador(ClienteFornecedor prestador) {
		this.prestador = prestador;
	}

	public ClienteFornecedor getTomador() {
		return tomador;
	}

	public void setTomador(ClienteFornecedor tomador) {
		this.tomador = tomador;
	}

	public List<ItemAuxiliarServico> getItensServico() {
		return itensServico;
	}

	public void setItensServico(List<ItemAuxiliarServico> itensServico) {
		this.itensServico = itensServico;
	}

	/**
	 * Returns the live collection. Changes made through it are what gets persisted.
	 */
	public List<FormaPagamentoAuxiliarServico> getFormasPagamentos() {
		return formasPagamentos;
	}

	public void setFormasPagamentos(
			List<FormaPagamentoAuxiliarServico> formasPagamentos) {
		this.formasPagamentos = formasPagamentos;
	}

	public BigDecimal getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}

	public BigDecimal getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(BigDecimal valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	public BigDecimal getValorTotalDesconto() {
		return valorTotalDesconto;
	}

	public void setValorTotalDesconto(BigDecimal valorTotalDesconto) {
		this.valorTotalDesconto = valorTotalDesconto;
	}

	public BigDecimal getTroco() {
		return troco;
	}

	public void setTroco(BigDecimal troco) {
		this.troco = troco;
	}

	public BigDecimal getValorTotalPago() {
		return valorTotalPago;
	}

	public void setValorTotalPago(BigDecimal valorTotalPago) {
		this.valorTotalPago = valorTotalPago;
	}

	public OrdemServico getOrdemServico() {
		return ordemServico;
	}

	public void setOrdemServico(OrdemServico ordemServico) {
		this.ordemServico = ordemServico;
	}

	@Override
	public boolean isDescontoAutorizado() {
		return descontoAutorizado;
	}

	@Override
	public void setDescontoAutorizado(boolean descontoAutorizado) {
		this.descontoAutorizado = descontoAutorizado;
	}

	@Override
	public List<VendasOrigem> getOrigemVenda() {
		return origemVenda;
	}

	public void setOrigemVenda(List<VendasOrigem> origemVenda) {
		this.origemVenda = origemVenda;
	}

	/**
	 * IDocFiscal callers get the net value (valorLiquido), not valorTotal, as the document total.
	 */
	@Override
	public BigDecimal getValorTotalDocumento() {
		return valorLiquido;
	}

	/**
	 * The destinatario accessors read and write the same tomador field as getTomador/setTomador.
	 */
	@Override
	public ClienteFornecedor getDestinatario() {
		return tomador;
	}

	@Override
	public void setDestinatario(ClienteFornecedor destinatario) {
		this.tomador = destinatario;
	}

	@Override
	public GrupoDespesaReceita getGrupo() {
		return grupo;
	}

	@Override
	public void setGrupo(GrupoDespesaReceita grupo) {
		this.grupo = grupo;
	}

	/**
	 * For example, numero 42 gives "Auxliar: N42". A null numero prints "null".
	 */
	@Override
	public String toString() {
		return new StringBuilder("Auxliar: N").append(numero).toString();
	}

	/**
	 * 31 * 1 plus the id's hash, or 31 when id is null. For example, id 5 gives 36. The value
	 * changes once the id is assigned on insert, so an unsaved instance put in a hash-based set
	 * cannot be found there after it is persisted.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Requires exactly the same class and equal ids. Two unsaved instances, both with a null id,
	 * count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AuxiliarServico other = (AuxiliarServico) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public Funcionario getFuncionario() {
		return funcionario;
	}

	@Override
	public void setFuncionario(Funcionario funcionario) {
		this.funcionario = funcionario;
	}

	/**
	 * Always returns null here. getSerie, getChaveAcesso, getTipoAmbiente and getCnpjAutoXML below
	 * do the same.
	 */
	@Override
	public String getModelo() {
		return null;
	}

	@Override
	public BigDecimal getValorTroco() {
		return troco;
	}

	@Override
	public void setValorTroco(BigDecimal valorTroco) {
		this.troco = valorTroco;
	}

	public boolean isAuxiliarGarantia() {
		return auxiliarGarantia;
	}

	public void setAuxiliarGarantia(boolean auxiliarGarantia) {
		this.auxiliarGarantia = auxiliarGarantia;
	}

	@Override
	public Caixa getCaixaAberto() {
		return caixaAberto;
	}

	@Override
	public void setCaixaAberto(Caixa caixaAberto) {
		this.caixaAberto = caixaAberto;
	}

	/**
	 * Returns the same list as getFormasPagamentos, exposed through the interface's wildcard type.
	 */
	@Override
	public List<? extends IFormaPagamento> getFormasPagamento() {
		return getFormasPagamentos();
	}

	public Integer getSerie() {
		return null;
	}

	public String getChaveAcesso() {
		return null;
	}

	/**
	 * Dereferences empresa directly, so calling this before empresa is set throws
	 * NullPointerException.
	 */
	@Override
	public IPessoaDocumentoFiscal getEmitente() {
		return empresa.getCliFor();
	}

	public AmbienteEnum getTipoAmbiente() {
		return null;
	}

	@Override
	public List<String> getCnpjAutoXML() {
		return null;
	}
}
