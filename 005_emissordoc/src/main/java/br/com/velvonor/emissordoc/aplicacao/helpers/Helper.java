package br.com.velvonor.emissordoc.aplicacao.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates of the technical notes that change the layouts.
 */
public class Helper {

	private Helper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * The groups of NT 2020.006 (intermediary) go out in homologation at once and in production
	 * for notes issued from dataProducao (dd/MM/yyyy) on.
	 */
	public static boolean isLiberadoNotaTecnica2020006(Date dataEmissao, boolean ambienteHomologacao, String dataProducao) {
		if (ambienteHomologacao) {
			return true;
		}
		try {
			// The check compares against midnight of the production date. A note issued at any
			// hour of that day qualifies.
			return !dataEmissao.before(zerarHoras(parseToDate(dataProducao)));
		} catch (ParseException e) {
			// An invalid date such as 31/02/2021 keeps the groups off in production.
			return false;
		}
	}

	/**
	 * Reads a date written as dd/MM/yyyy.
	 */
	public static Date parseToDate(String data) throws ParseException {
		// A new formatter per call, since SimpleDateFormat is not thread-safe. Non-lenient parsing
		// rejects 31/02 instead of rolling it over.
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
		formato.setLenient(false);
		return formato.parse(data);
	}

	/**
	 * The same day at 00:00:00.000.
	 */
	public static Date zerarHoras(Date data) {
		// Uses the JVM default time zone, so the result is local midnight.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(data);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

}
