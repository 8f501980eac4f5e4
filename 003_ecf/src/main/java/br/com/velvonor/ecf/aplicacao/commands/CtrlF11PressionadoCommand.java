/*
 * Toggles the active shell between full screen and normal size. It maximizes the shell first and
 * shows the workbench coolbar only when leaving full screen.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;

public class CtrlF11PressionadoCommand extends AbstractHandler {

	private Logger log = Logger.getLogger(this.getClass());

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		log.debug("Comando Ctrl+F11 iniciando...");
		
		// Passes the state before the toggle: true means the shell is about to leave full screen,
		// so the coolbar is shown; false hides it.
		setMenubarVisible(ShellHelper.getActiveShell().getFullScreen());
		
		Display.getDefault().getActiveShell().setMaximized(true);
		
		ShellHelper.getActiveShell().setFullScreen(!ShellHelper.getActiveShell().getFullScreen());
		ShellHelper.getActiveShell().redraw();
		return null;
	}
	
	/**
	 * setCoolBarVisible is reached by casting to the internal WorkbenchWindow class, so the active
	 * window must be that implementation.
	 */
	private void setMenubarVisible(boolean visible) {
	    IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

	    ((WorkbenchWindow)workbenchWindow).setCoolBarVisible(visible);
	}
			
}
