/*
 * Builds and runs a form dialog that edits one purchase-order item in place, binding its text
 * fields and unit combo to the item's properties with JFace data binding. createDialogArea lays
 * out the widgets, loads the unit list and fills the fields from the item. The focus listeners
 * check the entered value, then call atualizaBind, which throws away the binding context and
 * builds a new one, so derived values such as the calculated total appear on screen. okPressed
 * validates the item and closes the dialog only if validation passes and the quantity is positive.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.services.UnidadeMedidaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.pedidocompra.ItemPedidoCompra;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.text.ParseException;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class AdicionarEditarItemPedidoCompraDialog extends VelvonorDialog {

	/**
	 * Logger para registrar erros.
	 */
	private Logger log = Logger.getLogger(this.getClass());
	/**
	 * Current binding context; atualizaBind disposes it and initDataBindings replaces it, so at
	 * most one set of bindings is live at a time.
	 */
	private DataBindingContext bindingContext;
	private Text txtCodigoItem;
	private Text txtDescricaoItem;
	private Text txtQuantidade;
	private Text txtVlrTotal;
	/**
	 * The item the dialog edits directly: the bindings write each keystroke into it, so edits are
	 * not undone if the dialog is cancelled.
	 */
	private ItemPedidoCompra itemPedidoCompra;
	private MoneyTextField txtDesconto;
	private MoneyTextField txtVlrUnitario;
	private ComboViewer cvUnidadeMedidae;
	private Text txtQtdFinal;
	
	/**
	 * The item must not be null, because createDialogArea and the bindings read from it straight
	 * away.
	 */
	public AdicionarEditarItemPedidoCompraDialog(ItemPedidoCompra itemPedidoCompra) {
		this.itemPedidoCompra = itemPedidoCompra;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) area.getLayout();
		// The area uses four grid columns, so each label/field pair takes two cells and every row
		// holds two pairs; the creation order below decides where each widget sits.
		gridLayout.numColumns = 4;
		
		Label lblCdigoItem = new Label(area, SWT.NONE);
		lblCdigoItem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCdigoItem.setText("Código");
		
		txtCodigoItem = new Text(area, SWT.BORDER);
		GridData gdTxtCodigoItem = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCodigoItem.widthHint = 103;
		txtCodigoItem.setLayoutData(gdTxtCodigoItem);
		
		Label lblUnidadeMedida = new Label(area, SWT.NONE);
		lblUnidadeMedida.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUnidadeMedida.setText("Unid. Medida");
		
		cvUnidadeMedidae = new ComboViewer(area, SWT.READ_ONLY);
		
		cvUnidadeMedidae.setContentProvider(ArrayContentProvider.getInstance());
		cvUnidadeMedidae.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((UnidadeMedida) element).getSigla();
			}
		});
		// The unit list is loaded once, when the dialog area is built; units added later will not
		// appear until the dialog is opened again.
		cvUnidadeMedidae.setInput(new UnidadeMedidaService().findAll());
		
		Combo comboUnidadeMedida = cvUnidadeMedidae.getCombo();
		comboUnidadeMedida.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblDescricaoItem = new Label(area, SWT.NONE);
		lblDescricaoItem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescricaoItem.setText("Descrição");
		
		txtDescricaoItem = new Text(area, SWT.BORDER);
		// The description field spans three columns, so it fills the rest of its row after its
		// label.
		txtDescricaoItem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		Label lblQuantidade = new Label(area, SWT.NONE);
		lblQuantidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblQuantidade.setText("Quantidade");
		
		txtQuantidade = new MoneyTextField(area, SWT.BORDER);
		txtQuantidade.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Rebinding first pushes the item's values back to the fields; the final quantity
				// is then computed from the item's updated quantity.
				atualizaBind();
				calcularQuantidadeFinal();
			}
		});
		txtQuantidade.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		
		Label lblQtAtual = new Label(area, SWT.NONE);
		lblQtAtual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblQtAtual.setText("Qt. Atual");
		
		// Read-only field that shows the product's minimum quantity, and only when the item has a
		// product; otherwise it stays empty.
		Text txtQtAtual = new MoneyTextField(area, SWT.BORDER);
		txtQtAtual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		if (itemPedidoCompra.getProduto() != null) {
			txtQtAtual.setText(itemPedidoCompra.getProduto().getQuantidadeMinima().toString());
		}
		txtQtAtual.setEnabled(false);
		
		Label lblVlrUnitrio = new Label(area, SWT.NONE);
		lblVlrUnitrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblVlrUnitrio.setText("Vlr. Unitário");
		
		txtVlrUnitario = new MoneyTextField(area);
		txtVlrUnitario.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// An empty field returns early without rebinding, so the item keeps whatever value
				// the binding last wrote.
				if (txtVlrUnitario.getText().isEmpty()) {
					return;
				}
				try {
					BigDecimal valorUnitario = NumberHelper.parseBigDecimal(txtVlrUnitario.getText());
					// Zero or negative values, for example "-5,00" or "0,00", raise a warning and
					// reset the text to "0,00". That text reaches the item through the Modify
					// binding.
					if (valorUnitario.compareTo(BigDecimal.ZERO) <= 0) {
						NotifierHelper.notifyWarn("Atenção!", "Valor unitário deve ser maior que 0");
						txtVlrUnitario.setText("0,00");
					}
				} catch (ParseException e1) {
					// A parse failure is only logged; the item still goes through the rebind
					// below.
					log.error("Erro ao converter desconto", e1);
				}
				atualizaBind();
			}
		});
		GridData gdTxtVlrUnitario = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtVlrUnitario.widthHint = 102;
		txtVlrUnitario.setLayoutData(gdTxtVlrUnitario);
		
		Label lblQtFinal = new Label(area, SWT.NONE);
		lblQtFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblQtFinal.setText("Qt. Final");
		
		txtQtdFinal = new MoneyTextField(area, SWT.BORDER);
		txtQtdFinal.setEnabled(false);
		txtQtdFinal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblVlrTotal = new Label(area, SWT.NONE);
		lblVlrTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblVlrTotal.setText("Vlr. Total");
		
		txtVlrTotal = new MoneyTextField(area, SWT.BORDER);
		txtVlrTotal.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		txtVlrTotal.setEditable(false);
		// The total is disabled and cannot be edited; it only shows valorTotalCalculado, refreshed
		// each time atualizaBind recreates the bindings.
		txtVlrTotal.setEnabled(false);
		txtVlrTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblDesconto = new Label(area, SWT.NONE);
		lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDesconto.setText("Desconto");
		
		txtDesconto = new MoneyTextField(area);
		txtDesconto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (txtDesconto.getText().isEmpty()) {
					return;
				}
				try {
					BigDecimal desconto = NumberHelper.parseBigDecimal(txtDesconto.getText());
					// The check uses the item's getValorTotal, not the calculated total shown on
					// screen. With a total of 100,00, a discount of 100,00 or more is reset to
					// "0,00" with a warning.
					if (desconto.compareTo(itemPedidoCompra.getValorTotal()) >= 0) {
						NotifierHelper.notifyWarn("Atenção!", "Desconto não pode ser maior ou igual que valor total");
						txtDesconto.setText("0,00");
					}
				} catch (ParseException e1) {
					log.error("Erro ao converter desconto", e1);
				}
				atualizaBind();
			}
		});
		txtDesconto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Runs once at start-up so both derived fields, the final quantity and the total, show the
		// values of an item opened for editing.
		calcularQuantidadeFinal();
		atualizaBind();
		return area;
	}
	
	@Override
	protected void okPressed() {
		try {
			// The calculated total is requested before validation; its return value is not kept
			// here.
			itemPedidoCompra.getValorTotalCalculado();
			// validar throws ValidationException when the item is invalid; the catch below shows
			// the message and keeps the dialog open.
			validar(itemPedidoCompra);
			// The quantity check runs after validar and returns without calling super.okPressed,
			// so a zero or negative quantity leaves the dialog open with an error message.
			if (itemPedidoCompra.getQuantidade().compareTo(BigDecimal.ZERO) <= 0) {
				setErrorMessage("Quantidade deve ser maior que 0");
				return;
			}
			super.okPressed();
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			log.error("Erro ao validar o item de pedidod e compra", e);
		}
	}

	/**
	 * Descarta os bindings atuais e os recria, atualizando os campos com os valores do item.
	 */
	private void atualizaBind() {
		// The first call finds no context yet, because createDialogArea builds the bindings only
		// at its end.
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		// Creating new bindings copies model values into the widgets, because the default strategy
		// syncs model to target when a binding is made. Plain POJO observables send no change
		// events, so rebinding is how the form picks up changes such as the calculated total.
		initDataBindings();
	}
	
	private void calcularQuantidadeFinal() {
		// Without a product nothing is written, so Qt. Final stays empty. Otherwise it shows
		// MoneyHelper.somar applied to the item quantity and the product's minimum quantity, for
		// example 5 and 10 give 15.
		if (itemPedidoCompra.getProduto() != null) {
			BigDecimal qtFinal = MoneyHelper.somar(itemPedidoCompra.getQuantidade(), itemPedidoCompra.getProduto().getQuantidadeMinima());
			txtQtdFinal.setText(qtFinal.toString());
		}
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(421, 320);
	}
	
	@Override
	public String getTitleDialog() {
		return "Adicionar/Editar item pedido de compra";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os dados para inserir o item ao pedido de compra";
	}

	@Override
	public Image getImageDialog() {
		return ImageEnum.ICONE_EDITAR.getImage();
	}

	public ItemPedidoCompra getItemPedidoCompra() {
		return itemPedidoCompra;
	}

	/**
	 * Replacing the item does not rebind by itself; live bindings keep observing the old item
	 * until atualizaBind runs.
	 */
	public void setItemPedidoCompra(ItemPedidoCompra itemPedidoCompra) {
		this.itemPedidoCompra = itemPedidoCompra;
	}
	
	/**
	 * Binds each field on SWT.Modify, so every keystroke is converted and written to the item
	 * right away. The BigDecimal fields use DataBindHelper converters in both directions, and the
	 * combo's single selection is bound to unidadeMedidaComercial.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCodigoItemObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoItem);
		IObservableValue<Object> codigoProdutoItemPedidoCompraObserveValue = PojoProperties.value("codigoProduto").observe(itemPedidoCompra);
		bindingContext.bindValue(observeTextTxtCodigoItemObserveWidget, codigoProdutoItemPedidoCompraObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescricaoItemObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricaoItem);
		IObservableValue<Object> descricaoProdutoItemPedidoCompraObserveValue = PojoProperties.value("descricaoProduto").observe(itemPedidoCompra);
		bindingContext.bindValue(observeTextTxtDescricaoItemObserveWidget, descricaoProdutoItemPedidoCompraObserveValue, null, null);
		IObservableValue<String> observeTextTxtQuantidadeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQuantidade);
		IObservableValue<Object> quantidadeItemPedidoCompraObserveValue = PojoProperties.value("quantidade").observe(itemPedidoCompra);
		// Text that cannot be converted does not reach the item, so the quantity keeps its last
		// valid value until the text converts again.
		bindingContext.bindValue(observeTextTxtQuantidadeObserveWidget, quantidadeItemPedidoCompraObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<Object> observeSelectionComboUnidadeMedidaObserveWidget = ViewerProperties.singleSelection().observe(cvUnidadeMedidae);
		IObservableValue<Object> unidadeMedidaComercialItemPedidoCompraObserveValue = PojoProperties.value("unidadeMedidaComercial").observe(itemPedidoCompra);
		bindingContext.bindValue(observeSelectionComboUnidadeMedidaObserveWidget, unidadeMedidaComercialItemPedidoCompraObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescontoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDesconto);
		IObservableValue<Object> descontoItemPedidoCompraObserveValue = PojoProperties.value("desconto").observe(itemPedidoCompra);
		bindingContext.bindValue(observeTextTxtDescontoObserveWidget, descontoItemPedidoCompraObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observeTextTxtVlrUnitarioObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVlrUnitario);
		IObservableValue<Object> valorUnitarioItemPedidoCompraObserveValue = PojoProperties.value("valorUnitario").observe(itemPedidoCompra);
		bindingContext.bindValue(observeTextTxtVlrUnitarioObserveWidget, valorUnitarioItemPedidoCompraObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observeTextTxtVlrTotalObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVlrTotal);
		IObservableValue<Object> valorTotalCalculadoItemPedidoCompraObserveValue = PojoProperties.value("valorTotalCalculado").observe(itemPedidoCompra);
		// The total is bound to valorTotalCalculado; because the widget is disabled, in practice
		// values flow only from the item to the screen.
		bindingContext.bindValue(observeTextTxtVlrTotalObserveWidget, valorTotalCalculadoItemPedidoCompraObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		return bindingContext;
	}
}
