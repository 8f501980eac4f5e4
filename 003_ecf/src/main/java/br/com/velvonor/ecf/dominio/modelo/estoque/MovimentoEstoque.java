/*
 * Persists one stock movement of a Produto. It records when the movement happened, which Usuario
 * and ClienteFornecedor it involves, its origin and type, and the quantities around it, plus three
 * text fields: empresaDestinoTrans, idProdutoTrans and idProdutoTransOrigem. Every value is set by
 * the caller and the class derives nothing, so quantAnterior, quantAtual and quantidade stay
 * consistent only if whoever builds the record keeps them so.
 */
package br.com.velvonor.ecf.dominio.modelo.estoque;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class MovimentoEstoque implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private ClienteFornecedor clienteFornecedor;

	/**
	 * TIMESTAMP keeps the time of day as well as the date, so movements on the same day still
	 * differ in this field.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataMovimentacao;

	/**
	 * These three identifiers are plain strings, not foreign keys, so the database does not check
	 * that they match any Empresa or Produto row.
	 */
	private String empresaDestinoTrans;

	private String idProdutoTrans;

	private String idProdutoTransOrigem;

	private String justificativa;

	/**
	 * EnumType.STRING stores the constant's name, so reordering OrigemMovimentoEnum leaves
	 * existing rows readable, while renaming a constant breaks them.
	 */
	@Enumerated(EnumType.STRING)
	private OrigemMovimentoEnum origemMovimentacao;

	@ManyToOne
	private Produto produto;

	private BigDecimal quantAnterior;

	private BigDecimal quantAtual;

	private BigDecimal quantidade;

	/**
	 * quantidadeNota and quantidadeTotal are stored apart from quantidade and stay null when
	 * unset.
	 */
	private BigDecimal quantidadeNota;

	private BigDecimal quantidadeTotal;

	/**
	 * tipoMovimento is free text, unlike origemMovimentacao, so no set of values is enforced here.
	 */
	private String tipoMovimento;

	@ManyToOne
	private Usuario usuario;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}

	public void setClienteFornecedor(ClienteFornecedor clienteFornecedor) {
		this.clienteFornecedor = clienteFornecedor;
	}

	public Date getDataMovimentacao() {
		return dataMovimentacao;
	}

	public void setDataMovimentacao(Date dataMovimentacao) {
		this.dataMovimentacao = dataMovimentacao;
	}

	public String getEmpresaDestinoTrans() {
		return empresaDestinoTrans;
	}

	public void setEmpresaDestinoTrans(String empresaDestinoTrans) {
		this.empresaDestinoTrans = empresaDestinoTrans;
	}

	public String getIdProdutoTrans() {
		return idProdutoTrans;
	}

	public void setIdProdutoTrans(String idProdutoTrans) {
		this.idProdutoTrans = idProdutoTrans;
	}

	public String getIdProdutoTransOrigem() {
		return idProdutoTransOrigem;
	}

	public void setIdProdutoTransOrigem(String idProdutoTransOrigem) {
		this.idProdutoTransOrigem = idProdutoTransOrigem;
	}

	public String getJustificativa() {
		return justificativa;
	}

	public void setJustificativa(String justificativa) {
		this.justificativa = justificativa;
	}

	public OrigemMovimentoEnum getOrigemMovimentacao() {
		return origemMovimentacao;
	}

	public void setOrigemMovimentacao(OrigemMovimentoEnum origemMovimentacao) {
		this.origemMovimentacao = origemMovimentacao;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public BigDecimal getQuantAnterior() {
		return quantAnterior;
	}

	public void setQuantAnterior(BigDecimal quantAnterior) {
		this.quantAnterior = quantAnterior;
	}

	public BigDecimal getQuantAtual() {
		return quantAtual;
	}

	public void setQuantAtual(BigDecimal quantAtual) {
		this.quantAtual = quantAtual;
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public BigDecimal getQuantidadeNota() {
		return quantidadeNota;
	}

	public void setQuantidadeNota(BigDecimal quantidadeNota) {
		this.quantidadeNota = quantidadeNota;
	}

	public BigDecimal getQuantidadeTotal() {
		return quantidadeTotal;
	}

	public void setQuantidadeTotal(BigDecimal quantidadeTotal) {
		this.quantidadeTotal = quantidadeTotal;
	}

	public String getTipoMovimento() {
		return tipoMovimento;
	}

	public void setTipoMovimento(String tipoMovimento) {
		this.tipoMovimento = tipoMovimento;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}
}
