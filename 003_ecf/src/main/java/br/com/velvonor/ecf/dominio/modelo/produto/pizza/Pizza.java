package br.com.velvonor.ecf.dominio.modelo.produto.pizza;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity
public class Pizza implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private BordaPizza borda;

	private boolean montagemPersonalizada;

	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	private List<SaborPizzaProduto> sabores = Lists.newArrayList();

	@ManyToOne
	private TamanhoPizza tamanho;

	@ManyToOne
	private TipoPizza tipo;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BordaPizza getBorda() {
		return borda;
	}

	public void setBorda(BordaPizza borda) {
		this.borda = borda;
	}

	public boolean isMontagemPersonalizada() {
		return montagemPersonalizada;
	}

	public void setMontagemPersonalizada(boolean montagemPersonalizada) {
		this.montagemPersonalizada = montagemPersonalizada;
	}

	public List<SaborPizzaProduto> getSabores() {
		return sabores;
	}

	public void setSabores(List<SaborPizzaProduto> sabores) {
		this.sabores = sabores;
	}

	public TamanhoPizza getTamanho() {
		return tamanho;
	}

	public void setTamanho(TamanhoPizza tamanho) {
		this.tamanho = tamanho;
	}

	public TipoPizza getTipo() {
		return tipo;
	}

	public void setTipo(TipoPizza tipo) {
		this.tipo = tipo;
	}
}
