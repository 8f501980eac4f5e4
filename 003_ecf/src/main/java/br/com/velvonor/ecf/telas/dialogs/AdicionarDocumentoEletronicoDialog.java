/*
 * Asks for the electronic fiscal document's access key in a single text field. okPressed accepts
 * it only when it is non-empty and exactly 44 characters long, then stores it in a new
 * DocumentoAnteriorEletronico. After the dialog closes, callers read that object through
 * getDocumentoAnteriorEletronico.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.dominio.modelo.cte.documentoAnterior.DocumentoAnteriorEletronico;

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

public class AdicionarDocumentoEletronicoDialog extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtChaveAcesso;
	
	/**
	 * Stays null until okPressed accepts a key, so after Cancel, or before a valid OK, the getter
	 * returns null.
	 */
	private DocumentoAnteriorEletronico documentoAnteriorEletronico;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		formToolkit.paintBordersFor(area);
		
		area.setLayout(new GridLayout(2, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblChaveDeAcesso = new Label(area, SWT.NONE);
		lblChaveDeAcesso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblChaveDeAcesso.setText("Chave de acesso");
		
		txtChaveAcesso = new Text(area, SWT.BORDER);
		txtChaveAcesso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		return area;
	}
	
	@Override
	protected void okPressed() {
		// The empty check comes before the length check so that blank input gets its own message.
		// Both failures return early, which keeps the dialog open with the error shown.
		if (txtChaveAcesso.getText().isEmpty()) {
			setErrorMessage("Informe a chave de acesso");
			return;
		}
		
		// Only the number of characters is checked, so any 44 characters pass, including letters
		// or spaces.
		if (txtChaveAcesso.getText().length() != 44) {
			setErrorMessage("A chave de acesso deve conter 44 caracteres");
			return;
		}
		
		// A new object is built on each accepted OK, never reused, and is filled only with the
		// key.
		documentoAnteriorEletronico = new DocumentoAnteriorEletronico();
		documentoAnteriorEletronico.setChaveAcesso(txtChaveAcesso.getText());
		// This runs only after both checks pass and the result object exists.
		super.okPressed();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(505, 205);
	}

	public DocumentoAnteriorEletronico getDocumentoAnteriorEletronico() {
		return documentoAnteriorEletronico;
	}
	
	@Override
	public String getTitleDialog() {
		return "Informe a chave de acesso";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o número da chave de acesso do documento fiscal eletrônico";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
