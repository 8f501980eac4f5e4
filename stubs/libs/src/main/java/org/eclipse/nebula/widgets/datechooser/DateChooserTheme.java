/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.datechooser.DateChooserTheme (no registry serves
 * Nebula). The project only asks for the CLASSIC theme, which is the platform's own calendar look.
 */
package org.eclipse.nebula.widgets.datechooser;

public class DateChooserTheme {

	/**
	 * CLASSIC only, with no colors here; Nebula also has themes such as GRAY and BLUE.
	 */
	public static final DateChooserTheme CLASSIC = new DateChooserTheme();
}
