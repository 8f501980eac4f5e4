/*
 * Shows one wrapped message with a "Fechar" button and closes itself after a fixed delay.
 * createDialogArea schedules a timer on the default display, and when it fires it closes the shell
 * unless the shell is already disposed. The three constructors let callers also set the icon type,
 * as an IStatus constant, and the starting height. Width is fixed at 450.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;

public class NotificacaoDialog extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private String titulo = "Notificação do Sistema";
	private String mensagem = "";
	/**
	 * INFO matches neither branch in getImageDialog, so the default shows aboutFlag48.png.
	 */
	private int tipo = IStatus.INFO;
	/**
	 * Used as the starting height in getInitialSize; only the four-argument constructor changes
	 * it.
	 */
	private int heightSize = 200;

	/**
	 * Create the dialog.
	 */
	public NotificacaoDialog(String messageTitulo, String tituloDialog) {
		super(false);
		setShellStyle(SWT.BORDER);
		this.mensagem = messageTitulo;
		this.titulo = tituloDialog;
	}

	public NotificacaoDialog(String messageTitulo, String tituloDialog, int icone) {
		super(false);
		setShellStyle(SWT.BORDER);
		this.mensagem = messageTitulo;
		this.titulo = tituloDialog;
		this.tipo = icone;
	}

	public NotificacaoDialog(String messageTitulo, String tituloDialog, int icone, int heightSize) {
		super(false);
		setShellStyle(SWT.BORDER);
		this.mensagem = messageTitulo;
		this.titulo = tituloDialog;
		this.tipo = icone;
		this.heightSize = heightSize;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @wbp.parser.entryPoint
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));

		final Label lblMensagem = new Label(area, SWT.WRAP);
		lblMensagem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(lblMensagem, true, true);
		lblMensagem.setText(mensagem);

		// The countdown starts while the content is built, not when the user acts; if the user
		// closes first, the timer still fires later and returns at the disposed check.
		startTimer(area.getShell());

		return area;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button button = createButton(parent, IDialogConstants.CANCEL_ID, "Fechar", true);
		button.setImage(ImageEnum.ICONE_REMOVER.getImage());
	}

	/**
	 * {@inheritDoc}
	 */		
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CANCEL_ID) {
			close();
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(450, heightSize);
	}

	/**
	 * Static so the runnable holds only the shell and not the dialog.
	 */
	private static void startTimer(final Shell shell) {
		Runnable run;
		run = new Runnable() {
			public void run() {
				try {
					// Guards against a shell that is already gone, such as one closed with
					// "Fechar" before the delay ends.
					if (shell == null || shell.isDisposed()) {
						return;
					}
					shell.close();
				} catch (Exception err) {
					// Errors from closing are logged and never reach the caller, because the
					// runnable runs later on the UI thread.
					Logger.getLogger(NotificacaoDialog.class).error(err);
				}
			}
		};
		// timerExec runs the runnable once on the UI thread after the given number of
		// milliseconds.
		Display.getDefault().timerExec(getDiplayTime(), run);
	}

	private static int getDiplayTime() {
		// 8000 ms, so the dialog stays up for about eight seconds.
		return 8000;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTitleDialog() {
		return titulo;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessageDialog() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getImageDialog() {
		// Same image choice as the other notification dialogs: WARNING, ERROR, or else the flag.
		if (tipo == IStatus.WARNING) {
			return ResourceManager.getPluginImage("funcoes/warning48.png");
		}
		if (tipo == IStatus.ERROR) {
			return ResourceManager.getPluginImage("funcoes/error48.png");
		}
		return ResourceManager.getPluginImage("funcoes/aboutFlag48.png");
	}
}
