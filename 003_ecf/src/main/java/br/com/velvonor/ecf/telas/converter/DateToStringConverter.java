package br.com.velvonor.ecf.telas.converter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.databinding.conversion.Converter;

/**
 * Data para o texto do campo, na máscara informada (padrão dd/MM/yyyy); null dá texto vazio.
 */
public class DateToStringConverter extends Converter<Object, String> {

	private final String mascara;

	public DateToStringConverter() {
		this("dd/MM/yyyy");
	}

	public DateToStringConverter(String mascara) {
		super(Date.class, String.class);
		this.mascara = mascara;
	}

	@Override
	public String convert(Object fromObject) {
		// A new SimpleDateFormat is made on every call because that class is not thread-safe.
		// Non-dates and null show an empty field.
		return fromObject instanceof Date ? new SimpleDateFormat(mascara).format((Date) fromObject) : "";
	}
}
