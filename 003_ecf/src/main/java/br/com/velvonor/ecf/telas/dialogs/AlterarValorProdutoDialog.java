/*
 * Lets the user change a product's unit sale price, while its internal code and description are
 * shown read-only. createDialogArea builds the form and ends by calling initDataBinding, which
 * ties the three text fields to properties of the Produto passed to the constructor, so a price
 * typed in the field goes straight into that object. Confirming, with the OK button or with Enter
 * in the price field, runs okPressed. That method rejects a price that is not above zero, and
 * otherwise persists the product through ProdutoService before the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;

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
import org.eclipse.wb.swt.ResourceManager;

public class AlterarValorProdutoDialog extends VelvonorDialog {
	/**
	 * Holds the context built by initDataBinding; a new one is assigned each time the dialog area
	 * is created.
	 */
	protected DataBindingContext bindingContext;
	
	/**
	 * The bindings edit this object in place, so the caller's instance holds any price typed,
	 * whether or not the dialog is confirmed.
	 */
	private Produto produto;

	private Text txtValorVenda;
	private Text txtDescricao;
	private Text txtCodigoInterno;
	
	public AlterarValorProdutoDialog(Produto produto) {
		this.produto = produto;
	
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		
		setTituloSection("Produto");
		
		Label lblCdigoInterno = new Label(area, SWT.NONE);
		lblCdigoInterno.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCdigoInterno.setText("Código interno");
		
		txtCodigoInterno = new Text(area, SWT.BORDER);
		// Disabled because the code is only displayed; its text comes from the product through the
		// binding.
		txtCodigoInterno.setEnabled(false);
		txtCodigoInterno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblDescricao = new Label(area, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescricao.setText("Descrição");
		
		// SWT.WRAP together with the 50-pixel height hint lets a long description show over
		// several lines.
		txtDescricao = new Text(area, SWT.BORDER | SWT.WRAP);
		txtDescricao.setEnabled(false);
		GridData gdTxtDescricao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtDescricao.heightHint = 50;
		txtDescricao.setLayoutData(gdTxtDescricao);
		
		Label lblValorUnitario = new Label(area, SWT.NONE);
		lblValorUnitario.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorUnitario.setText("Valor unitário");
		
		txtValorVenda = new MoneyTextField(area, SWT.BORDER, 2);
		GridData gdTxtValorVenda = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtValorVenda.widthHint = 90;
		txtValorVenda.setLayoutData(gdTxtValorVenda);
		// Enter confirms through the same check as the OK button; the price is already in the
		// product because the binding copies the text on every Modify event.
		txtValorVenda.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == '\r') {
					okPressed();
				}
			}
		});

		

		// Must run after the widgets exist, since initDataBinding observes these three fields.
		initDataBinding();
		
		return area;
	}
	
	@Override
	protected void okPressed() {
		// compareTo(...) < 1 rejects zero and negative values: a price that is 0.00 after
		// MoneyHelper.arredondarDuasCasas shows an error and leaves the dialog open, while 1.50 is
		// saved.
		if (MoneyHelper.arredondarDuasCasas(produto.getValorUnitarioComercial()).compareTo(BigDecimal.ZERO) < 1)  {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe um valor maior que '0'");
		} else {
			// Saving comes before super.okPressed, so the dialog closes only after saveOrUpdate
			// has returned.
			new ProdutoService().saveOrUpdate(produto);
			super.okPressed();
		}
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(450, 300);
	}

	@Override
	public String getTitleDialog() {
		
		return "Alteração valor produto";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o valor de venda do produto";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("produto/produto32.png");
	}
	protected DataBindingContext initDataBinding() {
		// Each bindValue with null strategies uses the default policies, so every widget is first
		// filled from the product and later changes are kept in step.
		bindingContext = new DataBindingContext();
		// The code and description use text(SWT.NONE), which reports no edit events; those fields
		// are disabled and only display product values.
		IObservableValue<String> observeTextTxtCodigoInternoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCodigoInterno);
		IObservableValue<Object> codigoInternoProdutoObserveValue = PojoProperties.value("codigoInterno").observe(produto);
		bindingContext.bindValue(observeTextTxtCodigoInternoObserveWidget, codigoInternoProdutoObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDescricao);
		IObservableValue<Object> descricaoProdutoObserveValue = PojoProperties.value("descricao").observe(produto);
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoProdutoObserveValue, null, null);
		// SWT.Modify copies each keystroke into valorUnitarioComercial, the value okPressed
		// checks.
		IObservableValue<String> observeTextTxtValorVendaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorVenda);
		IObservableValue<Object> valorUnitarioComercialProdutoObserveValue = PojoProperties.value("valorUnitarioComercial").observe(produto);
		bindingContext.bindValue(observeTextTxtValorVendaObserveWidget, valorUnitarioComercialProdutoObserveValue, null, null);
		return bindingContext;
	}
}
