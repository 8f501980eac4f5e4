/*
 * Dialog that asks for a document number in a NumberTextField. okPressed stores the text in numero
 * and rejects it when empty. It then requires the text to parse as a Long before handing over to
 * the parent's OK handling, and the caller reads the number back as a String through getNumero.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AdicionarNumeroAuxiliarVendaDialog extends VelvonorDialog {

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
		lblNumero.setText("Número");

		txtNumero = new NumberTextField(container, SWT.BORDER);
		txtNumero.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(300, 220);
	}

	@Override
	protected void okPressed() {
		numero = txtNumero.getText();

		if (getNumero() == null || getNumero().isEmpty()) {
			setErrorMessage("Informe o número do documento");
			return;
		}

		// Parsing only validates: the Long is discarded and numero keeps the typed text, so 00123
		// passes with its leading zeros kept, while 12a or anything above 9223372036854775807 is
		// rejected.
		try {
			Long.valueOf(numero);
		} catch (NumberFormatException e) {
			setErrorMessage("Número informado incorreto!");
			return;
		}

		super.okPressed();
	}

	/**
	 * Null before the first OK; after a rejected attempt it still holds the rejected text.
	 */
	public String getNumero() {
		return numero;
	}

	@Override
	public String getTitleDialog() {
		return "Número do documento fiscal";
	}

	@Override
	public String getMessageDialog() {
		return "Insira o número da Nota Fiscal série D";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
