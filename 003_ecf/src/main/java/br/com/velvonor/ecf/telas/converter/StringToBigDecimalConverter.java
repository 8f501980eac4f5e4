/*
 * Converts field text to BigDecimal for binding: null or text that is blank after trimming gives
 * null, "R$" and "%" are stripped before NumberHelper parses the rest, and a ParseException or any
 * RuntimeException also yields null instead of propagating.
 */
package br.com.velvonor.ecf.telas.converter;

import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.conversion.Converter;

/**
 * Texto no formato brasileiro ("1.234,56") para número, arredondado ao número máximo de casas
 * decimais; vazio ou inválido dá null.
 */
public class StringToBigDecimalConverter extends Converter<Object, BigDecimal> {

	/**
	 * Scale applied with HALF_UP; null keeps the parsed scale, so with 2 the text 1,005 becomes
	 * 1.01.
	 */
	private final Integer numeroMaximoDigitos;

	public StringToBigDecimalConverter(Integer numeroMaximoDigitos) {
		super(String.class, BigDecimal.class);
		this.numeroMaximoDigitos = numeroMaximoDigitos;
	}

	@Override
	public BigDecimal convert(Object fromObject) {
		String texto = fromObject == null ? null : fromObject.toString().trim();
		if (StringUtils.isEmpty(texto)) {
			return null;
		}
		try {
			BigDecimal valor = NumberHelper.parseBigDecimal(texto.replace("R$", "").replace("%", "").trim());
			return numeroMaximoDigitos == null ? valor : valor.setScale(numeroMaximoDigitos, RoundingMode.HALF_UP);
		} catch (ParseException | RuntimeException e) {
			return null;
		}
	}
}
