/*
 * Persisted discount rule: a title, a percentage discount, a validity window and an active flag,
 * scoped to a company. It can also be narrowed to a department, a subdepartment, a brand and an
 * explicit list of products. The class only stores these values; it does not decide whether a
 * product falls under the rule or whether a given moment lies inside the window. The subdepartment
 * is exposed under two getter names that return the same field.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class LiquidacaoProduto implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * New rules start active. The getter is named getAtivo rather than isAtivo, even though the
	 * type is primitive boolean.
	 */
	private boolean ativo = true;

	@ManyToOne
	private Departamento departamento;

	/**
	 * Starts at zero, so a rule whose percentage was never set carries no discount instead of
	 * null.
	 */
	private BigDecimal descontoPerc = BigDecimal.ZERO;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Both inicioVigencia and terminoVigencia are TIMESTAMP and unchecked: nothing here requires
	 * either to be set or the start to come before the end.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date inicioVigencia;

	/**
	 * Embedded, so the Log's fields are columns of this table; it starts as a fresh Log on every
	 * construction.
	 */
	@Embedded
	private Log log = new Log();

	@ManyToOne
	private Marca marca;

	private String observacao;

	/**
	 * Many-to-many with no cascade: the listed products are only linked through a join table and
	 * must already be persisted. Removing one from the list drops the link, not the product.
	 */
	@ManyToMany
	private List<Produto> produtos = Lists.newArrayList();

	@ManyToOne
	private Subdepartamento subDepartamento;

	@Temporal(TemporalType.TIMESTAMP)
	private Date terminoVigencia;

	private String titulo;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public Departamento getDepartamento() {
		return departamento;
	}

	public void setDepartamento(Departamento departamento) {
		this.departamento = departamento;
	}

	public BigDecimal getDescontoPerc() {
		return descontoPerc;
	}

	public void setDescontoPerc(BigDecimal descontoPerc) {
		this.descontoPerc = descontoPerc;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Date getInicioVigencia() {
		return inicioVigencia;
	}

	public void setInicioVigencia(Date inicioVigencia) {
		this.inicioVigencia = inicioVigencia;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public Marca getMarca() {
		return marca;
	}

	public void setMarca(Marca marca) {
		this.marca = marca;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public List<Produto> getProdutos() {
		return produtos;
	}

	public void setProdutos(List<Produto> produtos) {
		this.produtos = produtos;
	}

	public Subdepartamento getSubDepartamento() {
		return subDepartamento;
	}

	public void setSubDepartamento(Subdepartamento subDepartamento) {
		this.subDepartamento = subDepartamento;
	}

	/**
	 * The same subdepartamento, under the name the editor's display binds.
	 */
	public Subdepartamento getSubdepartamento() {
		// This getter has no matching setter, so a binding under this name can only read; writes
		// go through setSubDepartamento.
		return subDepartamento;
	}

	public Date getTerminoVigencia() {
		return terminoVigencia;
	}

	public void setTerminoVigencia(Date terminoVigencia) {
		this.terminoVigencia = terminoVigencia;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
}
