/*
 * Shows a fixed notice that an NFS-e from Vila Velha - ES cannot be cancelled by this application,
 * only through the city hall. Two wrapping labels sit in a one-column grid, and a lone Fechar
 * button closes the dialog. The getter overrides supply the VelvonorDialog superclass with title
 * and header image.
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

public class NFSeVilaVelhaCancelamentoDialog extends VelvonorDialog {
	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	private String 			 titulo 			 = "Notificação do Sistema";
	/**
	 * Read by getImageDialog: 2 means warning icon, 4 error icon, and everything else the about
	 * flag. It keeps its initial 1, as nothing in the class reassigns it.
	 */
	private int 	 		 tipo   		     = 1;

	/**
	 * Create the dialog.
	 */
	public NFSeVilaVelhaCancelamentoDialog() {
		super(false);
		// Overrides the inherited shell style with only a border, so no title or close trim is
		// requested.
		setShellStyle(SWT.BORDER);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		
		Label lblMensagemPrincipal = new Label(area, SWT.WRAP);
		lblMensagemPrincipal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		// Sets the toolkit's form colours on the label. One toolkit is created per dialog on the
		// default display.
		formToolkit.adapt(lblMensagemPrincipal, true, true);
		lblMensagemPrincipal.setText("A prefeitura não autoriza serviços externos realizarem o cancelamento da Nota Fiscal de Serviços Eletronica (NFS-e).");
		
		Label lblMensagemSecundaria = new Label(area, SWT.WRAP);
		lblMensagemSecundaria.setFont(SWTResourceManager.getFont("Ubuntu", 9, SWT.BOLD));
		lblMensagemSecundaria.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblMensagemSecundaria, true, true);
		lblMensagemSecundaria.setText("A Nota Fiscal de Serviços Eletronica (NFS-e) em Vila Velha - ES só poderá ser cancelada através de processo administrativo aberto no SAC ou solicitação de chamado para cancelamento realizado diretamente na prefeitura");


		return area;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {	   
		// Id 1 matches IDialogConstants.CANCEL_ID in JFace, so pressing Fechar triggers the close
		// branch in buttonPressed.
		Button button = createButton(parent, 1, "Fechar", true);
		button.setImage(ImageEnum.ICONE_REMOVER.getImage());
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CANCEL_ID){
			close();
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Return the initial size of the dialog.
	 */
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
		if (tipo == 2) {
			return ResourceManager.getPluginImage("funcoes/warning48.png");
		} else if (tipo == 4) {
			return ResourceManager.getPluginImage("funcoes/error48.png");
		}
		// With tipo still 1, neither condition above holds, and the about flag image is used.
		return ResourceManager.getPluginImage("funcoes/aboutFlag48.png");
	}
}
