package br.com.velvonor.ecf.aplicacao.services;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Thread that tails a log file into an SWT Text, showing only lines written after it starts. It
 * runs until it is interrupted or the Text is disposed, and polls without pausing while no new
 * data is ready.
 */
public class VisualizarLogService extends Thread {

	private Logger logger = Logger.getLogger(VisualizarLogService.class);
	private Text txtLog;
	private String caminho;
	private StringBuilder linha = new StringBuilder();

	public VisualizarLogService(Text txtLog, String caminho) {
		this.txtLog = txtLog;
		this.caminho = caminho;
	}

	@Override
	public void run() {
		try (BufferedReader log = new BufferedReader(new FileReader(caminho))) {
			// Skip the existing content so only new lines are shown
			while (log.ready())
				log.readLine();

			// Accumulate new lines and push them to the UI whenever the reader catches up, until the
			// log window closes (disposing txtLog) or the thread is interrupted; the file is then closed
			while (!isInterrupted() && !txtLog.isDisposed()) {
				// Lines are batched until the reader catches up, so the UI gets one update per
				// burst instead of one per line.
				if (log.ready())
					linha.append(log.readLine()).append(System.lineSeparator());
				else
					if (linha.length() > 0) {
						// SWT widgets may only be touched on the UI thread, so the update goes
						// through asyncExec.
						Display.getDefault().asyncExec(new AtualizarTelaRunnable(linha.toString()));
						// A fresh builder is needed because the queued runnable already holds its
						// own copy of the text.
						linha = new StringBuilder();
					}
			}
		} catch (IOException ioe) {
			logger.error(ioe);
		}
	}

	private class AtualizarTelaRunnable implements Runnable {

		private String texto;

		public AtualizarTelaRunnable(String texto) {
			this.texto = texto;
		}

		@Override
		public void run() {
			// The window may close while updates are still queued; touching a disposed widget
			// would throw.
			if (!txtLog.isDisposed()) {
				txtLog.setText(txtLog.getText() + texto);
				// Moves the caret to the end so the view follows the newest lines.
				txtLog.setSelection(txtLog.getText().length());
			}
		}
	}
}
