package br.com.velvonor.ecf.dominio.modelo.produto.pizza;

import java.math.BigDecimal;

/**
 * A part a pizza is put together from (size, crust, flavour), with its price.
 */
public interface IComponentePizza {

	String getDescricao();

	/**
	 * BordaPizza, SaborPizza and TamanhoPizza implement this. TipoPizza has a valor but does not.
	 */
	BigDecimal getValor();
}
