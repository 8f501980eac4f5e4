/*
 * Checks that distribuirValor splits 100.00 over three items in whole cents, with the leftover
 * cent on the last item: 33.33 + 33.33 + 33.34.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CalculationHelperTest {

	@Test
	public void distribuiOTotalEmCentavos() {
		List<BigDecimal[]> itens = Arrays.asList(new BigDecimal[1], new BigDecimal[1], new BigDecimal[1]);
		// Each item is a one-element array, and the setter stores the share in it.
		CalculationHelper.distribuirValor(new BigDecimal("100.00"), itens, (item, valor) -> item[0] = valor);
		assertEquals(Arrays.asList("33.33", "33.33", "33.34"), Arrays.asList(itens.get(0)[0].toPlainString(), itens.get(1)[0].toPlainString(), itens.get(2)[0].toPlainString()));
	}
}
