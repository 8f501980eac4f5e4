/*
 * Persisted purchase-price history entry for a product: a unit price, a quantity and a reference
 * text, linked to the supplier, the incoming invoice and a company, with an embedded Log. Besides
 * the accessors, it offers a shallow clone that copies every field of an existing entry into a new
 * object.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class HistoricoPrecoCompraProduto implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	private Date data;

	/**
	 * Filled from EmpresaHelper.getEmpresaLogada() each time an instance is constructed.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	@ManyToOne
	private ClienteFornecedor fornecedor;

	/**
	 * Embedded, so the Log's fields are stored as columns of this entity's own table. It starts as
	 * a fresh Log and is null only if setLog(null) is called.
	 */
	@Embedded
	private Log log = new Log();

	@ManyToOne
	private NotaFiscalEntrada notaEntrada;

	@ManyToOne
	private Produto produto;

	private BigDecimal quantidade;

	private String referencia;

	/**
	 * Defaults to zero, while quantidade defaults to null.
	 */
	private BigDecimal valorUnitario = BigDecimal.ZERO;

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

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public NotaFiscalEntrada getNotaEntrada() {
		return notaEntrada;
	}

	public void setNotaEntrada(NotaFiscalEntrada notaEntrada) {
		this.notaEntrada = notaEntrada;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public BigDecimal getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(BigDecimal valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	/**
	 * Shallow copy through Object.clone, which is allowed because the class implements Cloneable.
	 * The copy keeps the same id and shares the same Date, Log, Empresa, supplier, invoice and
	 * product objects, so changing the copy's Log or Date in place changes the original's too.
	 */
	@Override
	public HistoricoPrecoCompraProduto clone() throws CloneNotSupportedException {
		return (HistoricoPrecoCompraProduto) super.clone();
	}
}
