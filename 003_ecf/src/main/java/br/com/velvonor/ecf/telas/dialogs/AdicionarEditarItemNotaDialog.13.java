package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class AdicionarEditarItemNotaDialog extends VelvonorDialog {

	private ItemNotaFiscal itemNotaFiscal;
	private NotaFiscal notaFiscal;
	private TabItem tbtmTributaoDiferenciada;
	private Text txtUniTrib;
	private Text txtValorUnitarioTributario;
	private Integer quantidadeCasas;
	
	private Text txtEanTrib;
	private Text txtQtdeTrib;
	
	// Binds the fields of the differentiated taxation tab to the invoice item
	private void bindingTabItemTributacaoDiferenciada(DataBindingContext bindingContext){
		
		// The tab may never have been created or may already be disposed; observing its disposed
		// Text widgets would fail, so binding is skipped and the item's tributary fields stay
		// unbound.
		if(tbtmTributaoDiferenciada == null || tbtmTributaoDiferenciada.isDisposed())
			return;

		// SWT.Modify pushes every keystroke into the item immediately, not only on focus loss.
		IObservableValue<String> txtEanTributadoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEanTrib);
		IObservableValue<Object> itemNotaFiscalEanTributadoObserveValue = PojoProperties.value("eanTributado").observe(itemNotaFiscal);
		// Null strategies use the default update policies with no conversion, so the text is
		// stored as the raw string.
		bindingContext.bindValue(txtEanTributadoObserveTextObserveWidget, itemNotaFiscalEanTributadoObserveValue, null, null);
		
		IObservableValue<String> txtQtdeTributavelObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtdeTrib);
		IObservableValue<Object> itemNotaFiscalQuantidadeTributadaObserveValue = PojoProperties.value("quantidadeTributada").observe(itemNotaFiscal);
		// Taxable quantity is always converted with a fixed scale of 4 decimal places in both
		// directions, independent of quantidadeCasas.
		bindingContext.bindValue(txtQtdeTributavelObserveTextObserveWidget, itemNotaFiscalQuantidadeTributadaObserveValue, DataBindHelper.stringToBigDecimalConverter(4),DataBindHelper.bigDecimalToStringConverter(null, 4));
		
		IObservableValue<String> txtValorUnitarioTributadoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorUnitarioTributario);
		IObservableValue<Object> itemNotaFiscalValorUnitarioTributarioObserveValue = PojoProperties.value("valorUnitarioTributado").observe(itemNotaFiscal);
		// Unit taxable value uses quantidadeCasas as its scale, so it must be set before this
		// binding runs; changing it afterwards does not alter converters already created here.
		bindingContext.bindValue(txtValorUnitarioTributadoObserveTextObserveWidget, itemNotaFiscalValorUnitarioTributarioObserveValue, DataBindHelper.stringToBigDecimalConverter(quantidadeCasas),DataBindHelper.bigDecimalToStringConverter(quantidadeCasas));

		IObservableValue<String> txtUnidadeTributadoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUniTrib);
		IObservableValue<Object> itemNotaFiscalUnidadeTributadoObserveValue = PojoProperties.value("unidadeTributado").observe(itemNotaFiscal);
		bindingContext.bindValue(txtUnidadeTributadoObserveTextObserveWidget, itemNotaFiscalUnidadeTributadoObserveValue, null, null);
	
	}
	
	
	@Override
	public String getTitleDialog() {
		return "Adição/edição de produtos";
	}
	
	@Override
	public String getMessageDialog() {
		// Complementary ICMS invoices only add to earlier values, so untouched fields must remain
		// zero; notaFiscal must be set before the message is requested.
		if(notaFiscal.isNotaComplementarICMS())
			return "Preencha apenas os campos (valores) que deseja complementar. Os demais devem ficar zerados!";
		
		return "Preencha os campos a seguir para adicionar ou editar um item da nota fiscal";
	}
	
	@Override
	public Image getImageDialog() {
		return ImageCache.getImage("produto/box48.png");
	}
}
