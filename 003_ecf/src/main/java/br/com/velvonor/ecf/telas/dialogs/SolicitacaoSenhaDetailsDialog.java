/*
 * Modal, resizable password prompt that also shows a read-only block of error details in a
 * "Detalhes" section, with the message passed in as its title. createDialogArea builds the
 * password field and details text, and okPressed guards closing. The typed password is hashed with
 * MD5Helper.hash and must match the cancel-item password stored in the logged company's
 * preferences. On any failure an error message is set and the dialog stays open.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.MD5Helper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;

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
import org.eclipse.ui.forms.widgets.Section;

public class SolicitacaoSenhaDetailsDialog extends VelvonorDialog {

	/**
	 * One toolkit on the default display adapts each widget, so they all share the form look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private String erros;
	private String msg;
	private Text txtSenha;

	public SolicitacaoSenhaDetailsDialog(String msg, String erros) {

		// The style is set in the constructor, before the shell exists, so it takes effect when
		// the dialog opens.
		this.setShellStyle(SWT.APPLICATION_MODAL | SWT.RESIZE);

		this.msg = msg;
		this.erros = erros;

	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		// Two columns: label left, password field right; the section below spans both (horizontal
		// span 2).
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		formToolkit.adapt(container);

		// senha
		Label lblSenha = new Label(container, SWT.NONE);
		lblSenha.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSenha, true, true);
		lblSenha.setText("Senha");

		txtSenha = new Text(container, SWT.BORDER | SWT.PASSWORD);
		txtSenha.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtSenha, true, true);

		Section sctnDetalhes = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnDetalhes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(sctnDetalhes);
		sctnDetalhes.setText("Detalhes");

		Composite composite = formToolkit.createComposite(sctnDetalhes, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnDetalhes.setClient(composite);
		composite.setLayout(new GridLayout(1, false));

		Text txtErros = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		txtErros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		txtErros.setEditable(false);
		// SWT's Text.setText rejects null, so the erros argument must be non-null.
		txtErros.setText(this.erros);

		formToolkit.adapt(txtErros, true, true);

		// Added to parent rather than area, so the separator sits below the whole dialog area
		// instead of inside the form.
		Label lblSeparator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblSeparator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(lblSeparator, true, true);

		return area;

	}

	@Override
	protected void okPressed() {

		// An empty entry is rejected before any hashing; returning without calling super keeps the
		// dialog open.
		if (txtSenha.getText().equals("")) {
			setErrorMessage("Preencha a senha");
			txtSenha.forceFocus();
			return;
		} else {

			// senha de permissao
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().getSenhaCancelarItem() == null) {

				// With no stored password nothing can match, so this case gets its own message
				// instead of a failed comparison.
				setErrorMessage("Não existe senha de confirmação cadastrada nas preferências. Verifique!");
				return;

			} else {

				// The preference holds a hash, so the entry is hashed before comparing; on
				// mismatch the text is selected so typing replaces it.
				if (!PreferenciaHelper.getPreferenciaEmpresaLogada().getSenhaCancelarItem().equals(MD5Helper.hash(txtSenha.getText()))) {

					setErrorMessage("Senha esta incorreta. Verifique");
					txtSenha.forceFocus();
					txtSenha.selectAll();
					return;

				}

			}

		}

		// Reached only when the entry matches the stored hash.
		super.okPressed();
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed 520x350 start size, big enough for the details text below the field.
		return new Point(520, 350);
	}

	@Override
	public String getTitleDialog() {
		return msg;
	}

	@Override
	public String getMessageDialog() {
		return "Informe a senha para continuar ou cancele a operação para ajustar.";
	}

}
