/*
 * Formats numbers as pt-BR text for data binding; its static criarFormato also builds the formats
 * of the money and percent converters.
 */
package br.com.velvonor.ecf.telas.converter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.eclipse.core.databinding.conversion.Converter;

/**
 * Número para texto no formato brasileiro ("1.234,56") com o mínimo e o máximo de casas
 * decimais informados; null dá texto vazio.
 */
public class BigDecimalToStringConverter extends Converter<Object, String> {

	private final DecimalFormat formato;

	public BigDecimalToStringConverter(Integer numeroMaximoDigitos) {
		// The one-argument form fixes the decimals: 3 gives exactly three places, so 1.5 becomes
		// "1,500".
		this(numeroMaximoDigitos, numeroMaximoDigitos);
	}

	public BigDecimalToStringConverter(Integer numeroMinimoDigitos, Integer numeroMaximoDigitos) {
		super(BigDecimal.class, String.class);
		formato = criarFormato(numeroMinimoDigitos, numeroMaximoDigitos);
	}

	static DecimalFormat criarFormato(Integer minimo, Integer maximo) {
		DecimalFormat formato = new DecimalFormat("#,##0", new DecimalFormatSymbols(new Locale("pt", "BR")));
		// A null maximum means 2 decimals; a null minimum means the maximum, and a minimum above
		// the maximum is cut to it, so minimo 3 with maximo 1 gives one place.
		int max = maximo == null ? 2 : maximo;
		formato.setMinimumFractionDigits(Math.min(minimo == null ? max : minimo, max));
		formato.setMaximumFractionDigits(max);
		return formato;
	}

	@Override
	public String convert(Object fromObject) {
		return fromObject instanceof Number ? formato.format(fromObject) : "";
	}
}
