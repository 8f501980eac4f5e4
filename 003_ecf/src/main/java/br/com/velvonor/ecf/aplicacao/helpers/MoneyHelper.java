/*
 * Static BigDecimal helpers for money and percentage arithmetic: exact operations using an
 * unlimited-precision context, fixed-scale divisions, and setScale roundings from 0 to 8 decimals.
 * The percentage methods are built from these pieces. They scale by ONE_HUNDRED, divide with
 * dividir or one of its overloads, and finish with an arredondar method, so that last call sets
 * the result's scale. No method keeps state between calls.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import com.google.common.base.CharMatcher;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Classe para auxiliar no cálculo e arredondamento de valores monetários.
 * Fornece métodos auxiliares para multiplicação, divisão, subtração, arredondamento e outras operações com BigDecimal.
 */
public class MoneyHelper {

    /**
     * Has scale 2, so equals() treats it as different from BigDecimal.ZERO (scale 0), while
     * compareTo() treats the two as equal.
     */
    public final static BigDecimal ZERO = new BigDecimal("0.00");
    /**
     * Exactly 100 with scale 0, so dividing by it is exact and adds two to a value's scale, e.g.
     * 19.99 becomes 0.1999.
     */
    public final static BigDecimal ONE_HUNDRED = BigDecimal.TEN.multiply(BigDecimal.TEN);

    public final static BigDecimal ONE_THOUSAND = new BigDecimal(1000);
    public final static BigDecimal ONE_CENT = new BigDecimal("0.01");

    public static final RoundingMode DEFAULT_ROUND_MODE = RoundingMode.HALF_UP;

    /**
     * Throwing here blocks instantiation even through reflection; every method is static.
     */
    private MoneyHelper() {
	throw new IllegalStateException("Utility class");
    }

    /**
     * With the unlimited context from getMathContext the product is exact and its scale is the sum
     * of the operand scales, e.g. 1.25 × 2.5 = 3.125.
     */
    public static BigDecimal multiplicar(BigDecimal bd1, BigDecimal bd2) {
	return bd1.multiply(bd2, getMathContext());
    }

    /**
     * Rounds the product to five significant digits with the context's HALF_UP default, e.g.
     * 123.45 × 2.5 = 308.625 becomes 308.63; larger products lose decimals first.
     */
    public static BigDecimal multiplicarDown(BigDecimal bd1, BigDecimal bd2) {
	return bd1.multiply(bd2, getMathContextHalfDown());
    }

