package br.com.velvonor.ecf.telas.converter;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.conversion.Converter;

/**
 * CPF/CNPJ do modelo formatado para o campo (999.999.999-99 ou 99.999.999/9999-99).
 */
public class StringToCpfCnpjConverter extends Converter<Object, String> {

	public StringToCpfCnpjConverter() {
		super(String.class, String.class);
	}

	@Override
	public String convert(Object fromObject) {
		String valor = fromObject == null ? null : fromObject.toString();
		// Null or blank shows an empty field. Choosing between the CPF and CNPJ mask is left to
		// FormatterHelper.
		return StringUtils.isBlank(valor) ? "" : FormatterHelper.formatarCpfCnpj(valor);
	}
}
