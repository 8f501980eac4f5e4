/*
 * The trimmed text must be exactly as long as the mask, ten characters for dd/MM/yyyy, so a
 * half-typed field yields null before any parsing; each call builds its own formatter.
 */
package br.com.velvonor.ecf.telas.converter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.conversion.Converter;

/**
 * Texto do campo para data, na máscara informada (padrão dd/MM/yyyy); vazio, incompleto ou
 * inválido dá null.
 */
public class StringToDateConverter extends Converter<Object, Date> {

	private final String mascara;

	public StringToDateConverter() {
		this("dd/MM/yyyy");
	}

	public StringToDateConverter(String mascara) {
		super(String.class, Date.class);
		this.mascara = mascara;
	}

	@Override
	public Date convert(Object fromObject) {
		String texto = fromObject == null ? null : fromObject.toString().trim();
		if (StringUtils.isEmpty(texto) || texto.length() != mascara.length()) {
			return null;
		}
		SimpleDateFormat formato = new SimpleDateFormat(mascara);
		// Without this an impossible day such as the 31st of February would roll over into March
		// instead of failing.
		formato.setLenient(false);
		try {
			return formato.parse(texto);
		} catch (ParseException e) {
			return null;
		}
	}
}
