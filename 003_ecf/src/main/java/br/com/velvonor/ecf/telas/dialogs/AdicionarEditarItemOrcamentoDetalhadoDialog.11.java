package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for adding or editing a budget item. The differentiated-taxation fields are bound to the
 * same ItemOrcamento as the rest of the dialog.
 */
public class AdicionarEditarItemOrcamentoDetalhadoDialog extends VelvonorDialog {

	private ItemOrcamento itemOrcamento;

	private Integer quantidadeCasas;

	private TabItem tbtmTributaoDiferenciada;
	private Text txtEanTrib;
	private Text txtValorUnitarioTributario;
	private Text txtQtdeTrib;
	private Text txtUniTrib;

	// Binds the fields of the differentiated taxation tab to the item, if the tab exists
	@SuppressWarnings({ "unchecked", "unused" })
	private void bindingTabItemTributacaoDiferenciada(DataBindingContext bindingContext) {
		// The tab may be absent or already disposed. Binding to disposed Text widgets would fail,
		// so in that case nothing is bound.
		if (tbtmTributaoDiferenciada == null || tbtmTributaoDiferenciada.isDisposed())
			return;
		IObservableValue<String> txtEanTributadoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtEanTrib);
		IObservableValue<Object> itemNotaFiscalEanTributadoObserveValue = PojoProperties
				.value("eanTributado").observe(itemOrcamento);
		// SWT.Modify pushes every keystroke to the item, not just on focus loss. EAN and unit are
		// stored as plain text with no converter.
		bindingContext.bindValue(txtEanTributadoObserveTextObserveWidget, itemNotaFiscalEanTributadoObserveValue, null,
				null);
		IObservableValue<String> txtQtdeTributavelObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtQtdeTrib);
		IObservableValue<Object> itemNotaFiscalQuantidadeTributadaObserveValue = PojoProperties
				.value("quantidadeTributada").observe(itemOrcamento);
		// Tributed quantity is always converted with a fixed 4 decimal places, whatever
		// quantidadeCasas says. So "1,5" is parsed to a BigDecimal and shown back with four
		// places.
		bindingContext.bindValue(txtQtdeTributavelObserveTextObserveWidget,
				itemNotaFiscalQuantidadeTributadaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(Integer.valueOf(4)),
				DataBindHelper.bigDecimalToStringConverter(null, Integer.valueOf(4)));
		IObservableValue<String> txtValorUnitarioTributadoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtValorUnitarioTributario);
		IObservableValue<Object> itemNotaFiscalValorUnitarioTributarioObserveValue = PojoProperties
				.value("valorUnitarioTributado").observe(itemOrcamento);
		// Unit value uses quantidadeCasas, so it must be set before binding runs; the same scale
		// is used for parsing and for display.
		bindingContext.bindValue(txtValorUnitarioTributadoObserveTextObserveWidget,
				itemNotaFiscalValorUnitarioTributarioObserveValue,
				DataBindHelper.stringToBigDecimalConverter(quantidadeCasas),
				DataBindHelper.bigDecimalToStringConverter(quantidadeCasas));
		IObservableValue<String> txtUnidadeTributadoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtUniTrib);
		IObservableValue<Object> itemNotaFiscalUnidadeTributadoObserveValue = PojoProperties
				.value("unidadeTributado").observe(itemOrcamento);
		bindingContext.bindValue(txtUnidadeTributadoObserveTextObserveWidget,
				itemNotaFiscalUnidadeTributadoObserveValue, null, null);
	}

	@Override
	public String getTitleDialog() {
		return "Adição/edição de produtos";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os campos a seguir para adicionar ou editar um item do orçamento";
	}

	@Override
	public Image getImageDialog() {
		return ImageCache.getImage("produto/box48.png");
	}

}
