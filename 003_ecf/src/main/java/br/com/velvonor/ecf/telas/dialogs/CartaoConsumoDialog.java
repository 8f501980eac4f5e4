/*
 * Shows a consumption card for creating or editing, binding its internal number, barcode and note
 * to text fields with JFace data binding. Both constructors hand the card to the view model.
 * createDialogArea builds the fields, fills in the next internal number when the card has no id,
 * and only then binds the fields to that card. OK asks the view model to save and closes the
 * dialog only when the returned status is OK. Cancel calls EntityManagerHelper.revertChanges
 * before closing.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.CartaoConsumoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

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

public class CartaoConsumoDialog extends VelvonorDialog {

	protected DataBindingContext bindingContext;

	/**
	 * Holds the card being edited, and every binding observes the card its getCartaoConsumo
	 * returns. Both constructors set that card before createDialogArea can run.
	 */
	private CartaoConsumoViewModel viewModel = new CartaoConsumoViewModel();
	
	private Text txtNumeroInterno;
	private Text txtNumeroCodigoBarras;
	private Text txtObservacao;

	/**
	 * Inicia a tela com um novo objeto.
	 */
	public CartaoConsumoDialog() {
		// A new card has no id, so informarNumeroInterno will give it the next internal number.
		viewModel.setCartaoConsumo(new CartaoConsumo());
	}

	/**
	 * Inicia a tela com o objeto da variável como base.
	 */
	public CartaoConsumoDialog(CartaoConsumo cartaoConsumo) {
		// The card passed in is edited in place, not copied. If it already has an id,
		// informarNumeroInterno leaves its internal number alone.
		viewModel.setCartaoConsumo(cartaoConsumo);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));

		Label lblNmeroInterno = new Label(container, SWT.NONE);
		lblNmeroInterno.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNmeroInterno.setText("Número Interno");

		txtNumeroInterno = new Text(container, SWT.BORDER);
		txtNumeroInterno.setMessage("Número interno sequêncial");
		txtNumeroInterno.setToolTipText("Número interno sequêncial");
		txtNumeroInterno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblCodigoBarras = new Label(container, SWT.NONE);
		lblCodigoBarras.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCodigoBarras.setText("Código de Barras");

		txtNumeroCodigoBarras = new NumberTextField(container, SWT.BORDER);
		txtNumeroCodigoBarras.setMessage("Código de barras do cartão (se existente)");
		txtNumeroCodigoBarras.setToolTipText("Código de barras do cartão (se existente)");
		txtNumeroCodigoBarras.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblObservacao = new Label(container, SWT.NONE);
		lblObservacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblObservacao.setText("Observação");

		txtObservacao = new Text(container, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		GridData gdTxtObservacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		// A height of 60 pixels lets the multi-line note show a few lines, with the vertical
		// scroll bar for the rest.
		gdTxtObservacao.heightHint = 60;
		txtObservacao.setLayoutData(gdTxtObservacao);
		
		// This must run before initDataBinding. PojoProperties observables do not listen for
		// setter calls on a plain object, so the number shows only because the binding copies the
		// card's current value into the field when it is created.
		informarNumeroInterno();

		initDataBinding();

		return container;
	}

	@Override
	protected void okPressed() {
		// salvarRegistro returns a status, and any status other than OK returns early, so the
		// dialog stays open with the user's input.
		if(!viewModel.salvarRegistro().isOK()) return;
		
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// The bindings copy each keystroke into the card, so the edits are already in the object
		// when Cancel is pressed. revertChanges is called before the dialog closes.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}
	
	/**
	 * Informa o próximo número interno quando
	 * o cartão ainda não foi salvo.
	 */
	private void informarNumeroInterno(){
		// A card with an id is treated as already saved and keeps its stored internal number.
		if(viewModel.getCartaoConsumo().getId() != null) return;
		
		viewModel.getCartaoConsumo().setNumeroInterno(viewModel.proximoNumeroInterno());
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(380, 300);
	}

	@Override
	public String getTitleDialog() {
		return "Cartão de Consumo";
	}

	@Override
	public String getMessageDialog() {
		return "Consuta/Edição de Cartão de Consumo de Cliente";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage(
				"br.com.velvonor.ecf",
				"assets/cartaoConsumo/cartaoConsumo48.png");
	}
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		// Each field is bound both ways with default strategies. An SWT.Modify event pushes the
		// text into the named card property on every change, and the card's value is copied into
		// the field once, at bind time.
		IObservableValue<String> observeTextTxtNumeroInternoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroInterno);
		IObservableValue<Object> numeroInternoGetCartaoConsumoObserveValue = PojoProperties.value("numeroInterno").observe(viewModel.getCartaoConsumo());
		bindingContext.bindValue(observeTextTxtNumeroInternoObserveWidget, numeroInternoGetCartaoConsumoObserveValue, null, null);
		IObservableValue<String> observeTextTxtNumeroExternoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroCodigoBarras);
		IObservableValue<Object> numeroExternoGetCartaoConsumoObserveValue = PojoProperties.value("numeroExterno").observe(viewModel.getCartaoConsumo());
		bindingContext.bindValue(observeTextTxtNumeroExternoObserveWidget, numeroExternoGetCartaoConsumoObserveValue, null, null);
		IObservableValue<String> observeTextTxtObservacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservacao);
		IObservableValue<Object> observacaoGetCartaoConsumoObserveValue = PojoProperties.value("observacao").observe(viewModel.getCartaoConsumo());
		bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, observacaoGetCartaoConsumoObserveValue, null, null);
		return bindingContext;
	}
}
