/*
 * Shows a dialog where the user enters a 44-digit access key and a PIN SUFRAMA for a note linked
 * to a CT-e. The text fields are bound to a NotaFiscalCte, and on OK the note is checked and added
 * to the view model's CT-e. createDialogArea builds the widgets and must run before
 * initDataBindings, because the bindings observe those widgets. okPressed reads only the bound
 * model, so the typed text reaches validation through the bindings.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.cte.ConhecimentoTransporteViewModel;
import br.com.velvonor.ecf.dominio.modelo.cte.NotaFiscalCte;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NotaFiscalCteDialog extends VelvonorDialog {
	/**
	 * Kept as a field so the bindings created in initDataBindings live as long as the dialog.
	 */
	DataBindingContext bindingContext;
	
	/**
	 * The model the fields write into. The first constructor starts with an empty note; the second
	 * edits the note it is given.
	 */
	private NotaFiscalCte notaFiscalCte;
	private ConhecimentoTransporteViewModel  viewModel = new ConhecimentoTransporteViewModel();
	private Text txtChaveAcesso;
	private Text txtPinSuframa;
	private Text txtQtdChaveAcesso;

	public NotaFiscalCteDialog(ConhecimentoTransporteViewModel serviceCte) {
		notaFiscalCte = new NotaFiscalCte();
		viewModel = serviceCte;
	}
	
	public NotaFiscalCteDialog(NotaFiscalCte notaFiscalCte, ConhecimentoTransporteViewModel serviceCte) {
		this.notaFiscalCte = notaFiscalCte;
		viewModel = serviceCte;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(3, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblChaveDeAcesso = new Label(container, SWT.NONE);
		lblChaveDeAcesso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblChaveDeAcesso.setText("Chave de acesso");
		
		this.txtChaveAcesso = new NumberTextField(container, SWT.BORDER);
		txtChaveAcesso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Shows the current key length in the side box after each key release. For example, a
		// 10-digit key shows 10.
		txtChaveAcesso.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				Integer charCount = txtChaveAcesso.getCharCount();
				txtQtdChaveAcesso.setText(charCount.toString());
				super.keyReleased(e);
			}
		});
		
		// Setting doit to false stops Return from moving on or triggering the dialog's default
		// button. Return only shows a warning when the key does not have exactly 44 characters.
		txtChaveAcesso.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) { 
				e.doit = false;
				if (txtChaveAcesso.getCharCount() != 44) {
					NotifierHelper.notifyWarn("Atenção", "Chave de acesso inválida");
				}
			}
		});
		
		// Caps typed input at the 44 characters a valid key needs, so the count box never goes
		// above 44 while typing.
		txtChaveAcesso.setTextLimit(44);

		
		this.txtQtdChaveAcesso = new Text(container, SWT.BORDER);
		// Disabled because it is only a read-out of the key length.
		txtQtdChaveAcesso.setEnabled(false);
		GridData gdTxtQtdChaveAcesso = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtQtdChaveAcesso.widthHint = 31;
		txtQtdChaveAcesso.setLayoutData(gdTxtQtdChaveAcesso);
		
		Label lblPinSuframa = new Label(container, SWT.NONE);
		lblPinSuframa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPinSuframa.setText("PIN SUFRAMA");
		
		this.txtPinSuframa = new Text(container, SWT.BORDER);
		txtPinSuframa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// An empty label fills the third grid column, so the PIN row lines up with the key row
		// above it.
		@SuppressWarnings("unused")
		Label label = new Label(container, SWT.NONE);


		
		initDataBindings();
		

		return area;
	}
		
	@Override
	protected void okPressed() {
		// Checks run in order: missing key, wrong length, then a duplicate. Each one shows its
		// message and keeps the dialog open by returning before super.okPressed.
		if (StringUtils.isEmpty(notaFiscalCte.getChaveAcesso())) {
			this.setErrorMessage("Informe a chave de acesso");
			return;
		}
		
		if (notaFiscalCte.getChaveAcesso().length() != 44) {
			this.setErrorMessage("A chave de acesso deve ter 44 números");
			return;
		}
		
		// An equal access key counts as a duplicate even if it belongs to a different note object.
		for (NotaFiscalCte nota : viewModel.getNotasFiscais()) {
			if (nota.getChaveAcesso().equals(notaFiscalCte.getChaveAcesso())) {
				this.setErrorMessage("Essa chave de acesso já foi adicionada!");
				return;
			}
		}
		
		getNotaFiscalCte();
		// A null or empty list is replaced with a new ArrayList before adding, so the add below
		// always has a list to work with.
		if (viewModel.getCte().getNotasFiscais() == null || viewModel.getCte().getNotasFiscais().isEmpty())
			viewModel.getCte().setNotasFiscais(new ArrayList<>());
		
		// The contains check stops the same note object from being added twice when an existing
		// note is edited again.
		if (!viewModel.getCte().getNotasFiscais().contains(notaFiscalCte))
			viewModel.getCte().getNotasFiscais().add(notaFiscalCte);
			
		super.okPressed();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(450, 240);
	}
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		// SWT.Modify pushes each keystroke into the model, and the null strategies use the default
		// update policies in both directions.
		IObservableValue<String> observeTextTxtChaveAcessoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtChaveAcesso);
		IObservableValue<Object> chaveAcessoNotaFiscalCteObserveValue = PojoProperties.value("chaveAcesso").observe(notaFiscalCte);
		bindingContext.bindValue(observeTextTxtChaveAcessoObserveWidget, chaveAcessoNotaFiscalCteObserveValue, null, null);
		IObservableValue<String> observeTextTxtPinSuframaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPinSuframa);
		IObservableValue<Object> pinSuframaNotaFiscalCteObserveValue = PojoProperties.value("pinSuframa").observe(notaFiscalCte);
		bindingContext.bindValue(observeTextTxtPinSuframaObserveWidget, pinSuframaNotaFiscalCteObserveValue, null, null);
		return bindingContext;
	}
	public NotaFiscalCte getNotaFiscalCte() {
		return notaFiscalCte;
	}
	public void setNotaFiscalCte(NotaFiscalCte notaFiscalCte) {
		this.notaFiscalCte = notaFiscalCte;
	}
	@Override
	public String getTitleDialog() {
		return "Adicionar nota fiscal do CT-e";
	}

	@Override
	public String getMessageDialog() {
		return "Cadastro de nota fiscal eletrônica vinculada ao CT-e";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

}
