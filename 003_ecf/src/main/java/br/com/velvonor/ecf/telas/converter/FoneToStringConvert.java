package br.com.velvonor.ecf.telas.converter;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.conversion.Converter;

/**
 * Telefone digitado para o modelo: só os dígitos; vazio dá null.
 */
public class FoneToStringConvert extends Converter<Object, String> {

	public FoneToStringConvert() {
		super(String.class, String.class);
	}

	@Override
	public String convert(Object fromObject) {
		// Parentheses, dashes and spaces are dropped, so "(11)98765-4321" becomes "11987654321".
		// No digits gives null.
		String numeros = fromObject == null ? "" : fromObject.toString().replaceAll("\\D", "");
		return StringUtils.isEmpty(numeros) ? null : numeros;
	}
}
