/*
 * Links one sold Produto to one chosen flavour, with a row for each flavour picked. Pizza holds a
 * cascaded list of these. Without an equals override, lists of them compare by instance.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.pizza;

import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class SaborPizzaProduto implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private Produto pizza;

	@ManyToOne
	private SaborPizza sabor;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Produto getPizza() {
		return pizza;
	}

	public void setPizza(Produto pizza) {
		this.pizza = pizza;
	}

	public SaborPizza getSabor() {
		return sabor;
	}

	public void setSabor(SaborPizza sabor) {
		this.sabor = sabor;
	}
}
