/*
 * Formats a number as percent text for data binding, reusing criarFormato for the pt-BR digits and
 * appending a percent sign.
 */
package br.com.velvonor.ecf.telas.converter;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.eclipse.core.databinding.conversion.Converter;

/**
 * Percentual para texto ("12,5%"); null dá texto vazio.
 */
public class BigDecimalToPercentsStringConverter extends Converter<Object, String> {

	private final DecimalFormat formato;

	public BigDecimalToPercentsStringConverter(Integer numeroMinimoDigitos, Integer numeroMaximoDigitos) {
		super(BigDecimal.class, String.class);
		formato = BigDecimalToStringConverter.criarFormato(numeroMinimoDigitos, numeroMaximoDigitos);
	}

	@Override
	public String convert(Object fromObject) {
		// The value is shown as given, not multiplied by 100: 12.5 with 1 to 2 decimals gives
		// "12,5%".
		return fromObject instanceof Number ? formato.format(fromObject) + "%" : "";
	}
}
