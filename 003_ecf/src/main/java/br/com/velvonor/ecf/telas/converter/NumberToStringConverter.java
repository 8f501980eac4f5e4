package br.com.velvonor.ecf.telas.converter;

import org.eclipse.core.databinding.conversion.Converter;

/**
 * Número (Long) para texto, sem separadores; null dá texto vazio.
 */
public class NumberToStringConverter extends Converter<Object, String> {

	public NumberToStringConverter() {
		super(Number.class, String.class);
	}

	@Override
	public String convert(Object fromObject) {
		// Plain toString, so there is no grouping and no locale separator. Null gives empty text.
		return fromObject instanceof Number ? fromObject.toString() : "";
	}
}
