package br.com.velvonor.ecf.telas.converter;

import java.text.DecimalFormat;

import org.eclipse.core.databinding.conversion.Converter;

/**
 * Inteiro para texto, completado com zeros à esquerda até o mínimo de dígitos (e cortado no
 * máximo, quando informado); null dá texto vazio.
 */
public class IntegerToStringConverter extends Converter<Object, String> {

	private final DecimalFormat formato = new DecimalFormat("0");

	public IntegerToStringConverter(Integer numeroMinimoDigitos) {
		this(numeroMinimoDigitos, null);
	}

	public IntegerToStringConverter(Integer numeroMinimoDigitos, Integer numeroMaximoDigitos) {
		super(Integer.class, String.class);
		if (numeroMinimoDigitos != null) {
			// Pads with leading zeros: with a minimum of 6, the value 42 prints "000042".
			formato.setMinimumIntegerDigits(numeroMinimoDigitos);
		}
		if (numeroMaximoDigitos != null) {
			// Beyond this maximum DecimalFormat keeps only the low-order digits. With a maximum of
			// 3, 12345 prints "345".
			formato.setMaximumIntegerDigits(numeroMaximoDigitos);
		}
	}

	@Override
	public String convert(Object fromObject) {
		return fromObject instanceof Number ? formato.format(fromObject) : "";
	}
}
