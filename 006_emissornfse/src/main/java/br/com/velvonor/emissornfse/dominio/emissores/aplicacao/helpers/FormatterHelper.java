/*
 * Static conversions between strings, numbers and dates; most return null instead of throwing on
 * blank or unparsable input.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers;

import com.google.common.base.CharMatcher;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class FormatterHelper {

	private FormatterHelper() {
		throw new IllegalStateException("Utility class");
	}

	public static String normalizarString(String string) {
		if (string == null || string.equals(""))
			return null;
		else {
			string = string.trim();
			// NFD splits accented letters into a base letter plus a combining mark, and the regex
			// then drops every non-ASCII character and both quote kinds, so São 'Paulo' becomes
			// Sao Paulo. Whitespace-only input trims to an empty string, not null.
			string = Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]|\"|'", "");
			return string;
		}
	}

	public static String getNumbers(String sequence) {
		// 123.456-78 gives 12345678.
		return sequence == null ? "" : CharMatcher.digit().retainFrom(sequence);
	}

	public static BigInteger formatarBigInteger(String value) {

		if (value == null)
			return null;
		try {
			// An empty string, 12a or any other unparsable value gives null.
			return new BigInteger(value);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Formata o valor como moeda no locale padrão.
	 */
	public static String getDecimalFormat(BigDecimal valor) {
		NumberFormat formatter = NumberFormat.getCurrencyInstance();
		return formatter.format(valor);
	}

	public static Date formatterStringToDate(String str) {
		if (StringUtils.isBlank(str)) {
			return null;
		}
		try {
			// A 10-character string uses the default-locale date format and any other length the
			// date-time format.
			if (str.length() == 10) {
				return DateFormat.getDateInstance().parse(str);
			} else {
				return DateFormat.getDateTimeInstance().parse(str);
			}
		} catch (ParseException e) {
			return null;
		}
	}

	public static Long parseStringToLong(String str) {
		try {
			if (StringUtils.isBlank(str)) {
				return null;
			} else {
				// Nothing is trimmed, so " 12" fails here, as does overflow, and both give null.
				return Long.valueOf(str);
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static String trimAll(String text) {
		String string = text.trim();
		// Only spaces and hyphens go: 12 345-6 becomes 123456. Inner tabs stay, and null text
		// throws NullPointerException.
		while (string.contains(" ") || string.contains("-")) {
			string = string.replaceAll(" ", "").replaceAll("-", "");
		}
		return string;
	}

	public static String preencherZeroEsquerda(String str, int size) {
		// 123 with size 6 gives 000123; a longer string comes back unchanged.
		return StringUtils.leftPad(str, size, "0");
	}

}
