/*
 * Edits one addition of a declaration: its number, sequence number, manufacturer code and discount
 * value. Each text field is bound directly to the Adicao passed to the constructor, so edits
 * change that object as they happen. okPressed requires only the number and the sequence before
 * closing, and getAdicao returns the edited object.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di.Adicao;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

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

public class AdicaoDialog extends VelvonorDialog {

	/**
	 * Holds the bindings created at the end of createDialogArea.
	 */
	protected DataBindingContext binding;
	private Text txtNumero;
	private Text txtNumeroSequencia;
	private Text txtCodFabricante;
	private Text txtValorDesconto;

	/**
	 * Edited in place by the bindings; this is the object getAdicao returns.
	 */
	private Adicao adicao;

	public AdicaoDialog(Adicao adicao) {
		this.adicao = adicao;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Two columns: a right-aligned label, then a field that fills the remaining width.
		container.setLayout(new GridLayout(2, false));

		Label lblNumeroDaAdio = new Label(container, SWT.NONE);
		lblNumeroDaAdio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumeroDaAdio.setText("Numero da adição");

		txtNumero = new Text(container, SWT.BORDER);
		// Typing is limited to three characters, the same limit as the sequence field.
		txtNumero.setTextLimit(3);
		txtNumero.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblNumeroDaSequencia = new Label(container, SWT.NONE);
		lblNumeroDaSequencia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumeroDaSequencia.setText("Numero de sequencia");

		txtNumeroSequencia = new Text(container, SWT.BORDER);
		txtNumeroSequencia.setTextLimit(3);
		txtNumeroSequencia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblCdigoDoFabricante = new Label(container, SWT.NONE);
		lblCdigoDoFabricante.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCdigoDoFabricante.setText("Código do fabricante");

		txtCodFabricante = new Text(container, SWT.BORDER);
		// The manufacturer code accepts up to 60 characters.
		txtCodFabricante.setTextLimit(60);
		txtCodFabricante.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblValorDesconto = new Label(container, SWT.NONE);
		lblValorDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorDesconto.setText("Valor do desconto");

		txtValorDesconto = new MoneyTextField(container, SWT.BORDER);
		GridData gdTxtValorDesconto = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		// LEFT alignment with a width hint of 111 keeps the money field at a fixed width instead
		// of stretching across the column.
		gdTxtValorDesconto.widthHint = 111;
		txtValorDesconto.setLayoutData(gdTxtValorDesconto);

		txtNumero.forceFocus();

		// Bindings are created synchronously here, so the fields show the Adicao's current values
		// as soon as the dialog opens.
		binding = initDataBindings();

		return container;
	}

	public Adicao getAdicao() {
		return this.adicao;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 280);
	}

	@Override
	public String getTitleDialog() {
		return "Adição da declaração";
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
		// Only the number and the sequence are required; the code and the discount may stay empty.
		if (this.adicao.getNumeroAdicao() == null) {
			this.setErrorMessage("Informe o número de adição");
			return;
		}

		if (this.adicao.getNumeroSequencialItem() == null) {
			this.setErrorMessage("Informe o número de sequência");
			return;
		}

		super.okPressed();
	}

	/**
	 * The first three fields are bound with null converters, so the text goes to the properties
	 * through the framework's default conversion. Only the discount uses explicit BigDecimal
	 * converters, with the argument 2 in both directions.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue<Object> numeroAdicaoAdicaoObserveValue = PojoProperties.value("numeroAdicao").observe(
				adicao);
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroAdicaoAdicaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtNumeroSequenciaObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				txtNumeroSequencia);
		IObservableValue<Object> numeroSequencialItemAdicaoObserveValue = PojoProperties.value("numeroSequencialItem")
				.observe(adicao);
		bindingContext.bindValue(observeTextTxtNumeroSequenciaObserveWidget, numeroSequencialItemAdicaoObserveValue,
				null, null);
		IObservableValue<String> observeTextTxtCodFabricanteObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				txtCodFabricante);
		IObservableValue<Object> codigoFabricanteAdicaoObserveValue = PojoProperties.value("codigoFabricante").observe(
				adicao);
		bindingContext.bindValue(observeTextTxtCodFabricanteObserveWidget, codigoFabricanteAdicaoObserveValue, null,
				null);
		IObservableValue<String> observeTextTxtValorDescontoObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				txtValorDesconto);
		IObservableValue<Object> valorDescontoAdicaoObserveValue = PojoProperties.value("valorDesconto").observe(
				adicao);
		// Parses the text into the BigDecimal valorDesconto, and formats it back when the model
		// changes.
		bindingContext.bindValue(observeTextTxtValorDescontoObserveWidget, valorDescontoAdicaoObserveValue, DataBindHelper.stringToBigDecimalConverter(2), DataBindHelper.bigDecimalToStringConverter(2));
		return bindingContext;
	}
}
