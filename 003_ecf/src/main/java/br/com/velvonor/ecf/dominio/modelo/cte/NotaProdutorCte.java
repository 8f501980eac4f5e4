/*
 * Persisted paper note carried by a CT-e, linked to one Cte, a company and a CFOP, with its model,
 * number, series, issue date, weight, and tax and total values. Every amount is entered, not
 * computed: nothing here checks that the totals match the products and taxes. Equality and hash
 * use only the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.ModeloNFProdutoEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Nota fiscal em papel (modelo 01/1A, avulsa ou de produtor) transportada pelo CT-e.
 */
@Entity
@Table(schema = "cte")
public class NotaProdutorCte implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Many-to-one with no cascade, so the CFOP must already be saved as a row.
	 */
	@ManyToOne
	private CFOP cfop;

	/**
	 * Date only; any time of day is dropped on save.
	 */
	@Temporal(TemporalType.DATE)
	private Date dataEmissao;

	/**
	 * Stored as the constant's name, so renaming a ModeloNFProdutoEnum constant breaks reading
	 * existing rows, while reordering the constants does not.
	 */
	@Enumerated(EnumType.STRING)
	private ModeloNFProdutoEnum modelo;

	/**
	 * A Long, unlike serie, so leading zeros in the number are not kept.
	 */
	@Column
	private Long numero;

	/**
	 * Text of up to 3 characters, so a series such as 001 keeps its zeros.
	 */
	@Column(length = 3)
	private String serie;

	/**
	 * Precision 15 and scale 3 allow up to 12 integer digits and three decimals, for example
	 * 1234.567 kg.
	 */
	@Column(precision = 15, scale = 3)
	private BigDecimal pesoTotalKg;

	/**
	 * A Long, so a PIN with leading zeros loses them, as in NotaFiscalCte.
	 */
	@Column
	private Long pinSuframa;

	/**
	 * This and the following amounts share precision 13 and scale 2, up to 11 integer digits plus
	 * cents, and stay null until set.
	 */
	@Column(precision = 13, scale = 2)
	private BigDecimal valorBaseCalculoIcms;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorIcms;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorBcIcmsSt;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorIcmsSt;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorProdutos;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorTotalNf;

	/**
	 * No cascade on either link: saving this note saves neither its Cte nor its company.
	 */
	@ManyToOne
	private Cte cte;

	/**
	 * Filled from EmpresaHelper.getEmpresaLogada() on construction; a loaded row's company
	 * replaces it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public CFOP getCfop() {
		return cfop;
	}

	public void setCfop(CFOP cfop) {
		this.cfop = cfop;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public ModeloNFProdutoEnum getModelo() {
		return modelo;
	}

	public void setModelo(ModeloNFProdutoEnum modelo) {
		this.modelo = modelo;
	}

	public Long getNumero() {
		return numero;
	}

	public void setNumero(Long numero) {
		this.numero = numero;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public BigDecimal getPesoTotalKg() {
		return pesoTotalKg;
	}

	public void setPesoTotalKg(BigDecimal pesoTotalKg) {
		this.pesoTotalKg = pesoTotalKg;
	}

	public Long getPinSuframa() {
		return pinSuframa;
	}

	public void setPinSuframa(Long pinSuframa) {
		this.pinSuframa = pinSuframa;
	}

	public BigDecimal getValorBaseCalculoIcms() {
		return valorBaseCalculoIcms;
	}

	public void setValorBaseCalculoIcms(BigDecimal valorBaseCalculoIcms) {
		this.valorBaseCalculoIcms = valorBaseCalculoIcms;
	}

	public BigDecimal getValorIcms() {
		return valorIcms;
	}

	public void setValorIcms(BigDecimal valorIcms) {
		this.valorIcms = valorIcms;
	}

	public BigDecimal getValorBcIcmsSt() {
		return valorBcIcmsSt;
	}

	public void setValorBcIcmsSt(BigDecimal valorBcIcmsSt) {
		this.valorBcIcmsSt = valorBcIcmsSt;
	}

	public BigDecimal getValorIcmsSt() {
		return valorIcmsSt;
	}

	public void setValorIcmsSt(BigDecimal valorIcmsSt) {
		this.valorIcmsSt = valorIcmsSt;
	}

	public BigDecimal getValorProdutos() {
		return valorProdutos;
	}

	public void setValorProdutos(BigDecimal valorProdutos) {
		this.valorProdutos = valorProdutos;
	}

	public BigDecimal getValorTotalNf() {
		return valorTotalNf;
	}

	public void setValorTotalNf(BigDecimal valorTotalNf) {
		this.valorTotalNf = valorTotalNf;
	}

	public Cte getCte() {
		return cte;
	}

	public void setCte(Cte cte) {
		this.cte = cte;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id gives 31; id 9 gives 40.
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
		// Two unsaved notes are never equal, even with identical values, unless they are the same
		// object.
		NotaProdutorCte other = (NotaProdutorCte) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
