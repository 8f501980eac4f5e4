/*
 * Builds a notification dialog that shows a remaining-time text in bold next to an alert image,
 * then a message and a bold help text under them. It has two buttons: "Pagar Agora" (custom id 13)
 * tries to open a workbench view and closes the dialog only if that works, and "Lembrar Mais
 * Tarde" closes it. The constructor only stores the four strings, and createDialogArea reads them
 * later, so they must be set before the dialog opens. The header icon is chosen from tipo, which
 * nothing in this class changes after its initializer.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;

public class NotificacaoBloqueioDialog extends VelvonorDialog {

	/**
	 * Gives each label the forms look through adapt; one toolkit is created per dialog on the
	 * default display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private String titulo = "Notificação do Sistema";
	private String tempo = "";
	private String mensagem = "";
	private String mensagemAjuda= "";
	/**
	 * Decides which image getImageDialog returns; WARNING here selects warning48.png.
	 */
	private int tipo	= IStatus.WARNING;
	private int heightSize = 230;

	/**
	 * Create the dialog.
	 */
	public NotificacaoBloqueioDialog(String tempoRestante, String messageTitulo, String message,String tituloDialog) {
		super(false);
		// Replaces the dialog's shell style with SWT.BORDER alone.
		setShellStyle(SWT.BORDER);
		// Arguments map in order: tempoRestante to the bold top-right label, messageTitulo to the
		// middle label, message to the bold bottom label, tituloDialog to the title.
		this.tempo 				= tempoRestante;
		this.mensagem 			= messageTitulo;
		this.mensagemAjuda 		= message;
		this.titulo 			= tituloDialog;
	}


	/**
	 * {@inheritDoc}
	 * 
	 * @wbp.parser.entryPoint
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Two columns: the image and the time text share the first row, and each later label spans
		// both columns.
		area.setLayout(new GridLayout(2, false));
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		Label leftImageLabel = new Label(area, SWT.NONE);
		leftImageLabel.setImage(ResourceManager.getPluginImage("bloqueioSistema/bloqueioAlerta32.jpg"));
		leftImageLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		Label lblTempo = new Label(area, SWT.WRAP);
		lblTempo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		formToolkit.adapt(lblTempo, true, true);
		lblTempo.setText(tempo);
		lblTempo.getFont().getFontData();
		// The font data is copied and made bold, and a new Font is built from it, so the label's
		// original font is left unchanged.
		FontData[] fontData = lblTempo.getFont().getFontData();
		for (FontData fd : fontData) {
		    fd.setStyle(SWT.BOLD);
		}
		// The same bold font is reused later for lblMensagemAjuda.
		Font boldFont = new Font(Display.getDefault(), fontData);
		lblTempo.setFont(boldFont);

		Label lblMensagem = new Label(area, SWT.WRAP);
		lblMensagem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(lblMensagem, true, true);
		lblMensagem.setText(mensagem);

		Label lblMensagemAjuda = new Label(area, SWT.WRAP);
		lblMensagemAjuda.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(lblMensagemAjuda, true, true);
		lblMensagemAjuda.setText(mensagemAjuda);
		lblMensagemAjuda.setFont(boldFont);

		return area;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Id 13 is matched by the same literal in buttonPressed, so both places must change
		// together; true makes this the default button.
		Button btnChangelog = createButton(parent, 13, "Pagar Agora", true);
		btnChangelog.setImage(ImageCache.getImage("boleto/barcode16.png"));
		final GridData gridDataButtonChangelog = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridDataButtonChangelog.widthHint = 140; 
		gridDataButtonChangelog.heightHint = 35;
		btnChangelog.setLayoutData(gridDataButtonChangelog);
		Button button = createButton(parent, IDialogConstants.CANCEL_ID, "Lembrar Mais Tarde", false);
		button.setImage(ImageEnum.ICONE_REMOVER.getImage());		final GridData gridDataButton = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridDataButton.widthHint = 140; 
		gridDataButton.heightHint = 35;
		button.setLayoutData(gridDataButton);
	}

	/**
	 * {@inheritDoc}
	 */		
	@Override
	protected void buttonPressed(int buttonId) {
		// Both checks run first, and the superclass handler still gets every id afterwards.
		if (buttonId == IDialogConstants.CANCEL_ID) {
			close();
		}
		if (buttonId == 13) {
			openViewHonorarioGtech();
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed 550x250 starting size.
		return new Point(550, 250);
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
		// WARNING and ERROR get their own images; any other value falls back to aboutFlag48.png.
		if (tipo == IStatus.WARNING) {
			return ResourceManager.getPluginImage("funcoes/warning48.png");
		}
		if (tipo == IStatus.ERROR) {
			return ResourceManager.getPluginImage("funcoes/error48.png");
		}
		return ResourceManager.getPluginImage("funcoes/aboutFlag48.png");
	}
	private void openViewHonorarioGtech() {
		try {
			// The dialog closes only after showView returns; a failure anywhere in this chain,
			// such as a null window or page, goes to the catch block and leaves the dialog open.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.HonorarioGtechView");
			this.close();
		} catch (Exception e) {
			// Shows the error to the user with its stack trace and also logs it.
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de honorários", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
			Logger.getLogger(getClass()).error("Não foi possível abrir a view de honorários", e);
		}
	}
}
