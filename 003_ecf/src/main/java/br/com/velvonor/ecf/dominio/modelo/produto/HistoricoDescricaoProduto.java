package br.com.velvonor.ecf.dominio.modelo.produto;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class HistoricoDescricaoProduto implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private BigDecimal dataFinal;

	private BigDecimal dataInicial;

	private String descricaoAnterior;

	@ManyToOne
	private Produto produto;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BigDecimal getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(BigDecimal dataFinal) {
		this.dataFinal = dataFinal;
	}

	public BigDecimal getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(BigDecimal dataInicial) {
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
