/*
 * Stand-in for rcputils' de.ralfebert.rcputils.concurrent.UIProcess (no registry serves it): a job
 * that runs runInBackground off the UI thread, then runInUIThread on the display's thread (unless
 * it was cancelled or the display is gone).
 */
package de.ralfebert.rcputils.concurrent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public abstract class UIProcess extends Job {

	private final Display display;

	public UIProcess(Display display, String jobName) {
		super(jobName);
		this.display = display;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		runInBackground(monitor);
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		if (!display.isDisposed()) {
			display.asyncExec(this::runInUIThread);
		}
		return Status.OK_STATUS;
	}

	protected void runInBackground(IProgressMonitor monitor) {
	}

	protected void runInUIThread() {
	}
}
