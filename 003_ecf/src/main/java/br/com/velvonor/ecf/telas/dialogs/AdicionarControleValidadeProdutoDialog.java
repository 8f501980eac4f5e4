/*
 * Builds an SWT form dialog that fills a ControleValidadeProduto for a given product and the
 * logged-in company: supplier, lot, purchase date, purchase price, expiry date and quantity
 * bought. The text fields and the expiry date are bound to the entity through initDataBindings,
 * while the purchase date is copied from its widget only when OK is pressed. Choosing a supplier
 * through the search button stores it on the entity and rebinds, so its name appears in the
 * read-only field. okPressed copies the dates and lot, runs validar, and closes only if no
 * ValidationException is thrown; the caller then reads the result through getValidade.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.util.Date;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AdicionarControleValidadeProdutoDialog extends VelvonorDialog {
	
	/**
	 * Gives the widgets form styling on the default display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * The record being filled; the constructor sets its product and company, and initDataBindings
	 * binds its other properties.
	 */
	private ControleValidadeProduto validade = new ControleValidadeProduto();
	private DateChooserComboAdapter dataValidade;
	private DateChooserComboAdapter dataCompra;
	private Text txtValorCompra;
	private Text txtLote;
	private Text txtFornecedor;
	private Text txtQuantidadeComprada;

	public AdicionarControleValidadeProdutoDialog(Produto p) {
		validade.setProduto(p);
		validade.setEmpresa(EmpresaHelper.getEmpresaLogada());
		validade.setNotaFiscalEntrada(null);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		Composite area = new Composite(container, SWT.NONE);
		// The three columns set here are raised to four just below. Each row is a label, a field
		// and two more cells; the filler labels after each single-column field complete those
		// rows.
		area.setLayout(new GridLayout(3, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = (GridLayout) area.getLayout();
		gridLayout.numColumns = 4;
		
		Label lblFornecedor = new Label(area, SWT.NONE);
		lblFornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFornecedor, true, true);
		lblFornecedor.setText("Fornecedor");
		
		txtFornecedor = new Text(area, SWT.BORDER);
		// Read-only; its text comes only from the fornecedor.nome binding.
		txtFornecedor.setEnabled(false);
		GridData gd_txtFornecedor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_txtFornecedor.widthHint = 239;
		txtFornecedor.setLayoutData(gd_txtFornecedor);
		formToolkit.adapt(txtFornecedor, true, true);
		
		Button btnSelecionar = new Button(area, SWT.NONE);
		GridData gd_btnSelecionar = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_btnSelecionar.widthHint = 27;
		btnSelecionar.setLayoutData(gd_btnSelecionar);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the entity and the fields unchanged.
				ClienteFornecedor fornecedor = DialogHelper.openFornecedoresSelectionDialog();
				if (fornecedor != null) {
					validade.setFornecedor(fornecedor);
					// The typed lot is copied to the entity first, because the rebinding below
					// pushes entity values back into the widgets and would otherwise blank the
					// field.
					validade.setLote(txtLote.getText());
					txtLote.forceFocus();
					// Rebinds so the new supplier's name reaches txtFornecedor through the nested
					// fornecedor.nome path.
					initDataBindings();
				} 
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionar, true, true);
		
		Label lblLote = new Label(area, SWT.NONE);
		lblLote.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblLote, true, true);
		lblLote.setText("Lote");
		
		txtLote = new Text(area, SWT.BORDER);
		GridData gd_txtLote = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_txtLote.widthHint = 117;
		gd_txtLote.heightHint = 16;
		txtLote.setLayoutData(gd_txtLote);
		formToolkit.adapt(txtLote, true, true);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		Label lblDataCompra = new Label(area, SWT.NONE);
		lblDataCompra.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCompra, true, true);
		lblDataCompra.setText("Data Compra");
		
		// Starts at today; this date has no binding and reaches the entity only in okPressed.
		dataCompra = new DateChooserComboAdapter(area, SWT.BORDER, new Date());
		GridData gd_txtDataCompra = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtDataCompra.widthHint = 116;
		dataCompra.setLayoutData(gd_txtDataCompra);
		dataCompra.setValue(new Date());
		formToolkit.adapt(dataCompra, true, true);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		Label lblValorCompra = new Label(area, SWT.NONE);
		lblValorCompra.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorCompra, true, true);
		lblValorCompra.setText("Preço de compra");
		
		// Decimal places come from the unit-value preference; the text is bound to valorUnitario.
		txtValorCompra = new MoneyTextField(area, SWT.BORDER, PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
		GridData gd_txtValorCompra = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_txtValorCompra.widthHint = 66;
		txtValorCompra.setLayoutData(gd_txtValorCompra);
		formToolkit.adapt(txtValorCompra, true, true);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		Label lblDataValidade = new Label(area, SWT.NONE);
		lblDataValidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataValidade, true, true);
		lblDataValidade.setText("Data de validade");
		
		// Starts at today and is bound to dataValidade, which okPressed also sets from the widget.
		dataValidade = new DateChooserComboAdapter(area, SWT.BORDER, new Date());
		GridData gd_txtDataValidade = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtDataValidade.widthHint = 116;
		dataValidade.setLayoutData(gd_txtDataValidade);
		dataValidade.setValue(new Date());
		formToolkit.adapt(dataValidade, true, true);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		Label lblQuantidade = new Label(area, SWT.NONE);
		lblQuantidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblQuantidade, true, true);
		lblQuantidade.setText("Quantidade Comprada");
		
		// Uses the quantity decimal-places preference and is bound to quantidadeComprada.
		txtQuantidadeComprada = new MoneyTextField(area, SWT.BORDER, PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
		GridData gd_txtQuantidadeComprada = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_txtQuantidadeComprada.widthHint = 116;
		txtQuantidadeComprada.setLayoutData(gd_txtQuantidadeComprada);
		formToolkit.adapt(txtQuantidadeComprada, true, true);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		// Bound after every widget exists, since each binding observes a widget field.
		initDataBindings();
		return area;
	}

	@Override
	protected void okPressed() {
		try {
			// Dates are read from the widgets here; for dataCompra this is the only path to the
			// entity.
			validade.setDataValidade(dataValidade.getValue());
			validade.setDataCompra(dataCompra.getValue());
			// An empty lot text leaves the entity's lot as the binding already set it.
			if (txtLote.getText() != null && !txtLote.getText().isEmpty()) {
				validade.setLote(txtLote.getText());
			}
			
			// A ValidationException from this block keeps the dialog open and shows its message
			// through setErrorMessage.
			validar(validade);
			super.okPressed();
		} catch (ValidationException e) {
			setErrorMessage(e.getMessage());
		}
	}

	/**
	 * Read by the caller after OK to obtain the filled record.
	 */
	public ControleValidadeProduto getValidade() {
		return validade;
	}

	/**
	 * A record set here after the dialog is built is not bound until initDataBindings runs again.
	 */
	public void setValidade(ControleValidadeProduto validade) {
		this.validade = validade;
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 500 by 360 pixels.
		return new Point(500, 360);
	}

	@Override
	public String getTitleDialog() {
		return "Lançar validade de produto";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os campos para gerar uma validade referente ao produto";
	}
	
	@Override
	public Image getImageDialog() {
		// No header image for this dialog.
		return null;
	}
	
	
	/**
	 * Creates a new context on each call and binds lote, valorUnitario, dataValidade,
	 * quantidadeComprada and the supplier's name. No converters are given, so default conversion
	 * between widget text and the entity's property types applies. Each binding copies the
	 * entity's value into its widget when made, which is why the supplier handler saves the lot
	 * before rebinding.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtLoteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtLote);
		IObservableValue<Object> loteServicegetControleValidadeObserveValue = PojoProperties.value("lote").observe(validade);
		bindingContext.bindValue(observeTextTxtLoteObserveWidget, loteServicegetControleValidadeObserveValue, null, null);
		IObservableValue<String> observeTextTxtValorCompraObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorCompra);
		IObservableValue<Object> valorUnitarioServicegetControleValidadeObserveValue = PojoProperties.value("valorUnitario").observe(validade);
		bindingContext.bindValue(observeTextTxtValorCompraObserveWidget, valorUnitarioServicegetControleValidadeObserveValue, null, null);
		// The date chooser is observed through DateChooserComboAdapterObservableValue and tied to
		// the entity's dataValidade.
		IObservableValue<Date> observeTextTxtDataValidadeObserveWidget =  new DateChooserComboAdapterObservableValue(dataValidade);
		IObservableValue<Object> quantidadeServicegetControleValidadeObserveValue = PojoProperties.value("dataValidade").observe(validade);
		bindingContext.bindValue(observeTextTxtDataValidadeObserveWidget, quantidadeServicegetControleValidadeObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtQuantidadeCompradaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQuantidadeComprada);
		IObservableValue<Object> quantidadeServicegetValidadeObserveValue = PojoProperties.value("quantidadeComprada").observe(validade);
		bindingContext.bindValue(observeTextTxtQuantidadeCompradaObserveWidget, quantidadeServicegetValidadeObserveValue, null, null);

		IObservableValue<String> observeTextTxtFornecedorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtFornecedor);
		// The nested path reads the name through the fornecedor set by the search button.
		IObservableValue<Object> fornecedorServicegetValidadeObserveValue = PojoProperties.value("fornecedor.nome").observe(validade);
		bindingContext.bindValue(observeTextTxtFornecedorObserveWidget, fornecedorServicegetValidadeObserveValue, null, null);
		
		
		return bindingContext;
	}
}
