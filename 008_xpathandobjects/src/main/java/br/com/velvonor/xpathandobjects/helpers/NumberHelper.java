package br.com.velvonor.xpathandobjects.helpers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Static helpers for reading decimal numbers, defaulting to the pt-BR locale.
 */
public class NumberHelper {

	public static final Locale BRAZIL = new Locale("pt", "BR");

	public static BigDecimal parseBigDecimal(CharSequence text) throws ParseException {
		return parseBigDecimal(text, BRAZIL);
	
	}
	
	public static BigDecimal parseBigDecimal(CharSequence text, Locale locale) throws ParseException {
		// With setParseBigDecimal on, the parse result is a BigDecimal, which the cast relies on.
		return (BigDecimal) getDecimalFormat(locale).parse(getDecimal(text.toString()));
	}
	
	public static DecimalFormat getDecimalFormat(Locale locale) {
		// A new format on each call: the locale differs between callers and DecimalFormat is not
		// safe to share between threads.
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(locale);
		df.setParseBigDecimal(true);
		df.setMinimumFractionDigits(2);
		return df;
	}
	
	public static String getDecimal(String texto) {
	    // Keeps only digits, dots, commas and minus, so "R$ 1.234,56" becomes "1.234,56" before
	    // parsing.
	    return texto.replaceAll("[^0-9\\.\\,\\-]+", "");
	}
}