    /**
     * Quotient at scale 2, half up, e.g. 2 / 3 = 0.67; a zero divisor throws ArithmeticException.
     */
    public static BigDecimal dividir(BigDecimal bd1, BigDecimal bd2) {
	return bd1.divide(bd2, 2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * A tie rounds toward zero, e.g. 0.245 / 1 = 0.24 where dividir gives 0.25.
     */
    public static BigDecimal dividirDown(BigDecimal bd1, BigDecimal bd2) {
	return bd1.divide(bd2, 2, BigDecimal.ROUND_HALF_DOWN);
    }

    /**
     * The percentage methods below pass 18 here to keep extra digits before their final rounding.
     */
    public static BigDecimal dividir(BigDecimal bd1, BigDecimal bd2, int scale) {
	return bd1.divide(bd2, scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Truncates after 16 decimals instead of rounding, e.g. 2 / 3 = 0.6666666666666666.
     */
    public static BigDecimal dividirSemArredondar(BigDecimal bd1, BigDecimal bd2) {
	return bd1.divide(bd2, 16, BigDecimal.ROUND_DOWN);
    }

    public static BigDecimal subtrair(BigDecimal bd1, BigDecimal bd2) {
	return bd1.subtract(bd2, getMathContext());
    }

    public static BigDecimal arredondar(BigDecimal valor, int scale) {
	return valor.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal arredondarZeroCasas(BigDecimal bd) {
	return bd.setScale(0, RoundingMode.HALF_UP);
    }

    /**
     * A value already at scale 2 is returned as the same instance; any other value is rounded half
     * up or padded, e.g. 1.005 → 1.01 and 2.5 → 2.50.
     */
    public static BigDecimal arredondarDuasCasas(BigDecimal bd) {
	if (bd.scale() == 2) {
	    return bd;
	}
	return bd.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Takes one of BigDecimal's legacy int rounding constants such as BigDecimal.ROUND_DOWN; an
     * invalid constant throws IllegalArgumentException.
     */
    public static BigDecimal arredondarDuasCasas(BigDecimal bd, int roundingMode) {
	if (bd.scale() == 2) {
	    return bd;
	}
	return bd.setScale(2, roundingMode);
    }

    /**
     * Ties go toward zero: 2.345 → 2.34, while 2.3451 still becomes 2.35.
     */
    public static BigDecimal arredondarDuasCasasDown(BigDecimal bd) {
	if (bd.scale() == 2) {
	    return bd;
	}
	return bd.setScale(2, BigDecimal.ROUND_HALF_DOWN);
    }

    public static BigDecimal arredondarTresCasas(BigDecimal bd) {
	return bd.setScale(3, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Any discarded nonzero digit moves the value away from zero, e.g. 1.2341 → 1.235 and -1.2341
     * → -1.235.
     */
    public static BigDecimal arredondarTresCasasUp(BigDecimal bd) {
	return bd.setScale(3, BigDecimal.ROUND_UP);
    }

    public static BigDecimal arredondarQuatroCasas(BigDecimal bd) {
	return bd.setScale(4, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal arredondarCincoCasas(BigDecimal bd) {
	return bd.setScale(5, RoundingMode.HALF_UP);
    }

    public static BigDecimal arredondarSeisCasas(BigDecimal bd) {
	return bd.setScale(6, RoundingMode.HALF_UP);
    }

    public static BigDecimal arredondarDouble(Double valor) {
	// BigDecimal.valueOf(double) uses the decimal form of the double, so 1.005 stays 1.005 and
	// rounds to 1.01.
	return arredondarDuasCasas(BigDecimal.valueOf(valor));
    }

    public static BigDecimal arredondarDoubleQuatroCasas(Double valor) {
	return arredondarQuatroCasas(BigDecimal.valueOf(valor));
    }

    public static BigDecimal arredondarOitoCasas(BigDecimal bd) {
	return bd.setScale(8, DEFAULT_ROUND_MODE);
    }

    public static BigDecimal somar(BigDecimal bd1, BigDecimal bd2) {
	return bd1.add(bd2, getMathContext());
    }

    public static BigDecimal subtratir(BigDecimal bd1, BigDecimal bd2) {
	return bd1.subtract(bd2, getMathContext());
    }

    /**
     * Null gives an empty string; otherwise only the characters Guava's digit matcher accepts are
     * kept, e.g. "12.345-6" → "123456".
     */
    public static String getNumbers(String sequence) {
	if (sequence == null) {
	    return "";
	}
	return CharMatcher.digit().retainFrom(sequence);
    }

    /**
     * Aplica uma porcentagem a um valor total.
     * 
     * @param valorPorcentagem
     *            Porcentagem a ser aplicada (por exemplo, 10 representa 10%).
     * @param valorTotal
     *            Valor total ao qual a porcentagem será aplicada.
     * @return O valor resultante da aplicação da porcentagem.
     */
    public static BigDecimal aplicarPorcentagem(final BigDecimal valorPorcentagem, final BigDecimal valorTotal) {
	// Only the percentage is checked for sign; a negative total is allowed.
	if (valorPorcentagem == null || valorTotal == null) {
	    throw new IllegalArgumentException("Os valores não podem ser nulos.");
	}

	if (valorPorcentagem.compareTo(BigDecimal.ZERO) < 0) {
	    throw new IllegalArgumentException("A porcentagem não pode ser negativa.");
	}

	// Multiplies before dividing so there is a single rounding at two decimals: 10 percent of
	// 250.00 is 2500.00 / 100 = 25.00.
	return valorTotal.multiply(valorPorcentagem).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }

    /**
     * Precision 0 means unlimited, so operations using it never round; a new context is built on
     * each call.
     */
    public static MathContext getMathContext() {
	return new MathContext(0);
    }

    public static MathContext getMathContextHalfDown() {
	return new MathContext(5);
    }

    public static BigDecimal calcularValorPercentual(final BigDecimal valor, final BigDecimal percentual) {
	// 19.99 at 15 percent gives 0.1999 × 15 = 2.9985, rounded half up to 3.00.
	BigDecimal valorTmp = valor.divide(ONE_HUNDRED);
	return arredondarDuasCasas(valorTmp.multiply(percentual));
    }

    public static BigDecimal calcularValorPercentualQuatroCasas(final BigDecimal valor, final BigDecimal percentual) {
	BigDecimal valorTmp = valor.divide(ONE_HUNDRED);
	return arredondarQuatroCasas(valorTmp.multiply(percentual));
    }

    /**
     * Divide o valor pela quantidade, arredondando para duas casas após a vírgula.
     */
    public static BigDecimal calcularValorReais(final BigDecimal valor, final int quantidade) {
	// A zero quantidade throws ArithmeticException. For example, 10.00 over 3 gives 3.33, and
	// arredondarDuasCasas then returns it unchanged because its scale is already 2.
	BigDecimal valorTmp = valor.divide(new BigDecimal(quantidade), 2, BigDecimal.ROUND_HALF_UP);
	return arredondarDuasCasas(valorTmp);
    }

    /**
     * Rateia um valor entre produtos.
     * 
     * @param valorTotal
     *            Valor total a ser rateado.
     * @param quantidadeProdutos
     *            Número total de produtos.
     * @param indiceProduto
     *            Índice do produto atual.
     * @return O valor rateado para o produto atual.
     */
    public static BigDecimal ratearValorEntreProdutos(final BigDecimal valorTotal, final int quantidadeProdutos,
	    final int indiceProduto) {
	// Each product gets the half-up share; the remainder is whatever share × count misses, e.g.
	// 10.00 over 3 gives 3.33 each and a remainder of 0.01.
	BigDecimal valorDividido = valorTotal.divide(BigDecimal.valueOf(quantidadeProdutos), 2, RoundingMode.HALF_UP);
	BigDecimal valorSobra = valorTotal.subtract(valorDividido.multiply(BigDecimal.valueOf(quantidadeProdutos)));

	// Adicionar a sobra ao último produto para garantir que o total seja mantido
	if (indiceProduto == quantidadeProdutos - 1) {
	    // indiceProduto is zero-based, so the last product is at count - 1. The remainder can be
	    // negative: 10.00 over 6 gives 1.67 each and 10.00 - 10.02 = -0.02, so the last product
	    // gets 1.65.
	    return valorDividido.add(valorSobra);
	} else {
	    return valorDividido;
	}
    }

    public static BigDecimal calcularValorPercentualHalfDown(final BigDecimal valor, final BigDecimal percentual) {
	// Dividing by 100 always terminates, so this is exact and only the final rounding applies.
	BigDecimal valorTmp = valor.divide(ONE_HUNDRED);
	// 10.05 at 50 percent gives 5.0250, which rounds half down to 5.02.
	return arredondarDuasCasasDown(valorTmp.multiply(percentual));
    }

    public static BigDecimal calcularValorPercentualWithourRound(final BigDecimal valor, final BigDecimal percentual) {
	BigDecimal valorTmp = valor.divide(ONE_HUNDRED);
	// Nothing is rounded: the result's scale is the value's scale plus two plus the percentage's
	// scale, e.g. 19.99 at 15 percent gives 2.9985.
	return valorTmp.multiply(percentual);
    }

    public static BigDecimal calcularPercentualDiferencaValores(final BigDecimal valor,
	    final BigDecimal valorCalcular) {
	// Gives 100 minus valorCalcular as a percentage of valor, e.g. valor 200 and valorCalcular 150
	// give 100 - 75.00 = 25.00; a zero valor throws ArithmeticException.
	BigDecimal valorTmp = valorCalcular.multiply(ONE_HUNDRED);
	valorTmp = dividir(valorTmp, valor);
	return ONE_HUNDRED.subtract(valorTmp);
    }

    public static BigDecimal calcularPercentualRelativoValor(final BigDecimal valor, final BigDecimal valorCalcular) {
	BigDecimal valorTmp = valorCalcular.multiply(ONE_HUNDRED);
	// Divides at 18 decimals and then rounds to 2, so valor 3 and valorCalcular 1 give 33.33.
	valorTmp = dividir(valorTmp, valor, 16 + 2);
	return arredondarDuasCasas(valorTmp);
    }

    public static BigDecimal calcularPercentualValores(final BigDecimal valor, final BigDecimal valorCalcular) {
	// A zero base returns BigDecimal.ZERO with scale 0 instead of dividing by zero.
	if (valor.compareTo(BigDecimal.ZERO) == 0) {
	    return BigDecimal.ZERO;
	}

	BigDecimal valorTmp = valorCalcular.multiply(ONE_HUNDRED);
	valorTmp = dividir(valorTmp, valor);
	// dividir already yields scale 2, so this call returns it unchanged; e.g. 50 of 200 is 5000 /
	// 200 = 25.00.
	return arredondarDuasCasas(valorTmp);
    }

    public static BigDecimal calcularPercentualMargemLucro(final BigDecimal custo, final BigDecimal venda) {

	BigDecimal valorTmp = BigDecimal.ZERO;
	// lucro is custo minus venda, and the result is venda / lucro × 100 with the quotient cut at
	// 16 decimals; e.g. custo 150 and venda 100 give 100 / 50 × 100 = 200 at scale 16.
	BigDecimal lucro = custo.subtract(venda);

	// Equal cost and sale return zero instead of dividing by zero.
	if (lucro.compareTo(BigDecimal.ZERO) == 0) {
	    return BigDecimal.ZERO;
	} else {
	    valorTmp = dividirSemArredondar(venda, lucro);
	    valorTmp = valorTmp.multiply(ONE_HUNDRED);
	    return valorTmp;

	}

    }

    public static BigDecimal calcularValorMinimo(final BigDecimal valor, final BigDecimal desconto) {
	// Exact with no rounding, so the scale grows: 80.00 with desconto 12.5 gives 80.00 - 10.00000
	// = 70.00000.
	return valor.subtract(valor.multiply(desconto.divide(ONE_HUNDRED)));
    }

    public static BigDecimal calcularPercentualValorQuatroCasas(final BigDecimal valor, final BigDecimal valorCalcular) {
	BigDecimal valorTmp = valorCalcular.multiply(ONE_HUNDRED);
	valorTmp = dividir(valorTmp, valor, 16 + 2);
	return arredondarQuatroCasas(valorTmp);
    }

    public static BigDecimal somarPercentualAoValorDuasCasas(final BigDecimal valor, final BigDecimal percentual) {
	// The percentage is rounded to two decimals before one is added. So 10 gives 100.00 → 110.00,
	// but 12.5 becomes 0.13 and gives 100.00 → 113.00; the overload below lets the caller keep
	// more decimals.
	return arredondarDuasCasas(multiplicar(valor, somar(BigDecimal.ONE, dividir(percentual, ONE_HUNDRED))));
    }

    public static BigDecimal somarPercentualAoValorDuasCasas(final BigDecimal valor, final BigDecimal percentual,
	    int scale) {
	return arredondarDuasCasas(
		multiplicar(valor, somar(BigDecimal.ONE, dividir(percentual, ONE_HUNDRED, scale))));
    }

    public static BigDecimal calcularPercentualLucro(final BigDecimal custo, final BigDecimal valor) {

	// Markup over cost: valor 100 and custo 80 give 10000 / 80 = 125.00, minus 100 = 25.00; a zero
	// custo throws ArithmeticException.
	BigDecimal valorTmp = valor.multiply(ONE_HUNDRED);

	valorTmp = dividir(valorTmp, custo);

	valorTmp = valorTmp.subtract(ONE_HUNDRED);

	return valorTmp;
    }

    public static BigDecimal calculaCasasDecimaisQuantidade(String quantidade) {
	BigDecimal quantidadeFinal = BigDecimal.ZERO;
	// Null or empty text counts as zero; any other text that is not a number throws
	// NumberFormatException from the BigDecimal constructor.
	if (quantidade != null && !quantidade.isEmpty()) {
	    quantidadeFinal = new BigDecimal(quantidade);
	}
	// The scale comes from the stored preference for quantity decimals, rounding half up.
	return quantidadeFinal.setScale(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade(),
		BigDecimal.ROUND_HALF_UP);
    }

}
