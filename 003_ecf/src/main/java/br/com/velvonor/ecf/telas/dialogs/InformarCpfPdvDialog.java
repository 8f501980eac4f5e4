/*
 * Modal dialog that collects a customer's CPF or CNPJ for the receipt. createDialogArea builds a
 * numeric field and a clear link. okPressed reduces the entered text with
 * FormatterHelper.getNumbers, stores the result in cpf and picks a validator by its length,
 * closing only when that check passes. Callers read the value through getCpf after the dialog
 * returns.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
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
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.wb.swt.ResourceManager;

public class InformarCpfPdvDialog extends VelvonorDialog {

	/**
	 * Holds the digits from the last OK attempt, or null before any attempt or after the clear
	 * link is used.
	 */
	private String cpf = null;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private NumberTextField txtCpf;
	private ImageHyperlink linkLimparCpf;


	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(3, false));

		Label lblCpf = new Label(container, SWT.NONE);
		lblCpf.setText("CPF/CNPJ:");

		txtCpf = new NumberTextField(container, SWT.BORDER);
		GridData gd_text = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_text.widthHint = 155;
		txtCpf.setLayoutData(gd_text);
		// Fourteen characters fit a bare 14-digit CNPJ, or a CPF typed with punctuation such as
		// 000.000.000-00 (11 digits plus 3 separators).
		txtCpf.setTextLimit(14);

		linkLimparCpf = formToolkit.createImageHyperlink(container, SWT.NONE);
		linkLimparCpf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		linkLimparCpf.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/clear16.png"));
		linkLimparCpf.addHyperlinkListener(new IHyperlinkListener() {
            /**
            * {@inheritDoc}
            */
            @Override
            public void linkActivated(final HyperlinkEvent e) {
            	// Clearing both the widget and the stored value keeps getCpf from returning a
            	// number the user removed, and focus goes back to the field for retyping.
            	txtCpf.setText("");
            	cpf = null;
            	txtCpf.forceFocus();
            }

            /**
            * {@inheritDoc}
            */
            @Override
            public void linkEntered(final HyperlinkEvent e) {

            }

            /**
            * {@inheritDoc}
            */
            @Override
            public void linkExited(final HyperlinkEvent e) {

            }
        });
		formToolkit.paintBordersFor(linkLimparCpf);
		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(290, 230);
	}

	@Override
	protected void okPressed() {
	    // An empty field shows an error and leaves the dialog open instead of closing with no
	    // value.
	    if(!txtCpf.getText().isEmpty()) {
		    setCpf(FormatterHelper.getNumbers(txtCpf.getText()));
			// The digit count picks the rule: 11 goes to the CPF check, 14 to the CNPJ check, and
			// any other count, such as 12, is rejected outright. Each failure sets an error,
			// refocuses the field and returns before super.okPressed, so the dialog stays open.
			if(cpf.length() == 11) {
				boolean isCpfValido = CpfValidator.isCPF(cpf);
				if(!isCpfValido) {
					setErrorMessage("O CPF informado é inválido");
					txtCpf.forceFocus();
					return;
				}
			} else if(cpf.length() == 14) {
				CnpjValidator cnpjValidator = new CnpjValidator();
				boolean isCnpjValido = cnpjValidator.isValid(cpf, null);
				if(!isCnpjValido) {
					setErrorMessage("O CNPJ informado é inválido");
					txtCpf.forceFocus();
					return;
				}
			} else {
				setErrorMessage("O número informado não corresponde a um CPF/CNPJ");
				txtCpf.forceFocus();
				return;
			}
			// Reached only after the matching validator accepted the digits.
			super.okPressed();
	    }else {
	        setErrorMessage("Informe o CPF/CNPJ");
	    }
	}

	@Override
	public String getTitleDialog() {
		return "Informar o CPF na nota?";
	}

	@Override
	public String getMessageDialog() {
		return "Informe somente os número do CPF";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}
}
