package br.com.velvonor.ecf.dominio.modelo.produto.pizza;

import java.math.BigDecimal;
import java.util.List;

/**
 * A sold item that is a pizza: its size, crust, kind and flavours.
 */
public interface IPizza {

	TamanhoPizza getTamanhoPizza();

	void setTamanhoPizza(TamanhoPizza tamanhoPizza);

	BordaPizza getBordaPizza();

	void setBordaPizza(BordaPizza bordaPizza);

	TipoPizza getTipoPizza();

	void setTipoPizza(TipoPizza tipoPizza);

	/**
	 * Wildcard list: the element type is left to each implementer.
	 */
	List<?> getSaboresPizza();

	String getDescricaoComponentesPizza();

	BigDecimal getValorTotalPizza();

	boolean isPizza();
}
