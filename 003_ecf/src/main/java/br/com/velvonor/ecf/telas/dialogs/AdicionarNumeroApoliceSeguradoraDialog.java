/*
 * Small dialog that asks for an insurer policy number in a single text field. okPressed copies the
 * text into numero and refuses to go on while it is empty, and the caller reads the result through
 * getNumero.
 */
package br.com.velvonor.ecf.telas.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AdicionarNumeroApoliceSeguradoraDialog extends VelvonorDialog {

	private Text txtNumero;
	private String numero;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblNumero = new Label(container, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumero.setText("Apólice");

		txtNumero = new Text(container, SWT.BORDER);
		txtNumero.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(300, 220);
	}

	@Override
	protected void okPressed() {
		// numero is set before the check, so after a rejected attempt getNumero still returns that
		// empty text.
		numero = txtNumero.getText();

		if (getNumero() == null || getNumero().isEmpty()) {
			setErrorMessage("Informe a apólice");
			return;
		}
		super.okPressed();
	}

	/**
	 * Null until OK has been pressed at least once.
	 */
	public String getNumero() {
		return numero;
	}

	@Override
	public String getTitleDialog() {
		return "Número da apólice";
	}

	@Override
	public String getMessageDialog() {
		return "Insira o número da apólice da seguradora";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
