/*
 * Formats a number as money text for data binding, with the pt-BR format built by
 * BigDecimalToStringConverter.criarFormato and the prefix "R$ ".
 */
package br.com.velvonor.ecf.telas.converter;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.eclipse.core.databinding.conversion.Converter;

/**
 * Valor em reais para texto ("R$ 1.234,56"); null dá texto vazio.
 */
public class BigDecimalToMoneyStringConverter extends Converter<Object, String> {

	private final DecimalFormat formato;

	public BigDecimalToMoneyStringConverter(Integer numeroMinimoDigitos, Integer numeroMaximoDigitos) {
		super(BigDecimal.class, String.class);
		formato = BigDecimalToStringConverter.criarFormato(numeroMinimoDigitos, numeroMaximoDigitos);
	}

	@Override
	public String convert(Object fromObject) {
		// Any non-Number gives empty text; with 2 and 2 decimals, 1234.5 becomes "R$ 1.234,50".
		return fromObject instanceof Number ? "R$ " + formato.format(fromObject) : "";
	}
}
