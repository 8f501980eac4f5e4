package br.com.velvonor.ecf.aplicacao.helpers;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Valor por extenso em reais, para recibos, cheques e duplicatas: 1.250,50 vira "mil duzentos e
 * cinquenta reais e cinquenta centavos".
 */
public final class CurrencyWriterHelper {

	private static final String[] UNIDADES = { "", "um", "dois", "três", "quatro", "cinco", "seis", "sete", "oito", "nove", "dez",
			"onze", "doze", "treze", "quatorze", "quinze", "dezesseis", "dezessete", "dezoito", "dezenove" };

	private static final String[] DEZENAS = { "", "", "vinte", "trinta", "quarenta", "cinquenta", "sessenta", "setenta", "oitenta",
			"noventa" };

	private static final String[] CENTENAS = { "", "cento", "duzentos", "trezentos", "quatrocentos", "quinhentos", "seiscentos",
			"setecentos", "oitocentos", "novecentos" };

	/** Nomes das classes de milhar, no singular e no plural (índice = potência de mil). */
	private static final String[][] CLASSES = { { "", "" }, { "mil", "mil" }, { "milhão", "milhões" }, { "bilhão", "bilhões" },
			{ "trilhão", "trilhões" } };

	private CurrencyWriterHelper() {
	}

	/** O valor (arredondado aos centavos) por extenso; null é tratado como zero. */
	public static String write(BigDecimal valor) {
		BigDecimal arredondado = (valor == null ? BigDecimal.ZERO : valor).setScale(2, RoundingMode.HALF_UP);
		boolean negativo = arredondado.signum() < 0;
		arredondado = arredondado.abs();
		// The integer part is truncated, not rounded, since rounding to cents already happened;
		// only values below 10^15 are written, because inteiroPorExtenso keeps five groups of
		// three digits.
		long reais = arredondado.longValue();
		// The cents are what is left after the reais: 1250.50 gives reais 1250 and centavos 50.
		int centavos = arredondado.subtract(new BigDecimal(reais)).movePointRight(2).intValue();

		StringBuilder texto = new StringBuilder();
		if (reais > 0) {
			texto.append(inteiroPorExtenso(reais));
			// Milhões e bilhões redondos levam "de": "um milhão de reais".
			if (reais >= 1_000_000 && reais % 1_000_000 == 0) {
				texto.append(" de");
			}
			texto.append(reais == 1 ? " real" : " reais");
		}
		if (centavos > 0) {
			if (reais > 0) {
				texto.append(" e ");
			}
			texto.append(inteiroPorExtenso(centavos)).append(centavos == 1 ? " centavo" : " centavos");
		}
		// Zero, or an amount that rounds to zero such as 0.004, gives "zero reais".
		if (texto.length() == 0) {
			texto.append("zero reais");
		}
		// The sign is taken after rounding, so -0.004 becomes 0.00 and gets no "menos".
		return negativo ? "menos " + texto : texto.toString();
	}

	/** Inteiro positivo por extenso ("mil e cem", "dois milhões, trezentos mil e um"). */
	static String inteiroPorExtenso(long numero) {
		// Index i holds the group for 1000^i, matching the rows of CLASSES.
		int[] grupos = new int[CLASSES.length];
		long resto = numero;
		for (int i = 0; i < grupos.length && resto > 0; i++) {
			grupos[i] = (int) (resto % 1000);
			resto /= 1000;
		}
		StringBuilder texto = new StringBuilder();
		for (int i = grupos.length - 1; i >= 0; i--) {
			if (grupos[i] == 0) {
				continue;
			}
			if (texto.length() > 0) {
				// "e" antes do último grupo quando ele é menor que cem ou uma centena redonda.
				long abaixo = numero % potenciaDeMil(i + 1);
				boolean ultimo = abaixo == grupos[i] * potenciaDeMil(i);
				texto.append(ultimo && (grupos[i] < 100 || grupos[i] % 100 == 0) ? " e " : i >= 1 ? ", " : " ");
			}
			// A thousand is "mil", not "um mil".
			if (i == 1 && grupos[i] == 1) {
				texto.append("mil");
			} else {
				texto.append(centenaPorExtenso(grupos[i]));
				if (i > 0) {
					// A group of 1 takes the singular: "um milhão", but "dois milhões".
					texto.append(' ').append(CLASSES[i][grupos[i] == 1 ? 0 : 1]);
				}
			}
		}
		return texto.toString();
	}

	/**
	 * 1000^expoente; exponents up to 5 still fit in a long.
	 */
	private static long potenciaDeMil(int expoente) {
		long potencia = 1;
		for (int i = 0; i < expoente; i++) {
			potencia *= 1000;
		}
		return potencia;
	}

	/** De 1 a 999 por extenso. */
	private static String centenaPorExtenso(int numero) {
		// Only exactly 100 is "cem"; 101 to 199 use "cento e".
		if (numero == 100) {
			return "cem";
		}
		StringBuilder texto = new StringBuilder(CENTENAS[numero / 100]);
		int dezena = numero % 100;
		if (dezena > 0) {
			if (texto.length() > 0) {
				texto.append(" e ");
			}
			// Values 1 to 19 have their own words; 20 and up combine a tens word with a unit.
			if (dezena < 20) {
				texto.append(UNIDADES[dezena]);
			} else {
				texto.append(DEZENAS[dezena / 10]);
				if (dezena % 10 > 0) {
					texto.append(" e ").append(UNIDADES[dezena % 10]);
				}
			}
		}
		return texto.toString();
	}
}
