/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.formattedtext.DateFormatter (no registry serves
 * Nebula): the date-only edit mask, such as "dd/MM/yyyy", used by the date chooser's text.
 */
package org.eclipse.nebula.widgets.formattedtext;

public class DateFormatter extends DateTimeFormatter {

	public DateFormatter(String editPattern) {
		super(editPattern);
	}
}
