/*
 * Text field formatted by one of the date or time patterns in TipoDateFormatterEnum. DATE_FORMAT
 * is the default pattern and SWT.BORDER the default style. The chosen pattern is handed to
 * MonthYearTextFormatter, a DateTimeFormatter subclass.
 */
package br.com.velvonor.ecf.telas.widgets.formatter;

import java.util.Calendar;

import org.eclipse.nebula.widgets.formattedtext.DateTimeFormatter;
import org.eclipse.nebula.widgets.formattedtext.FormattedText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class VelvonorFormattedDateText extends FormattedText {
 
	public enum TipoDateFormatterEnum {
		DATE_FORMAT("dd/MM/yyyy"), //$NON-NLS-1$
		HOUR_FORMAT("HH:mm"), //$NON-NLS-1$
		DATE_TIME_FORMAT("dd/MM/yyyy HH:mm:ss"), //$NON-NLS-1$
		MENSAL_FORMAT("MM/yyyy"), //$NON-NLS-1$
		/**
		 * This pattern spells out day and month names as text, so how they appear depends on the
		 * formatter's locale.
		 */
		CURRENT_DATE_TIME_FORMAT("EEEE, dd 'de' MMMM 'de' yyyy. HH:mm:ss"); //$NON-NLS-1$

		private String formatter;

		private TipoDateFormatterEnum(String formatter) {
			this.formatter = formatter;
		}

		public String getFormatter() {
			return formatter;
		}
	}

	public VelvonorFormattedDateText(Composite parent) {
		this(parent, SWT.BORDER, TipoDateFormatterEnum.DATE_FORMAT);
	}

	public VelvonorFormattedDateText(Composite parent, int style) {
		this(parent, style, TipoDateFormatterEnum.DATE_FORMAT);
	}

	public VelvonorFormattedDateText(Composite parent, int style, TipoDateFormatterEnum tipoFormatter) {
		super(parent, style);
		setFormatter(new MonthYearTextFormatter(tipoFormatter));
	}

	/**
	 * Every constructor of this field uses this formatter, for every pattern type and not only
	 * month and year.
	 */
	public static class MonthYearTextFormatter extends DateTimeFormatter {
		public MonthYearTextFormatter(TipoDateFormatterEnum tipoFormatter) {
			super(tipoFormatter.getFormatter());
			// fixa o dia em 1 para formatos sem dia (ex.: MM/yyyy)
			calendar.set(Calendar.DATE, 1);
		}
	}
}
