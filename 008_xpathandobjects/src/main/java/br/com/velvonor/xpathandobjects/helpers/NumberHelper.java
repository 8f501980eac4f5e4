package br.com.velvonor.xpathandobjects.helpers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Static helpers for reading decimal numbers, defaulting to the pt-BR locale.
 */
public class NumberHelper {

	private static DecimalFormat decimalFormat;
	
	public static final Locale BRAZIL = new Locale("pt", "BR");

	public static BigDecimal parseBigDecimal(CharSequence text) throws ParseException {
		return parseBigDecimal(text, BRAZIL);
	
	}
	
	public static BigDecimal parseBigDecimal(CharSequence text, Locale locale) throws ParseException {
		// With setParseBigDecimal on, the parse result is a BigDecimal, which the cast relies on.
		return (BigDecimal) getDecimalFormat(locale).parse(getDecimal(text.toString()));
	}
	
	public static DecimalFormat getDecimalFormat(Locale locale) {
		// Only the first caller's locale is used; later calls with another locale get the cached
		// format.
		if (decimalFormat == null){
			DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(locale);
			df.setParseBigDecimal(true);
			df.setMinimumFractionDigits(2);
			decimalFormat = df;
		}
		return decimalFormat;
	}
	
	public static String getDecimal(String texto) {
	    // Keeps only digits, dots, commas and minus, so "R$ 1.234,56" becomes "1.234,56" before
	    // parsing.
	    return texto.replaceAll("[^0-9\\.\\,\\-]+", "");
	}
}
