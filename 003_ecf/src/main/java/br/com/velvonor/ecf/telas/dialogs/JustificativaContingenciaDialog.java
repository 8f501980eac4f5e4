/*
 * Asks for the reason for entering offline contingency emission, prefilled with the constructor's
 * text. okPressed accepts the text only at 20 or more characters and leaves it in justificativa
 * for getJustificativa.
 */
package br.com.velvonor.ecf.telas.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class JustificativaContingenciaDialog extends VelvonorDialog {
	
	private String justificativa = "";	
	private Text txtJustificativa;
	
	public JustificativaContingenciaDialog(String justificativa){
		// Must not be null, since createDialogArea passes it to Text.setText, which rejects null.
		this.justificativa = justificativa;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		setTituloSection("Justificativa");
		txtJustificativa = new Text(area, SWT.BORDER | SWT.WRAP);
		txtJustificativa.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		txtJustificativa.forceFocus();
		
		txtJustificativa.setText(justificativa);
		
		return area;
	}
	
	@Override
	protected Point getInitialSize() {		
		return new Point(360, 250);
	}
	
	@Override
	protected void okPressed() {		
		// The field's text is kept even when rejected below.
		justificativa = txtJustificativa.getText();
		// Blank text fails the trim check, but the length check counts untrimmed text: 18 letters
		// plus two trailing spaces make 20 characters and pass.
		if(justificativa != null && !justificativa.trim().isEmpty() && justificativa.length() >= 20)
			super.okPressed();
		else
			setErrorMessage("A Justificativa deve conter no minimo 20 caracteres.");
	}
	
	/**
	 * After Cancel this is still the constructor's text, since only okPressed copies the field.
	 */
	public String getJustificativa() {
		return justificativa;
	}
	
	@Override
	public String getTitleDialog() {
		return "Emissão em contingência offline";
	}
	@Override
	public String getMessageDialog() {
		return "Informe o motivo para entrar no modo de emissão em Contingência Offline";
	}
	@Override
	public Image getImageDialog() {	
		return ResourceManager.getPluginImage("internet/offline32.png"); 
	}
}
