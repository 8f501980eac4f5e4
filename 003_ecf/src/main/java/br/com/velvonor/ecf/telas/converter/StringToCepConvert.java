/*
 * Works only in the model-to-field direction: null or blank gives "", and the length test counts
 * characters, so a value already masked as 12345-678 (nine characters) is returned as is instead
 * of being masked again.
 */
package br.com.velvonor.ecf.telas.converter;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.conversion.Converter;

/**
 * CEP do modelo formatado para o campo (99999-999); com outro tamanho, como está.
 */
public class StringToCepConvert extends Converter<Object, String> {

	public StringToCepConvert() {
		super(String.class, String.class);
	}

	@Override
	public String convert(Object fromObject) {
		String valor = fromObject == null ? null : fromObject.toString();
		return StringUtils.isBlank(valor) ? "" : valor.length() == 8 ? FormatterHelper.formatStringToMask("99999-999", valor) : valor;
	}
}
