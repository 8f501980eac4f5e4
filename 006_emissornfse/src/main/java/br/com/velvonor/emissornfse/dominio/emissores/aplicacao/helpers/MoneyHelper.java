/*
 * BigDecimal arithmetic and rounding for money and percentages. Sums, differences and products are
 * exact, and the scale is fixed only by an arredondar method or a scaled division, which mostly
 * round half-up.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class MoneyHelper {

	public static final BigDecimal ZERO = new BigDecimal("0.00");
	public static final BigDecimal ONE_HUNDRED = BigDecimal.TEN.multiply(BigDecimal.TEN);
	public static final BigDecimal ONE_THOUSAND = new BigDecimal(1000);

	private MoneyHelper() {
		throw new IllegalStateException("Utility class");
	}

	public static BigDecimal multiplicar(BigDecimal bd1, BigDecimal bd2) {
		return bd1.multiply(bd2, getMathContext());
	}

	public static BigDecimal dividir(BigDecimal bd1, BigDecimal bd2) {
		// The fixed scale turns 1/3 into 0.33 instead of throwing. A zero divisor still throws
		// ArithmeticException.
		return bd1.divide(bd2, 2, BigDecimal.ROUND_HALF_UP);
	}

	public static BigDecimal dividir(BigDecimal bd1, BigDecimal bd2, int scale) {
		return bd1.divide(bd2, scale, BigDecimal.ROUND_HALF_UP);
	}

	public static BigDecimal subtrair(BigDecimal bd1, BigDecimal bd2) {
		return bd1.subtract(bd2, getMathContext());
	}

	public static BigDecimal arredondarDuasCasas(BigDecimal bd) {
		// A value already at scale 2 is returned as the same instance. Otherwise 1.005 becomes
		// 1.01, and a negative tie rounds away from zero.
		if (bd.scale() == 2)
			return bd;
		else
			return bd.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	public static BigDecimal arredondarDuasCasasDown(BigDecimal bd) {
		// Truncates toward zero: 1.009 becomes 1.00.
		if (bd.scale() == 2)
			return bd;
		else
			return bd.setScale(2, BigDecimal.ROUND_DOWN);
	}

	public static BigDecimal arredondarTresCasas(BigDecimal bd) {
		return bd.setScale(3, BigDecimal.ROUND_HALF_UP);
	}

	public static BigDecimal arredondarTresCasasUp(BigDecimal bd) {
		// Rounds away from zero whenever a digit is dropped: 1.2341 becomes 1.235.
		return bd.setScale(3, RoundingMode.UP);
	}

	public static BigDecimal arredondarQuatroCasas(BigDecimal bd) {
		return bd.setScale(4, BigDecimal.ROUND_HALF_UP);
	}

	public static BigDecimal arredondarCincoCasas(BigDecimal bd){
		return bd.setScale(5, RoundingMode.HALF_UP);
	}

	public static BigDecimal arredondarSeisCasas(BigDecimal bd){
		return bd.setScale(6, RoundingMode.HALF_UP);
	}
	
	/**
	 * BigDecimal.valueOf(double) uses the decimal form of the double, so 1.005 stays 1.005 and
	 * rounds to 1.01.
	 */
	public static BigDecimal arredondarDouble(Double valor) {
		return arredondarDuasCasas(BigDecimal.valueOf(valor));
	}

	public static BigDecimal arredondarDoubleQuatroCasas(Double valor) {
		return arredondarQuatroCasas(BigDecimal.valueOf(valor));
	}

	public static BigDecimal somar(BigDecimal bd1, BigDecimal bd2) {
		return bd1.add(bd2, getMathContext());
	}

	public static MathContext getMathContext() {
		// Precision 0 means unlimited, so multiplicar, subtrair and somar never round.
		return new MathContext(0);
	}

	public static BigDecimal calcularValorPercentual(BigDecimal valor, BigDecimal percentual) {
		// Dividing by 100 always terminates, so this exact divide cannot throw. For 250.00 and 5,
		// the result is 2.50 times 5, which is 12.50.
		valor = valor.divide(ONE_HUNDRED);
		return arredondarDuasCasas(valor.multiply(percentual));
	}

	public static BigDecimal calcularPercentualValor(BigDecimal valorTotal, BigDecimal valorCalcular) {
		// Returns the complement of the share. Total 200 and part 50 give a 25.00 share, so 75.00
		// is returned. A zero total throws ArithmeticException.
		valorCalcular = valorCalcular.multiply(ONE_HUNDRED);
		valorCalcular = dividir(valorCalcular, valorTotal);
		return ONE_HUNDRED.subtract(valorCalcular);
	}

	public static BigDecimal calcularPercentualValorQuatroCasas(BigDecimal valorTotal, BigDecimal valorCalcular) {
		valorCalcular = valorCalcular.multiply(ONE_HUNDRED);
		// Returns the share itself, not its complement: total 3 and part 1 give 33.3333.
		valorCalcular = dividir(valorCalcular, valorTotal, 18);
		return arredondarQuatroCasas(valorCalcular);
	}

}
