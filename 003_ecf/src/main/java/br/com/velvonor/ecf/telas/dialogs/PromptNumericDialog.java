/*
 * Prompts for one non-negative decimal number in a TitleAreaDialog with OK and Cancel buttons. On
 * OK, buttonPressed parses the text. On bad input it shows an error in the title area and stays
 * open; otherwise it stores the value. getValorInserido then returns that value, or null if the
 * dialog was cancelled.
 */
package br.com.velvonor.ecf.telas.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ColumnLayout;

public class PromptNumericDialog extends TitleAreaDialog {
	
	private Label lblNewLabel;
	private Text txtValor;
	private Double valorInserido;
	
	public PromptNumericDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("Insira um valor");
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new ColumnLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		lblNewLabel = new Label(container, SWT.NONE);
		lblNewLabel.setText("Valor");
		
		txtValor = new Text(container, SWT.BORDER);
		
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is made the default button, so pressing Enter in the text field submits it.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 179);
	}
	
	/**
	 * Runs for OK and Cancel alike; the typed text is parsed only when OK is pressed.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId != IDialogConstants.OK_ID) {
			super.buttonPressed(buttonId);
			return;
		}
		try {
			String inserido = txtValor.getText();
			// parseDouble ignores surrounding whitespace and takes a dot as the decimal separator.
			// For example, "12.5" gives 12.5, while "12,5" or an empty field throws
			// NumberFormatException and lands in the catch.
			Double d = Double.parseDouble(inserido);
			// The text "NaN" parses without throwing, so it is rejected here instead.
			if(d.isNaN()) {
				setErrorMessage("Não é um numero");
				return;
			}
			// For example, "-3" parses to -3.0 and is rejected, while "0" is accepted.
			if(d < 0) {
				setErrorMessage("Valor inferior a zero!");
				return;
			}
			valorInserido = d;
		} catch (NumberFormatException e) {
			setErrorMessage("Erro de conversão: não é um numero");
			return;
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Insira um valor");		
		super.configureShell(newShell);
	}

	public Double getValorInserido() {
		return valorInserido;
	}
}
