/*
 * Asks for the position of the label to print through a single numeric text field. The entry is
 * turned into a Long only when OK is pressed. Callers read it with getPosicaoEtiqueta after the
 * dialog closes, and setPosicaoEtiqueta can seed a default beforehand.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class PosicaoEtiquetaOrdemServicoDialog extends VelvonorDialog {

	/**
	 * Starts at 0 and is kept when the field is left blank. A caller therefore gets 0, or the
	 * value it set, unless the user types a number.
	 */
	private Long 		 posicaoEtiqueta = 0L;
	private Text 		 txtPosicaoEtiqueta;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Construtor da classe
	 * 
	 */
	public PosicaoEtiquetaOrdemServicoDialog() {
		
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		
		Label lblMensagem = new Label(area, SWT.NONE);
		lblMensagem.setAlignment(SWT.CENTER);
		GridData gd_lblMensagem = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		// The fixed height reserves room for the message line above the input.
		gd_lblMensagem.heightHint = 28;
		lblMensagem.setLayoutData(gd_lblMensagem);
		lblMensagem.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.NORMAL));
		lblMensagem.setText("Informe a posição da etiqueta");
		
		txtPosicaoEtiqueta = new NumberTextField(area,SWT.BORDER);
		txtPosicaoEtiqueta.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false, 1, 1));
		formToolkit.adapt(txtPosicaoEtiqueta, true, true);

		return area;		
	}
	
	@Override
	protected void okPressed() {
		// A blank field leaves posicaoEtiqueta untouched, while typing 3 stores 3L. The dialog
		// closes in both cases.
		if(!txtPosicaoEtiqueta.getText().trim().isEmpty())
			posicaoEtiqueta = Long.parseLong(txtPosicaoEtiqueta.getText());
		super.okPressed();
	}

	public Long getPosicaoEtiqueta() {
		return posicaoEtiqueta;
	}

	public void setPosicaoEtiqueta(Long posicaoEtiqueta) {
		this.posicaoEtiqueta = posicaoEtiqueta;
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(285, 253);
	}	

	@Override
	public String getTitleDialog() {
		return "Impressão de etiqueta";
	}

	@Override
	public String getMessageDialog() {
		return "Informar a posição da etiqueta a ser impressa.";
	}

	@Override
	public Image getImageDialog() {
		// Loads the icon from the plugin bundle named by the first argument.
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/etiqueta/etiqueta48.png");
	}	

}
