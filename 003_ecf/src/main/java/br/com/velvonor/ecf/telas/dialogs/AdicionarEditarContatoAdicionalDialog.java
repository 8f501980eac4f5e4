/*
 * Edits one ContatoAdicional through a form with name, e-mail and phone fields. The object is
 * either a new empty one or one passed in. createDialogArea builds the widgets and then calls
 * initDataBinding, which ties each field to the matching property of the object, so every
 * keystroke is written straight into it. okPressed checks the object; on a ValidationException it
 * keeps the dialog open and shows the message. The caller reads the result through
 * getContatoAdicional, and because the binding writes as the user types, an object passed to the
 * constructor is changed in place before OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContatoAdicional;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedFoneText;

import org.apache.commons.lang3.StringUtils;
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

/**
 * Usado para adicionar ou editar um ContatoAdicional.
 * 
 */
public class AdicionarEditarContatoAdicionalDialog extends VelvonorDialog {
	/**
	 * Created fresh by each initDataBinding call and holds the three field-to-property bindings.
	 */
	private DataBindingContext bindingContext;
	private Logger log = Logger.getLogger(this.getClass());

	private ContatoAdicional contatoAdicional;
	private Text txtNome;
	private Text txtEmail;
	private Text txtTelefone;

	/**
	 * Starts from a new empty contact, so the bindings and the blank check in okPressed see its
	 * properties unset until the user types.
	 */
	public AdicionarEditarContatoAdicionalDialog() {
		contatoAdicional = new ContatoAdicional();
	}

	/**
	 * Edits the given contact in place; when the bindings are made, its current values are copied
	 * into the fields.
	 */
	public AdicionarEditarContatoAdicionalDialog(ContatoAdicional contatoAdicional) {
		this.contatoAdicional = contatoAdicional;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblNome = new Label(container, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNome.setText("Nome");

		txtNome = new Text(container, SWT.BORDER);
		txtNome.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblEmail = new Label(container, SWT.NONE);
		lblEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEmail.setText("E-mail");

		txtEmail = new Text(container, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblTelefone = new Label(container, SWT.NONE);
		lblTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTelefone.setText("Telefone");

		// The phone Text comes from the formatting wrapper's getControl, so layout and binding act
		// on that inner widget.
		txtTelefone = new VelvonorFormattedFoneText(container, SWT.BORDER).getControl();
		txtTelefone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtNome.forceFocus();

		// Must run after all three Text fields exist, since it observes them; called earlier it
		// would observe null widgets.
		initDataBinding();
		return area;
	}

	@Override
	protected void okPressed() {
		try {
			// Validando Campos
			ValidatorHelper.validar(contatoAdicional);
			// StringUtils.isBlank treats null, empty and whitespace-only alike, so an e-mail of ""
			// together with a phone of "   " fails this rule, while either one filled in passes.
			if (StringUtils.isBlank(contatoAdicional.getEmail()) && StringUtils.isBlank(contatoAdicional.getTelefone())) {
				throw new ValidationException("Insira o E-mail ou Telefone", null);
			}
		} catch (ValidationException e) {
			// Shows the message in the dialog's message area and returns before super.okPressed,
			// leaving the dialog open for correction.
			setErrorMessage(e.getMessage());
			return;
		} catch (Exception ex) {
			// Any other failure is logged and reported through NotifierHelper, and execution then
			// goes on to super.okPressed below.
			log.error("Ocorreu um erro ao salvar o contato adicional", ex);
			NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível adicionar o contato", ex);

		}
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 300);
	}

	public ContatoAdicional getContatoAdicional() {
		return contatoAdicional;
	}

	@Override
	public String getTitleDialog() {
		return "Contato Adicional";
	}

	@Override
	public String getMessageDialog() {
		return "Adicionar ou editar o contato adicional";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * Each pair uses SWT.Modify, so the model is updated on every text change rather than on focus
	 * loss. With no strategies given, the model's current value is also copied into the widget
	 * once when the binding is made.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtNomeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue<Object> nomeContatoAdicionalObserveValue = PojoProperties.value("nome").observe(contatoAdicional);
		bindingContext.bindValue(observeTextTxtNomeObserveWidget, nomeContatoAdicionalObserveValue, null, null);

		IObservableValue<String> observeTextTxtEmailObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmail);
		IObservableValue<Object> emailContatoAdicionalObserveValue = PojoProperties.value("email").observe(contatoAdicional);
		bindingContext.bindValue(observeTextTxtEmailObserveWidget, emailContatoAdicionalObserveValue, null, null);

		IObservableValue<String> observeTextTxtTelefoneObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		IObservableValue<Object> telefoneContatoAdicionalObserveValue = PojoProperties.value("telefone").observe(contatoAdicional);
		// Only the phone binding has strategies: the first DataBindHelper strategy applies from
		// widget to model, the second from model to widget.
		bindingContext.bindValue(observeTextTxtTelefoneObserveWidget, telefoneContatoAdicionalObserveValue, DataBindHelper.foneToStringConvert(),
				DataBindHelper.stringToFoneConvert());

		return bindingContext;
	}

}
