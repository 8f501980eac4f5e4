package br.com.velvonor.ecf.aplicacao.services;

import static org.junit.Assert.assertFalse;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Assume;
import org.junit.Test;

/**
 * The thread the log view (VisualizarLogView) starts to follow the log file, on the display (Xvfb in
 * CI): it ends when the view's text is disposed or the thread is interrupted.
 */
public class VisualizarLogServiceTest {

	private static VisualizarLogService iniciar(Text txtLog) throws Exception {
		File log = File.createTempFile("ecf", ".log");
		log.deleteOnExit();
		VisualizarLogService service = new VisualizarLogService(txtLog, log.getPath());
		// a thread that never ends must not keep the test run alive
		service.setDaemon(true);
		service.start();
		return service;
	}

	@Test
	public void terminaQuandoATelaFecha() throws Exception {
		Assume.assumeNotNull(System.getenv("DISPLAY"));
		Shell shell = new Shell(Display.getDefault());
		VisualizarLogService service = iniciar(new Text(shell, SWT.MULTI));
		shell.dispose();
		service.join(5000);
		assertFalse(service.isAlive());
	}

	@Test
	public void terminaQuandoInterrompido() throws Exception {
		Assume.assumeNotNull(System.getenv("DISPLAY"));
		Shell shell = new Shell(Display.getDefault());
		try {
			VisualizarLogService service = iniciar(new Text(shell, SWT.MULTI));
			service.interrupt();
			service.join(5000);
			assertFalse(service.isAlive());
		} finally {
			shell.dispose();
		}
	}
}
