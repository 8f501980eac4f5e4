/*
 * Number parsing and small BigDecimal and Long helpers: turning null or negative values into zero,
 * picking the smallest of several values, extracting digits, and flagging invoice numbers whose
 * eight-digit zero-padded form is one of a fixed list of repeated or sequential patterns.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;

public class NumberHelper {

    public final static BigDecimal ONE_HUNDRED = MoneyHelper.ONE_HUNDRED;
    public final static BigDecimal ONE_THOUSAND = MoneyHelper.ONE_THOUSAND;

    public static BigDecimal parseBigDecimal(final CharSequence text) throws ParseException {
	// Text is normalized by FormatterHelper.getDecimal before parsing, and the cast assumes the
	// shared format returns a BigDecimal.
	return (BigDecimal) FormatterHelper.getDecimalFormat().parse(FormatterHelper.getDecimal(text.toString()));
    }

    public static BigDecimal parseBigDecimalUS(final CharSequence text) throws ParseException {
	return (BigDecimal) FormatterHelper.getDecimalFormatUS().parse(FormatterHelper.getDecimal(text.toString()));
    }

    public static BigDecimal zeroIfNull(final BigDecimal input) {
	return input == null ? BigDecimal.ZERO : input;
    }

    public static BigDecimal zeroIfNegative(final BigDecimal input) {
	return input.signum() == -1 ? BigDecimal.ZERO : input;
    }

    public static Long zeroIfNull(final Long input) {
	return input == null ? 0L : input;
    }

    /**
     * An empty argument list returns null; on equal values the first is kept, e.g. (5, 2.0, 2.00)
     * returns 2.0.
     */
    public static BigDecimal getMenorValor(final BigDecimal... valores) {
	BigDecimal menorValor = null;
	for (final BigDecimal valor : valores) {
	    if (menorValor == null || menorValor.compareTo(valor) > 0) {
		menorValor = valor;
	    }
	}

	return menorValor;
    }

    public static String onlyNumber(final String text) {
	final String string = text.trim();
	return string.replaceAll("[^0-9]", "");
    }

    public static boolean isCodigoNotaFiscalInvalido(final Integer numero) {
	// A negative number formats with a minus sign and so never matches the list, while 1234567
	// pads to 01234567 and is flagged.
	if (numero == 0) {
	    return true;
	}
	// Compara com oito dígitos, completando com zeros à esquerda
	return Arrays.asList("00000000", "11111111", "22222222", "33333333", "44444444", "55555555", "66666666",
		"77777777", "88888888", "99999999", "12345678", "23456789", "34567890", "45678901", "56789012",
		"67890123", "78901234", "89012345", "90123456", "01234567").contains(String.format("%08d", numero));
    }
}
