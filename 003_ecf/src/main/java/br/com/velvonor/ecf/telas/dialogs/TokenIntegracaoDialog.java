/*
 * Dialog that edits the token for one integration key. The constructor loads the stored
 * TokenIntegracao for the key, or creates a new one carrying that key, and hands it to the
 * service. The widgets are bound straight to that object, so typing changes it at once. okPressed
 * validates it, saves it through the service and closes; a validation failure keeps the dialog
 * open with the error shown.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.TokenIntegracaoService;
import br.com.velvonor.ecf.dominio.modelo.tokensIntegracao.TokenIntegracao;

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

public class TokenIntegracaoDialog extends VelvonorDialog {
	
	private Text txtToken;
	private TokenIntegracaoService serviceToken = new TokenIntegracaoService();
	private Text txtChave;

	/**
	 * An existing record for the key is reused so that saving updates it; only an unknown key
	 * yields a new entity.
	 */
	public TokenIntegracaoDialog(String chave) {
		TokenIntegracao token = serviceToken.findByChave(chave);
		if(token == null)	token = new TokenIntegracao(chave);
		serviceToken.setTokenIntegracao(token);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));
        
        Label lblChave = new Label(container, SWT.NONE);
        lblChave.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblChave.setText("Chave");
        
        txtChave = new Text(container, SWT.BORDER);
        // The key is fixed by the constructor argument, so its field is display-only.
        txtChave.setEditable(false);
        txtChave.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        Label lblToken = new Label(container, SWT.NONE);
        lblToken.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblToken.setText("Token");
        
        txtToken = new Text(container, SWT.BORDER);
        txtToken.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        // Bindings need both widgets to exist, so this runs after they are created and before
        // focus moves to the token field.
        initDataBindings();
        
        txtToken.forceFocus();
		return container;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 260);
	}

	@Override
	public String getTitleDialog() {
		return "Token de integração";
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
		try {
			// Validation runs before saveOrUpdate, so an invalid token is never saved; a
			// ValidationException skips both the save and the close.
			ValidatorHelper.validar(serviceToken.getTokenIntegracao());
			serviceToken.saveOrUpdate();
			super.okPressed();
		} catch (ValidationException ve) {
			setErrorMessage(ve.getMessage());
		}

	}
	
	/**
	 * Returns the object the bindings have edited, so after a cancel it may still hold the typed
	 * token even though it was not saved.
	 */
	public TokenIntegracao getTokenIntegracao() {
		return this.serviceToken.getTokenIntegracao();
	}
	
	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}
	
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// SWT.NONE observes no widget event, so this binding only carries the key from the model
		// into the read-only field.
		IObservableValue<String> observeTextTxtChaveObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtChave);
		IObservableValue<Object> chaveServiceTokengetTokenIntegracaoObserveValue = PojoProperties.value("chave").observe(serviceToken.getTokenIntegracao());
		bindingContext.bindValue(observeTextTxtChaveObserveWidget, chaveServiceTokengetTokenIntegracaoObserveValue, null, null);
		// Modify pushes every keystroke into the entity's token, which okPressed then validates.
		IObservableValue<String> observeTextTxtTokenObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtToken);
		IObservableValue<Object> tokenServiceTokengetTokenIntegracaoObserveValue = PojoProperties.value("token").observe(serviceToken.getTokenIntegracao());
		bindingContext.bindValue(observeTextTxtTokenObserveWidget, tokenServiceTokengetTokenIntegracaoObserveValue, null, null);
		return bindingContext;
	}
}
