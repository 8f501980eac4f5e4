/*
 * Join entity that links one delivery item to one pizza flavor. An item with several flavors is
 * stored as several rows that point to the same item and to different flavors.
 */
package br.com.velvonor.ecf.dominio.modelo.delivery;

import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizza;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class SaborPizzaItemDelivery implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Both links are plain many-to-one with no cascade, so the item and the flavor must already be
	 * persistent when this row is saved.
	 */
	@ManyToOne
	private ItemDelivery itemDelivery;

	@ManyToOne
	private SaborPizza sabor;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ItemDelivery getItemDelivery() {
		return itemDelivery;
	}

	public void setItemDelivery(ItemDelivery itemDelivery) {
		this.itemDelivery = itemDelivery;
	}

	public SaborPizza getSabor() {
		return sabor;
	}

	public void setSabor(SaborPizza sabor) {
		this.sabor = sabor;
	}
}
