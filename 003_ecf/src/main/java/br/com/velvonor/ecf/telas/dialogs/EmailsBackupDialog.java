/*
 * Dialog that records the name, e-mail and phone of a backup e-mail recipient in an EmailsBackup
 * bean. The three text fields are bound to the bean's properties and update it on every
 * modification, so okPressed only has to run validar on the bean. A ValidationException shows its
 * message in the dialog header, while any other exception is logged and shown in an error box. The
 * dialog stays open in both cases. Because the binding captures the bean present when the dialog
 * area is built, setEmail must be called before that point for the fields to edit the given
 * object.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.dominio.modelo.preferencia.EmailsBackup;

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

public class EmailsBackupDialog extends VelvonorDialog {
	private Text txtNome;
	private Text txtEmail;
	private Text txtTelefone;
	private EmailsBackup email = new EmailsBackup();

	public EmailsBackupDialog() {
		// The true argument is handed to the VelvonorDialog constructor.
		super(true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		
		// The cast relies on the parent's area already using a GridLayout. Two columns pair each
		// label with its text field.
		GridLayout gridLayout = (GridLayout) area.getLayout();
		gridLayout.numColumns = 2;
		
		Label lblNome = new Label(area, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNome.setText("Nome");
		
		txtNome = new Text(area, SWT.BORDER);
		txtNome.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblEmail = new Label(area, SWT.NONE);
		lblEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEmail.setText("E-mail");
		
		txtEmail = new Text(area, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblTelefone = new Label(area, SWT.NONE);
		lblTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTelefone.setText("Telefone");
		
		txtTelefone = new Text(area, SWT.BORDER);
		GridData gdTxtTelefone = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		// Left alignment with a width hint keeps the phone field narrow instead of stretching it
		// like the other fields.
		gdTxtTelefone.widthHint = 135;
		txtTelefone.setLayoutData(gdTxtTelefone);
		
		initDataBindings();
		return area;
	}

	@Override
	protected void okPressed() {
		try {
			validar(email);
		} catch (ValidationException e) {
			setErrorMessage(e.getMessage());
			return;
		} catch (Exception e) {
			Logger.getLogger(getClass()).error("Erro ao enviar o email com os backups", e);
			MessageHelper.openError("Erro ao enviar o e-mail com o backup", e.getMessage());
			return;
		}
		super.okPressed();
	}

	public EmailsBackup getEmail() {
		return email;
	}

	public void setEmail(EmailsBackup email) {
		this.email = email;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(410, 270);
	}

	@Override
	public String getTitleDialog() {
		return "Cadastro de e-mail para enviar backup";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
	protected DataBindingContext initDataBindings() {
		// With null update strategies the defaults apply: each bean value present at binding time
		// is copied into its field, and later edits flow back into the bean. The property names
		// must match accessor methods on EmailsBackup, because PojoProperties looks them up by
		// name.
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtNomeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue<Object> nomeEmailObserveValue = PojoProperties.value("nome").observe(email);
		bindingContext.bindValue(observeTextTxtNomeObserveWidget, nomeEmailObserveValue, null, null);
		IObservableValue<String> observeTextTxtEmailObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmail);
		IObservableValue<Object> emailEmailObserveValue = PojoProperties.value("email").observe(email);
		bindingContext.bindValue(observeTextTxtEmailObserveWidget, emailEmailObserveValue, null, null);
		IObservableValue<String> observeTextTxtTelefoneObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		IObservableValue<Object> telefoneEmailObserveValue = PojoProperties.value("telefone").observe(email);
		bindingContext.bindValue(observeTextTxtTelefoneObserveWidget, telefoneEmailObserveValue, null, null);
		return bindingContext;
	}
}
