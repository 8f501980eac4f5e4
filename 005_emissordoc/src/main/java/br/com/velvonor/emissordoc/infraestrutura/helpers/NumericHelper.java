/*
 * Rounds BigDecimal values half-up to a fixed number of decimal places, so 2.345 becomes 2.35 at
 * two places.
 */
package br.com.velvonor.emissordoc.infraestrutura.helpers;

import java.math.BigDecimal;

public class NumericHelper {

	private NumericHelper() {
		throw new IllegalStateException("Utility class");
	}

	public static BigDecimal arredondar(BigDecimal valor, int scale) {
		return valor.setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	public static BigDecimal arredondarDuasCasas(BigDecimal bd) {
		// A value already at scale 2 is returned as the same instance.
		if (bd.scale() == 2)
			return bd;
		return bd.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	public static BigDecimal arredondarTresCasas(BigDecimal bd) {
		return bd.setScale(3, BigDecimal.ROUND_HALF_UP);
	}

	public static BigDecimal arredondarQuatroCasas(BigDecimal bd) {
		return bd.setScale(4, BigDecimal.ROUND_HALF_UP);
	}

}
