/*
 * One ingredient of a flavour, stored as its own row that points back to its SaborPizza.
 * SaborPizza declares its list with mappedBy = "saborPizza", so the saborPizza field here decides
 * what foreign key is stored.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.pizza;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class IngredienteSaborPizza implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String descricao;

	/**
	 * Must be set for the link to be saved; SaborPizza.adicionarIngrediente sets it before adding
	 * the ingredient to the list.
	 */
	@ManyToOne
	private SaborPizza saborPizza;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public SaborPizza getSaborPizza() {
		return saborPizza;
	}

	public void setSaborPizza(SaborPizza saborPizza) {
		this.saborPizza = saborPizza;
	}
}
