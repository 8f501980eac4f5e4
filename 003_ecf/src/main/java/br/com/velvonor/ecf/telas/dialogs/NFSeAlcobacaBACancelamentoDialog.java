/*
 * Shows a fixed notice saying that an NFS-e from Alcobaca - BA cannot be cancelled by external
 * services and must be cancelled through an administrative process or a request at the city hall.
 * There is one "Fechar" button. Two wrapped labels, the second in bold, are adapted to a
 * FormToolkit. The title is a fixed text. The header image is chosen from tipo, which nothing in
 * this class changes from 1, so the about-flag image is the one returned.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;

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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class NFSeAlcobacaBACancelamentoDialog extends VelvonorDialog {

	/**
	 * Created against Display.getDefault() when the dialog object is constructed; it is used only
	 * to adapt the two labels.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private String titulo = "Notificação do Sistema";
	private int tipo = 1;

	public NFSeAlcobacaBACancelamentoDialog() {
		// The argument passed to the VelvonorDialog constructor is false.
		super(false);
		// Replaces the shell style with SWT.BORDER alone, so the style carries no SWT.TITLE or
		// SWT.CLOSE bit.
		setShellStyle(SWT.BORDER);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));

		Label lblMensagemPrincipal = new Label(area, SWT.WRAP);
		lblMensagemPrincipal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		// adapt gives the label the toolkit's colors and turns on focus and keyboard tracking
		// (true, true).
		formToolkit.adapt(lblMensagemPrincipal, true, true);
		lblMensagemPrincipal.setText("A prefeitura não autoriza serviços externos realizarem o cancelamento da Nota Fiscal de Serviços Eletronica (NFS-e).");

		Label lblMensagemSecundaria = new Label(area, SWT.WRAP);
		lblMensagemSecundaria.setFont(SWTResourceManager.getFont("Ubuntu", 9, SWT.BOLD));
		lblMensagemSecundaria.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblMensagemSecundaria, true, true);
		lblMensagemSecundaria.setText("A Nota Fiscal de Serviços Eletronica (NFS-e) em Alcobaca - BA só poderá ser cancelada através de processo administrativo aberto no SAC ou solicitação de chamado para cancelamento realizado diretamente na prefeitura");

		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button is CANCEL_ID and the default button, so both Enter and a click dismiss
		// the dialog.
		Button button = createButton(parent, IDialogConstants.CANCEL_ID, "Fechar", true);
		button.setImage(ImageEnum.ICONE_REMOVER.getImage());
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CANCEL_ID) {
			// close() runs first, and the inherited handling then still processes CANCEL_ID.
			close();
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 225);
	}

	@Override
	public String getTitleDialog() {
		return titulo;
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		// A tipo of 2 selects the warning image and 4 selects the error image; any other value,
		// including the initial 1, selects the about flag.
		if (tipo == 2) {	return ResourceManager.getPluginImage("funcoes/warning48.png"); }
		else if (tipo == 4) {	return ResourceManager.getPluginImage("funcoes/error48.png"); }
		else {	return ResourceManager.getPluginImage("funcoes/aboutFlag48.png"); }
	}
}
