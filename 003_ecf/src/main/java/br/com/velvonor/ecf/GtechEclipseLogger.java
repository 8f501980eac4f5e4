/*
 * Writes messages to the given Bootstrap's Eclipse platform log, each wrapped in a Status under
 * PLUGIN_ID with code OK; info entries carry no exception.
 */
package br.com.velvonor.ecf;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class GtechEclipseLogger {

	private Bootstrap plugin;

	public GtechEclipseLogger(final Bootstrap plugin) {
		this.plugin = plugin;
	}

	public void logError(final String msg, final Exception e) {
		log(msg, IStatus.ERROR, e);
	}

	public void logInfo(final String msg) {
		log(msg, IStatus.INFO, null);
	}

	public void log(final String msg, final int severity, Exception e) {
		plugin.getLog().log(new Status(severity, Bootstrap.PLUGIN_ID, IStatus.OK, msg, e));
	}

}
