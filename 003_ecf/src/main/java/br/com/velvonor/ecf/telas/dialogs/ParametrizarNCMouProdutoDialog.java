/*
 * Asks the user, after they declined the suggested NCM, whether to parametrize the product or the
 * NCM. The standard buttons are replaced by two with custom ids. Pressing either one records its
 * id and closes the dialog, and the caller then reads the choice through getEscolha.
 */
package br.com.velvonor.ecf.telas.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ParametrizarNCMouProdutoDialog extends VelvonorDialog {

	/**
	 * Holds the id of the pressed button; it keeps the int default of 0 if the dialog closes
	 * without either button.
	 */
	private int botao;
	public static final int BTN_PRODUTO = 1;
	public static final int BTN_NCM = 2;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		GridData gdText = new GridData(256, SWT.TOP, true, false, 1, 1);

		Label text = new Label(area, SWT.WRAP | SWT.LEFT);
		text.setLayoutData(gdText);
		text.setText("Você escolheu não utilizar o NCM sugerido pelo sistema, sendo assim será necessário realizar a parametrização necessária:");

		return area;
	}

	public int getEscolha() {
		return botao;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// These ids replace the usual OK and Cancel buttons, so only these two choices appear.
		createButton(parent, BTN_PRODUTO, "Parametrizar Produto", true);
		createButton(parent, BTN_NCM, "Parametrizar NCM", true);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(463, 239);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Every button id is stored and then closes the dialog through okPressed, so the dialog
		// returns OK whichever choice was made.
		this.botao = buttonId;
		okPressed();
	}

	@Override
	public String getTitleDialog() {
		return "Parametrização";
	}

	@Override
	public String getMessageDialog() {
		return "Parametrizar produto ou NCM";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

}
