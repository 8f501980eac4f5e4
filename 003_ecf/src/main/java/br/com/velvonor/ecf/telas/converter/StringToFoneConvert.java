/*
 * Model-to-field formatter for phone numbers: null or whitespace-only values become "" without
 * calling FormatterHelper.formatarTelefone; any other value is converted with toString() and
 * handed to it.
 */
package br.com.velvonor.ecf.telas.converter;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.conversion.Converter;

/**
 * Telefone do modelo formatado para o campo ((99)99999-9999); vazio dá texto vazio.
 */
public class StringToFoneConvert extends Converter<Object, String> {

	public StringToFoneConvert() {
		super(String.class, String.class);
	}

	@Override
	public String convert(Object fromObject) {
		String valor = fromObject == null ? null : fromObject.toString();
		return StringUtils.isBlank(valor) ? "" : FormatterHelper.formatarTelefone(valor);
	}
}
