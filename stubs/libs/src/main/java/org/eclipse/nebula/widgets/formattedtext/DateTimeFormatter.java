/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.formattedtext.DateTimeFormatter (no registry
 * serves Nebula): a date edit mask from a SimpleDateFormat pattern of numeric fields such as
 * "dd/MM/yyyy" or "dd/MM/yyyy HH:mm:ss" (each letter takes one digit, quoted text is literal). The
 * value is the Date typed, or null while the mask is incomplete or the date is not valid. Fields
 * the pattern lacks come from calendar: today at midnight unless a subclass sets them.
 */
package org.eclipse.nebula.widgets.formattedtext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeFormatter extends FormatterMascara {

	private final String pattern;
	protected Calendar calendar;

	public DateTimeFormatter(String editPattern) {
		super(mascaraDoPadrao(editPattern));
		this.pattern = editPattern;
		calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	private static String mascaraDoPadrao(String padrao) {
		StringBuilder mascara = new StringBuilder();
		boolean citacao = false;
		for (char c : padrao.toCharArray()) {
			if (c == '\'') {
				citacao = !citacao;
			} else if (!citacao && Character.isLetter(c)) {
				mascara.append(POSICAO);
			} else {
				mascara.append(c);
			}
		}
		return mascara.toString();
	}

	@Override
	public Object getValue() {
		if (!isCompleto()) {
			return null;
		}
		Calendar data = (Calendar) calendar.clone();
		data.setLenient(false);
		int usados = 0;
		boolean citacao = false;
		for (int i = 0; i < pattern.length(); i++) {
			char letra = pattern.charAt(i);
			if (letra == '\'') {
				citacao = !citacao;
			}
			if (citacao || !Character.isLetter(letra)) {
				continue;
			}
			int fim = i;
			while (fim + 1 < pattern.length() && pattern.charAt(fim + 1) == letra) {
				fim++;
			}
			int tamanho = fim - i + 1;
			int valor = Integer.parseInt(digitos.substring(usados, usados + tamanho));
			usados += tamanho;
			i = fim;
			switch (letra) {
			case 'y':
				data.set(Calendar.YEAR, valor);
				break;
			case 'M':
				data.set(Calendar.MONTH, valor - 1);
				break;
			case 'd':
				data.set(Calendar.DAY_OF_MONTH, valor);
				break;
			case 'H':
				data.set(Calendar.HOUR_OF_DAY, valor);
				break;
			case 'm':
				data.set(Calendar.MINUTE, valor);
				break;
			case 's':
				data.set(Calendar.SECOND, valor);
				break;
			case 'S':
				data.set(Calendar.MILLISECOND, valor);
				break;
			// Other pattern letters take their digits but set nothing here, unlike Nebula's
			// DateTimeFormatter, which also reads fields such as the 12-hour h.
			default:
				break;
			}
		}
		try {
			return data.getTime();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void setValue(Object value) {
		lerTexto(value instanceof Date ? new SimpleDateFormat(pattern).format((Date) value) : "");
	}
}
