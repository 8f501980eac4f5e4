/*
 * Links one pizza flavor to one ItemContaGourmet, letting an item carry several flavors through
 * several of these rows.
 */
package br.com.velvonor.ecf.dominio.modelo.contaGourmet;

import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizza;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class SaborPizzaItemContaGourmet implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Neither association cascades, so the item and the flavor must already be persistent when
	 * this row is saved. Nothing here stops the same flavor from being linked twice to one item.
	 */
	@ManyToOne
	private ItemContaGourmet itemContaGourmet;

	@ManyToOne
	private SaborPizza sabor;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ItemContaGourmet getItemContaGourmet() {
		return itemContaGourmet;
	}

	public void setItemContaGourmet(ItemContaGourmet itemContaGourmet) {
		this.itemContaGourmet = itemContaGourmet;
	}

	public SaborPizza getSabor() {
		return sabor;
	}

	public void setSabor(SaborPizza sabor) {
		this.sabor = sabor;
	}
}
