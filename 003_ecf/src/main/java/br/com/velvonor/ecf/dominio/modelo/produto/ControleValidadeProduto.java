/*
 * Persisted record of one purchase lot of a product with its expiry date. It ties the product to a
 * supplier, a company and an incoming invoice, and holds the lot code, the quantity bought and the
 * unit price. The class only stores and returns values: nothing here checks dates, quantities or
 * prices, so any rule about them lives in the callers.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class ControleValidadeProduto implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * TIMESTAMP keeps both the date and the time of the purchase, while dataValidade below is DATE
	 * and keeps only the day.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataCompra;

	@Temporal(TemporalType.DATE)
	private Date dataValidade;

	/**
	 * The initializer calls EmpresaHelper.getEmpresaLogada() on every construction, including
	 * instances the provider builds when it loads rows, so a new record starts tied to whatever
	 * that call returns.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	@ManyToOne
	private ClienteFornecedor fornecedor;

	private String lote;

	@ManyToOne
	private Produto produto;

	private BigDecimal quantidadeComprada;

	/**
	 * Starts at zero while quantidadeComprada starts null, so code that reads both must handle a
	 * null quantity.
	 */
	private BigDecimal valorUnitario = BigDecimal.ZERO;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDataCompra() {
		return dataCompra;
	}

	public void setDataCompra(Date dataCompra) {
		this.dataCompra = dataCompra;
	}

	public Date getDataValidade() {
		return dataValidade;
	}

	public void setDataValidade(Date dataValidade) {
		this.dataValidade = dataValidade;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public ClienteFornecedor getFornecedor() {
		return fornecedor;
	}

	public void setFornecedor(ClienteFornecedor fornecedor) {
		this.fornecedor = fornecedor;
	}

	public String getLote() {
		return lote;
	}

	public void setLote(String lote) {
		this.lote = lote;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public BigDecimal getQuantidadeComprada() {
		return quantidadeComprada;
	}

	public void setQuantidadeComprada(BigDecimal quantidadeComprada) {
		this.quantidadeComprada = quantidadeComprada;
	}

	public BigDecimal getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(BigDecimal valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	/**
	 * Declared after the accessors and reached through getNotaFiscalEntrada and
	 * setNotaFiscalEntrada. With field access, the mapping takes its name from this field,
	 * notaEntrada, not from the accessor name.
	 */
	@ManyToOne
	private NotaFiscalEntrada notaEntrada;

	public NotaFiscalEntrada getNotaFiscalEntrada() {
		return notaEntrada;
	}

	public void setNotaFiscalEntrada(NotaFiscalEntrada notaFiscalEntrada) {
		this.notaEntrada = notaFiscalEntrada;
	}
}
