/*
 * Shows a fixed notice that the NFS-e for Salvador - BA cannot be cancelled from this program,
 * with one close button. JFace calls createDialogArea to stack two wrapping labels and
 * createButtonsForButtonBar to add the button. Title, empty message and icon come from the getter
 * overrides. Nothing changes after construction, so each instance renders identically.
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

public class NFSeSalvadorCancelamentoDialog extends VelvonorDialog {

	/**
	 * Instance toolkit on the default display; its only use is adapting the two labels.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	private String titulo = "Notificação do Sistema";
	
	/*
	 * 1 - informacao
	 * 2 - aviso
	 * 4 - erro
	 */
	private int tipo = 1;
	/**
	 * Construtor padrão
	 */
	public NFSeSalvadorCancelamentoDialog() {
		super(false);
		// SWT.BORDER is the whole style value here, with no other bits combined in.
		setShellStyle(SWT.BORDER);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// One column, so the labels stack top to bottom in creation order.
		area.setLayout(new GridLayout(1, false));
		
		Label lblMensagemPrincipal = new Label(area, SWT.WRAP);
		lblMensagemPrincipal.setLayoutData(
				new GridData(
						SWT.LEFT, 
						SWT.CENTER, 
						true, 
						false, 
						1, 
						1)
		);
		// Applies toolkit colors and enables its focus and keyboard tracking on this label.
		formToolkit.adapt(lblMensagemPrincipal, true, true);
		lblMensagemPrincipal.setText("A prefeitura não autoriza serviços externos realizarem o cancelamento da Nota Fiscal de Serviços Eletronica (NFS-e).");
		
		Label lblMensagemSecundaria = new Label(area, SWT.WRAP);
		lblMensagemSecundaria.setFont(SWTResourceManager.getFont("Ubuntu", 9, SWT.BOLD));
		lblMensagemSecundaria.setLayoutData(
				new GridData(
						SWT.LEFT, 
						SWT.CENTER, 
						true, 
						false, 
						1, 
						1)
		);
		formToolkit.adapt(lblMensagemSecundaria, true, true);
		lblMensagemSecundaria.setText("A Nota Fiscal de Serviços Eletronica (NFS-e) em Salvador - BA só poderá ser cancelada através de processo administrativo aberto no SAC ou solicitação de chamado para cancelamento realizado diretamente na prefeitura");
		
		return area;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Single default button: true means Enter triggers it too.
		Button button = createButton(parent, IDialogConstants.CANCEL_ID, "Fechar", true);
		button.setImage(ImageEnum.ICONE_REMOVER.getImage());
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (IDialogConstants.CANCEL_ID == buttonId) {
			close();
		}
		// Called for every id, so the inherited handling also runs after close() on cancel.
		super.buttonPressed(buttonId);
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed 500x225 size; the computed preferred size is not used, so the wrapped text must
		// fit.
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
		// tipo stays 1, so neither branch matches and aboutFlag48 is returned.
		if(tipo == 2) {
			return ResourceManager.getPluginImage("funcoes/warning48.png");
		}else if(tipo == 4) {
			return ResourceManager.getPluginImage("funcoes/error48.png");
		}
		
		return ResourceManager.getPluginImage("funcoes/aboutFlag48.png");
	}
	
}
