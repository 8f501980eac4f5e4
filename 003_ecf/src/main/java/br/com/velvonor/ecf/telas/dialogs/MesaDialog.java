/*
 * Displays one Mesa read-only in four disabled text fields: its number, description, location and
 * number of people. createDialogArea builds a two-column grid of label/field pairs and then calls
 * initDataBindings, which links each field to a property of the Mesa given to the constructor.
 * Because that method observes the Text fields directly, it must run after they exist. The
 * resulting context is kept in bindingContext. The remaining overrides supply size, title, header
 * message and image to VelvonorDialog.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;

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

public class MesaDialog extends VelvonorDialog {
	/**
	 * Filled by initDataBindings, which assigns it inside the method and again through its return
	 * value; both assignments hold the same context.
	 */
	protected DataBindingContext bindingContext;
	private Mesa mesa;

	private Text txtNumero;
	private Text txtDescricao;
	private Text txtLocalizacao;
	private Text txtNumeroPessoas;

	/**
	 * The Mesa is kept by reference and is read by the bindings when the dialog area is built.
	 */
	public MesaDialog(Mesa mesa) {
		this.mesa = mesa;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Two columns, so each row is a right-aligned label followed by its field.
		container.setLayout(new GridLayout(2, false));

		Label lblNumero = new Label(container, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumero.setText("Número");
		txtNumero = new Text(container, SWT.BORDER);
		// Every field is disabled, so the user cannot type into it and the values shown come only
		// from the bindings.
		txtNumero.setEnabled(false);
		GridData gdTxtNumero = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		// Number and people count get a fixed 60-pixel width, while description and location
		// stretch across the remaining width.
		gdTxtNumero.widthHint = 60;
		txtNumero.setLayoutData(gdTxtNumero);

		Label lblDescricao = new Label(container, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescricao.setText("Descrição");
		txtDescricao = new Text(container, SWT.BORDER);
		txtDescricao.setEnabled(false);
		GridData gdTxtDescricao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		txtDescricao.setLayoutData(gdTxtDescricao);

		Label lblLocalizacao = new Label(container, SWT.NONE);
		lblLocalizacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLocalizacao.setText("Localização");
		txtLocalizacao = new Text(container, SWT.BORDER);
		txtLocalizacao.setEnabled(false);
		GridData gdTxtLocalizacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		txtLocalizacao.setLayoutData(gdTxtLocalizacao);

		Label lblNumeroPessoas = new Label(container, SWT.NONE);
		lblNumeroPessoas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumeroPessoas.setText("Nº Pessoas");
		txtNumeroPessoas = new Text(container, SWT.BORDER);
		txtNumeroPessoas.setEnabled(false);
		GridData gdTxtNumeroPessoas = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtNumeroPessoas.widthHint = 60;
		txtNumeroPessoas.setLayoutData(gdTxtNumeroPessoas);

		// Bindings are created only after all four Text fields exist, since initDataBindings
		// observes those fields.
		bindingContext = initDataBindings();

		return container;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 290);
	}

	@Override
	public String getTitleDialog() {
		return "Mesa";
	}

	@Override
	public String getMessageDialog() {
		return "Consulta de mesa";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/contaMesa/mesa32.png");
	}

	/**
	 * Binds each Text's text, tracked on SWT.Modify, to the property of mesa with the given name.
	 * Null strategies select the default UpdateValueStrategy, and the initial bind copies the
	 * model value into the widget, which is how the fields get filled. PojoProperties reads
	 * through accessors and receives no change events, so later changes to mesa do not refresh the
	 * widgets. The property names are plain strings matched at runtime, so renaming a Mesa
	 * property means changing them here.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		IObservableValue observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue numeroMesaObserveValue = PojoProperties.value("numero").observe(mesa);
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroMesaObserveValue, null, null);

		IObservableValue observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue descricaoMesaObserveValue = PojoProperties.value("descricao").observe(mesa);
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoMesaObserveValue, null, null);

		IObservableValue observeTextTxtLocalizacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtLocalizacao);
		IObservableValue localizacaoMesaObserveValue = PojoProperties.value("localizacao").observe(mesa);
		bindingContext.bindValue(observeTextTxtLocalizacaoObserveWidget, localizacaoMesaObserveValue, null, null);

		IObservableValue observeTextTxtNumeroPessoasObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroPessoas);
		IObservableValue numeroPessoasMesaObserveValue = PojoProperties.value("numeroPessoas").observe(mesa);
		bindingContext.bindValue(observeTextTxtNumeroPessoasObserveWidget, numeroPessoasMesaObserveValue, null, null);

		return bindingContext;
	}
}
