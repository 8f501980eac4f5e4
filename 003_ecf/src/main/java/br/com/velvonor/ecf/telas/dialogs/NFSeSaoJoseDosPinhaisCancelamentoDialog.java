/*
 * Shows a fixed notice that the NFS-e for São José dos Pinhais - PR can only be cancelled through
 * the municipal process, with one close button. createDialogArea builds a read-only StyledText
 * with part of its text in bold, then a bold wrapping label with contact instructions.
 * createButtonsForButtonBar adds the single button, and the getter overrides supply title, no
 * message and icon. No field changes after construction.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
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

public class NFSeSaoJoseDosPinhaisCancelamentoDialog extends VelvonorDialog {

	/**
	 * Instance toolkit on the default display; here it only adapts the bottom label.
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
	public NFSeSaoJoseDosPinhaisCancelamentoDialog() {
		super(false);
		// SWT.BORDER is passed as the full style value, not OR-ed with other bits.
		setShellStyle(SWT.BORDER);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		
		// StyledText instead of Label so a sub-range of the text can be styled.
		StyledText widget = new StyledText(area, SWT.WRAP);
		// Read-only, so the user can't alter the notice.
		widget.setEditable(false);
		// FILL makes the text take the full row width, unlike the label below, which is
		// left-aligned.
		widget.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		widget.setText("Devido ao DECRETO Nº 1.852, DE 28 DE AGOSTO 2014. A Nota Fiscal de Serviços Eletrônica NFS-e em São José dos Pinhais -PR só poderá ser cancelada após o parecer favorável do fisco municipal em processo administrativo, cuja solicitação deverá vir acompanhada da anuência do tomador do serviço, seja pessoa física ou jurídica.");
		// Destaca em negrito a referencia ao decreto
		StyleRange styleRange = new StyleRange();
		// Offsets count against the exact string set above: start 10, length 38 covers characters
		// 10 to 47, so editing the text shifts which characters turn bold.
		styleRange.start = 10;
		styleRange.length = 38;
		styleRange.fontStyle = SWT.BOLD;
		widget.setStyleRange(styleRange);
		
		Label lblNewLabel = new Label(area, SWT.WRAP);
		// Font comes from SWTResourceManager, not a new Font, so nothing here disposes it.
		lblNewLabel.setFont(SWTResourceManager.getFont("Ubuntu", 9, SWT.BOLD));
		lblNewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblNewLabel, true, true);
		lblNewLabel.setText("Para realizar o cancelamento entre em contato com a prefeitura no telefone (41) 3381-6900 ou compareça ao setor do ISS no endereço Avenida Senador Souza Naves, 755.");
		
		return area;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only button; true makes it default, so Enter closes the dialog.
		Button button = createButton(parent, IDialogConstants.CANCEL_ID, "Fechar", true);
		button.setImage(ImageEnum.ICONE_REMOVER.getImage());
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (IDialogConstants.CANCEL_ID == buttonId) {
			close();
		}
		// Inherited handling runs for every id, after close() in the cancel case.
		super.buttonPressed(buttonId);
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed 545x245, larger than the other notices, to fit the longer text.
		return new Point(545, 245);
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
