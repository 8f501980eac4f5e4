/*
 * Persisted entry recording a former description of a product together with the period it applied,
 * bounded by two timestamps. It has only fields and accessors: nothing here checks that
 * dataInicial precedes dataFinal or fills either date.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class HistoricoDescricaoProduto implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Both bounds are TIMESTAMP, so each keeps the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataFinal;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataInicial;

	private String descricaoAnterior;

	/**
	 * The product is this entry's only reference; unlike the price histories, there is no company
	 * or log here.
	 */
	@ManyToOne
	private Produto produto;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public String getDescricaoAnterior() {
		return descricaoAnterior;
	}

	public void setDescricaoAnterior(String descricaoAnterior) {
		this.descricaoAnterior = descricaoAnterior;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}
}
