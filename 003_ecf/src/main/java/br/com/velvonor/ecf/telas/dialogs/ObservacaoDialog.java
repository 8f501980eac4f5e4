/*
 * Asks the user for a free-text note, optionally read-only or with a warning, and hands the
 * entered text back through getObservacao once OK is pressed. Constructor flags decide the text
 * limit, whether the field is editable, the title, and whether an empty reason blocks closing.
 */
package br.com.velvonor.ecf.telas.dialogs;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ObservacaoDialog extends VelvonorDialog {

	private Text txtObservacao;
	private String observacao;
	private boolean obsIsEmpty = false;
	private String message;
	private boolean visualizar = false;
	private boolean isCancelamento = false;
	/**
	 * Maximum characters the text field accepts; only the last constructor changes it from 1000.
	 */
	private int txtLimit = 1000;

	public ObservacaoDialog(String observacao) {
		this.observacao = observacao;
	}

	public ObservacaoDialog(String observacao, boolean obsIsEmpty) {
		this.observacao = observacao;
		this.obsIsEmpty = obsIsEmpty;
	}

	public ObservacaoDialog(String observacao, String message) {
		this.observacao = observacao;
		this.message = message;
	}

	public ObservacaoDialog(String observacao, boolean visualizar, boolean obsIsEmpty) {
		this.observacao = observacao;
		this.visualizar = visualizar;
		this.obsIsEmpty = obsIsEmpty;
	}

	/**
	 * The only constructor that sets isCancelamento, which switches the title to Informe o motivo
	 * and makes okPressed require text; observacao stays null.
	 */
	public ObservacaoDialog(boolean isCancelamento) {
		this.isCancelamento = isCancelamento;
	}
	
	public ObservacaoDialog(String observacao, boolean visualizar, int txtLimit) {
		this.observacao = observacao;
		this.visualizar = visualizar;
		this.txtLimit = txtLimit;
	}
	

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));

		Label lblObservacao = new Label(container, SWT.NONE);
		lblObservacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblObservacao.setText("Observa\u00E7\u00E3o");

		txtObservacao = new Text(container, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		txtObservacao.setTextLimit(txtLimit);
		GridData gdtxtObservacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtObservacao.heightHint = 56;
		txtObservacao.setLayoutData(gdtxtObservacao);
		
		// In read-only mode OK still copies the unchanged text back.
		if(visualizar)
			txtObservacao.setEnabled(false);
		
		txtObservacao.forceFocus();

		if (observacao != null) {
			txtObservacao.setText(observacao);
		}

		// A non-blank constructor message appears as a warning in the header.
		if (!StringUtils.isBlank(message)) {
			setMessage(message, IMessageProvider.WARNING);
		}

		return container;
	}

	/**
	 * Returns the constructor's value until okPressed replaces it, so after Cancel it is still the
	 * original note or null.
	 */
	public String getObservacao() {
		return observacao;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 247);
	}

	@Override
	public String getTitleDialog() {

		if (isCancelamento)
			return "Informe o motivo";
		else
			return "Informe a observa\u00E7\u00E3o";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	@Override
	protected void okPressed() {

		// Only ObservacaoDialog(true) reaches this check, since that constructor leaves obsIsEmpty
		// false. The test is isEmpty, so spaces alone pass; an empty field keeps the dialog open
		// with an error.
		if (!obsIsEmpty && isCancelamento) {

			if (txtObservacao.getText().isEmpty()) {
				setErrorMessage("Informe o motivo");
				return;
			}
		}

		observacao = txtObservacao.getText();

		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}
}
