/*
 * Asks the user a yes/no question, with an optional Cancel button, in a system-modal window that
 * shows an SWT system icon beside the message. The pressed button's IDialogConstants id becomes
 * both the window's return code and the value of getId, and the dialog closes at once. The
 * constructor overloads set the window height, the Yes button width and the two button labels.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;

import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class SimNaoCancelarDialog extends Dialog {
	String msg;
	/**
	 * Holds the id of the last pressed button and stays 0 until one is pressed.
	 */
	int id;
	/**
	 * An SWT icon constant, passed to Display.getSystemImage when the area is built.
	 */
	int systemImage;	
	private boolean btnCancelar;

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Section section;
	private Composite container;
	
	private int heightSize = 210;
	private String labelSim = "Sim";
	private String labelNao = "Não";
	private int btnSimWidth = 90;
	/**
	 * Chooses which of Yes or No is the default button; Yes is the default unless this is set.
	 */
	private boolean focusOnNo = false;
	
	public SimNaoCancelarDialog(String msg, int systemImage, boolean btnCancelar) {
		super(ShellHelper.getActiveShell());
		this.setShellStyle(SWT.SYSTEM_MODAL | SWT.TITLE);
		this.msg = msg;
		this.systemImage = systemImage;
		this.btnCancelar = btnCancelar;
	}

	public SimNaoCancelarDialog(String msg, int systemImage, boolean btnCancelar, boolean focusOnNo) {
		super(ShellHelper.getActiveShell());
		this.setShellStyle(SWT.SYSTEM_MODAL | SWT.TITLE);
		this.msg = msg;
		this.systemImage = systemImage;
		this.btnCancelar = btnCancelar;
		this.focusOnNo = focusOnNo;
	}
	
	/**
	 * Lets callers raise the default 210-pixel height for longer messages; the width stays 480.
	 */
	public SimNaoCancelarDialog(String msg, int systemImage,
			boolean btnCancelar, int heightSize) {
		super(ShellHelper.getActiveShell());
		this.setShellStyle(SWT.SYSTEM_MODAL | SWT.TITLE);
		this.msg = msg;
		this.systemImage = systemImage;
		this.btnCancelar = btnCancelar;
		this.heightSize = heightSize;
	}

	public SimNaoCancelarDialog(String msg, int systemImage,
			boolean btnCancelar, int heightSize, int btnSimWidth,
			String labelSim, String labelNao) {
		super(ShellHelper.getActiveShell());
		this.setShellStyle(SWT.SYSTEM_MODAL | SWT.TITLE);
		this.msg = msg;
		this.systemImage = systemImage;
		this.btnCancelar = btnCancelar;
		this.heightSize = heightSize; 
		this.btnSimWidth = btnSimWidth;
		this.labelSim = labelSim;
		this.labelNao = labelNao;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		section = formToolkit.createSection(parent, Section.NO_TITLE);
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(section);
		section.setExpanded(true);
		
		container = formToolkit.createComposite(section, SWT.NONE);
		formToolkit.paintBordersFor(container);
		section.setClient(container);
		container.setLayout(new GridLayout(2, false));

		Label lblImagem = new Label(container, SWT.NONE);
		lblImagem.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		formToolkit.adapt(lblImagem, true, true);
		
		Image systemImage = Display.getCurrent().getSystemImage(getSystemImage());
		lblImagem.setImage(systemImage);

		// SWT.WRAP with horizontal fill lets a long message break across lines within the fixed
		// window width.
		Label lblMensagem = new Label(container, SWT.WRAP);
		lblMensagem.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		lblMensagem.setText(msg);
		formToolkit.adapt(lblMensagem, true, true);

		//separador
		Label lblSeparator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblSeparator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(lblSeparator, true, true);

		return container;

	}

	/**
	 * Creates Yes, then No, then Cancel when requested, and exactly one of Yes or No is the
	 * default button. The Yes width hint is set after creation because createButton gives each
	 * button its own GridData.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		Button btnSim = createButton(parent, IDialogConstants.YES_ID, labelSim, !focusOnNo);

		btnSim.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/check16.png"));
		
		Button btnNao = createButton(parent, IDialogConstants.NO_ID, labelNao, focusOnNo);
		btnNao.setImage(ImageEnum.ICONE_REMOVER.getImage());

		if (btnCancelar) {
			Button btnCancelar = createButton(parent, IDialogConstants.CANCEL_ID, "Cancelar", false);
			btnCancelar.setImage(ImageEnum.ICONE_CANCELAR.getImage());
		}
		
		((GridData) btnSim.getLayoutData()).widthHint = this.btnSimWidth;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		this.id = buttonId;

		setReturnCode(buttonId);

		this.close();
	}

	protected Point getInitialSize() {
		return new Point(480, this.heightSize);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("O sistema necessita da sua confirmação");
		super.configureShell(newShell);
	}

	public int getId() {
		return this.id;
	}

	public int getSystemImage() {
		return systemImage;
	}

	public void setSystemImage(int systemImage) {
		this.systemImage = systemImage;
	}

	/**
	 * Exposes the protected getButton so callers can change a button after creation. It returns
	 * null for an id that was never created, such as CANCEL_ID when the Cancel option is off.
	 */
	public Button getBtn(int id) {
		return super.getButton(id);
	}
}
