package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.utils.SingleValue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Fornece a shell pai dos diálogos. Pode ser chamado fora da thread de interface: a busca é feita
 * na thread do Display.
 */
public abstract class ShellHelper {

	/**
	 * Only static methods; the private constructor blocks instances.
	 */
	private ShellHelper() {
	}

	/**
	 * A shell ativa; sem shell ativa, a da janela do workbench, a primeira shell aberta ou, antes de
	 * qualquer janela (login), uma shell nova.
	 */
	public static Shell getActiveShell() {
		return naThreadDeInterface(false);
	}

	/**
	 * A shell sobre a qual os diálogos modais abrem: a da janela do workbench quando existir, senão
	 * a shell ativa.
	 */
	public static Shell getModalShell() {
		return naThreadDeInterface(true);
	}

	/**
	 * getCurrent is non-null only on the UI thread, so the lookup runs directly there. Other
	 * threads wait in syncExec for the result.
	 */
	private static Shell naThreadDeInterface(final boolean janelaPrimeiro) {
		Display display = Display.getCurrent();
		if (display != null) {
			return buscar(display, janelaPrimeiro);
		}
		final Display padrao = Display.getDefault();
		final SingleValue<Shell> shell = SingleValue.create();
		padrao.syncExec(new Runnable() {
			@Override
			public void run() {
				shell.set(buscar(padrao, janelaPrimeiro));
			}
		});
		return shell.get();
	}

	/**
	 * Never returns null. Disposed shells are skipped, and a new Shell is the last resort.
	 */
	private static Shell buscar(Display display, boolean janelaPrimeiro) {
		Shell janela = getShellJanela();
		if (janelaPrimeiro && janela != null) {
			return janela;
		}
		Shell ativa = display.getActiveShell();
		if (ativa != null && !ativa.isDisposed()) {
			return ativa;
		}
		if (janela != null) {
			return janela;
		}
		for (Shell s : display.getShells()) {
			if (!s.isDisposed()) {
				return s;
			}
		}
		return new Shell(display);
	}

	private static Shell getShellJanela() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// With no active window, for example while focus is elsewhere, the first open window is
		// used.
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		return window != null && window.getShell() != null && !window.getShell().isDisposed() ? window.getShell() : null;
	}
}
