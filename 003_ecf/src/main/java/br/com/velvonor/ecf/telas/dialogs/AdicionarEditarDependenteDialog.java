/*
 * Adds or edits one Dependente through fields for name, CPF and birth date, without data binding.
 * createDialogArea copies the object's current values into the widgets. okPressed copies them
 * back, strips the CPF, parses the date and checks the result; any failed check shows a message
 * and keeps the dialog open. The caller reads the object through getDependente after OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Dependente;
import br.com.velvonor.ecf.telas.widgets.BorderedTextField;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedCpfCnpjText;

import java.text.DateFormat;
import java.text.ParseException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AdicionarEditarDependenteDialog extends VelvonorDialog {
	private Logger log = Logger.getLogger(this.getClass());

	private Text txtNome;
	private Text txtCpf;

	/**
	 * Replaced by the edit constructor; only the Shell constructor keeps this new instance.
	 */
	private Dependente dependente = new Dependente();
	private Text txtDataNasc;

	public AdicionarEditarDependenteDialog(Shell parentShell) {
		// A blank name and CPF give createDialogArea non-null text to show, since SWT's
		// Text.setText rejects null.
		dependente.setNome("");
		dependente.setCpf("");
	}

	public AdicionarEditarDependenteDialog(Dependente dependente) {
		this.dependente = dependente;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Four columns: the name field spans three, matching the CPF row's label, CPF field, date
		// label and date field.
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblNome = new Label(container, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNome.setText("Nome");

		txtNome = new BorderedTextField(container, SWT.BORDER);
		txtNome.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		txtNome.setText(dependente.getNome());

		Label lblCpf = new Label(container, SWT.NONE);
		lblCpf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCpf.setText("CPF");

		txtCpf = new VelvonorFormattedCpfCnpjText(container, SWT.BORDER, VelvonorFormattedCpfCnpjText.FormatoCpfCnpjEnum.CPF, true).getControl();
		txtCpf.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtCpf.setText(dependente.getCpf());

		Label lblDataNascimento = new Label(container, SWT.NONE);
		lblDataNascimento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataNascimento.setText("Data Nascimento");

		DateChooserComboAdapter txtFormattedData = new DateChooserComboAdapter(container);
		txtDataNasc = txtFormattedData.getControl();
		GridData gdTxtDataNasc = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataNasc.widthHint = 62;
		txtDataNasc.setLayoutData(gdTxtDataNasc);
		// With no birth date, the field is left as the date widget created it.
		if (dependente.getDataNascimento() != null) {
			txtDataNasc.setText(DateFormat.getDateInstance().format(dependente.getDataNascimento()));
		}
		txtNome.forceFocus();

		return container;
	}

	@Override
	protected void okPressed() {
		try {
			// Preenchendo o dependente com os dados informados
			dependente.setNome(txtNome.getText());
			// Keeps only the digits of the mask, e.g. "111.222.333-44" becomes "11122233344".
			dependente.setCpf(txtCpf.getText().replace(".", "").replace("-", ""));
			// Cleared first so that emptying the field removes a date stored earlier.
			dependente.setDataNascimento(null);
			// Text made only of slashes and spaces, such as "  /  /    ", counts as empty and
			// leaves the date null.
			if (!txtDataNasc.getText().replace("/", "").trim().isEmpty()) {
				try {
					dependente.setDataNascimento(FormatterHelper.parseDate(txtDataNasc.getText()));
				} catch (ParseException e1) {
					log.error("Ocorreu um erro ao transformar a data de nascimento informada", e1);
					// A date that cannot be parsed stops here, so the CPF check and validar do not
					// run.
					setErrorMessage("Informe a data de nascimento");
					return;
				}
			}
			// Checks the stripped CPF. The object already holds the new values at this point, so a
			// rejected entry still leaves them in the Dependente.
			if (!CpfValidator.isCPF(dependente.getCpf())) {
				setErrorMessage("Informe um CPF válido.");
				return;
			}
			validar(dependente);

		} catch (ValidationException e) {
			setErrorMessage(e.getMessage());
			return;
		} catch (Exception ex) {
			// Other exceptions are only logged, and execution still reaches super.okPressed.
			log.error("Ocorreu um erro ao inserir o dependente", ex);
		}
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(380, 270);
	}

	public Dependente getDependente() {
		return dependente;
	}

	@Override
	public String getTitleDialog() {
		return "Dependente";
	}

	@Override
	public String getMessageDialog() {
		return "Adicionar ou editar o dependente";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
