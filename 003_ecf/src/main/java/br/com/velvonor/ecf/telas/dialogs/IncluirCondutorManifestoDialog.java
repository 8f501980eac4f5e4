/*
 * Collects the CPF and name of a driver (condutor) for a manifest. The two text fields are bound
 * two-way to an inner CondutorManifesto object through JFace data binding, so that object always
 * holds what was typed. On OK the values are trimmed and checked against the bean-validation
 * constraints, and any failure keeps the dialog open with the message. Callers read the result
 * from getCondutor after the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;

import javax.validation.constraints.NotNull;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Representa uma janela para cadastro do condutor no manifesto
 */
public class IncluirCondutorManifestoDialog extends VelvonorDialog {

	private static Logger log = Logger.getLogger(IncluirCondutorManifestoDialog.class);
	private DataBindingContext bindingContext;
	/**
	 * One instance is created per dialog; it is the object the widgets are bound to and the one
	 * getCondutor returns.
	 */
	private CondutorManifesto condutor = new CondutorManifesto();
	private Text txtCPF;
	private Text txtNome;

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitleImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/motorista/motorista32.png"));

		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new GridLayout(2, false));

		Label lblCpf = new Label(container, SWT.NONE);
		lblCpf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCpf.setText("CPF");

		txtCPF = new Text(container, SWT.BORDER);
		GridData gd_txtCPF = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtCPF.widthHint = 173;
		txtCPF.setLayoutData(gd_txtCPF);

		Label lblNome = new Label(container, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNome.setText("Nome");

		txtNome = new Text(container, SWT.BORDER);
		txtNome.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Must run after both text fields exist, because the bindings observe txtCPF and txtNome
		// directly.
		initDataBindings();
		return container;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(380, 240);
	}

	@Override
	protected void okPressed() {
		try {
			// Trimming before validation makes input such as "   " become "", which then fails
			// @NotEmpty. Null values are skipped because calling trim on them would throw.
			if (condutor.getCpfCondutor() != null)
				condutor.setCpfCondutor(condutor.getCpfCondutor().trim());
			if (condutor.getNomeCondutor() != null)
				condutor.setNomeCondutor(condutor.getNomeCondutor().trim());
			// validar comes from VelvonorDialog. A failure keeps the dialog open and shows the
			// constraint message.
			validar(condutor);
		} catch (ValidationException ex) {
			setErrorMessage(ex.getMessage());
			// The validation failure is also logged at error level, and the method returns before
			// super.okPressed, so the dialog stays open.
			log.error(ex);
			return;
		}
		super.okPressed();
	}

	@Override
	public String getTitleDialog() {
		return "Incluir condutor no manifesto";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o Nome e CPF do condutor";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/motorista/motorista32.png");
	}

	/**
	 * Classe utilizada para os binds.
	 */
	public class CondutorManifesto {
		/**
		 * Each field carries both constraints with the same message, so an untouched (null) field
		 * and an emptied field produce the same message.
		 */
		@NotNull(message = "Informe o cpf do condutor")
		@NotEmpty(message = "Informe o cpf do condutor")
		private String cpfCondutor;
		@NotNull(message = "Informe o nome do condutor")
		@NotEmpty(message = "Informe o nome do condutor")
		private String nomeCondutor;

		public CondutorManifesto() {}

		public CondutorManifesto(String cpfCondutor, String nomeCondutor) {
			this.cpfCondutor = cpfCondutor;
			this.nomeCondutor = nomeCondutor;
		}

		public String getCpfCondutor() {
			return cpfCondutor;
		}

		public void setCpfCondutor(String cpfCondutor) {
			this.cpfCondutor = cpfCondutor;
		}

		public String getNomeCondutor() {
			return nomeCondutor;
		}

		public void setNomeCondutor(String nomeCondutor) {
			this.nomeCondutor = nomeCondutor;
		}
	};

	public CondutorManifesto getCondutor() {
		return condutor;
	}

	/**
	 * SWT.Modify pushes every keystroke into the model. Passing null strategies keeps the default
	 * updates in both directions. PojoProperties finds the getter and setter from the
	 * property-name strings, so renaming a field's accessors breaks the binding.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCPFObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCPF);
		IObservableValue<Object> cpfCondutorCondutorObserveValue = PojoProperties.value("cpfCondutor").observe(condutor);
		bindingContext.bindValue(observeTextTxtCPFObserveWidget, cpfCondutorCondutorObserveValue, null, null);
		IObservableValue<String> observeTextTxtNomeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue<Object> nomeCondutorCondutorObserveValue = PojoProperties.value("nomeCondutor").observe(condutor);
		bindingContext.bindValue(observeTextTxtNomeObserveWidget, nomeCondutorCondutorObserveValue, null, null);
		// Clears any error message set while the area was being built, so the dialog opens showing
		// only the normal prompt.
		setErrorMessage(null);
		return bindingContext;
	}
}
