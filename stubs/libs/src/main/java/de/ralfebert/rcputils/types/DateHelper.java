/*
 * Stand-in for rcputils' de.ralfebert.rcputils.types.DateHelper (no registry serves it).
 */
package de.ralfebert.rcputils.types;

import java.util.Calendar;
import java.util.Date;

public class DateHelper {

	/** The same day at 00:00:00.000 (null for null). */
	public static Date getDateWithoutTime(Date date) {
		if (date == null) {
			return null;
		}
		Calendar calendario = Calendar.getInstance();
		calendario.setTime(date);
		calendario.set(Calendar.HOUR_OF_DAY, 0);
		calendario.set(Calendar.MINUTE, 0);
		calendario.set(Calendar.SECOND, 0);
		calendario.set(Calendar.MILLISECOND, 0);
		return calendario.getTime();
	}
}
