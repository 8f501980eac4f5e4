/*
 * Lets a user edit the unit price of consumer invoice items in a table, gated only by the role's
 * price-change permission. An accepted price can also move the item's ICMS base, and it triggers
 * recalculation of the note's values, the item's taxes and the editor's total and amount paid. A
 * price below the minimum restores both the old price and the old ICMS base.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarValorUnitarioItemNfc extends EditingSupport {

	private Logger log = Logger.getLogger(getClass());

	private TableViewer viewer;
	private PontoDeVendaNfcEditor editor;
	private NotaFiscalConsumidorViewModel viewModel;

	public EditarValorUnitarioItemNfc(TableViewer viewer, PontoDeVendaNfcEditor editor, NotaFiscalConsumidorViewModel viewModel) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
		this.viewModel = viewModel;
	}
	
	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(viewer.getTable());
	}
	
	@Override
	protected boolean canEdit(Object element) {
		return UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda();
	}
	
	@Override
	protected Object getValue(Object element) {
		DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario());
		return formatter.format(MoneyHelper.arredondar(((ItemNotaFiscalConsumidor) element).getValorUnitario(), 
											           PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario()));
	}

	@Override
	protected void setValue(Object element, Object value) {
		ItemNotaFiscalConsumidor item = (ItemNotaFiscalConsumidor) element;
		BigDecimal valorAnterior = item.getValorUnitario();
		BigDecimal baseCalcIcmsAnterior = item.getBaseCalcIcms();
		BigDecimal valorUnitario = EditingSupportHelper.getValorUnitInformado(value, PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario());
		if (valorUnitario != null) {
			try {

				item.setValorUnitario(valorUnitario);
				// The ICMS base follows the price only when it equalled the old price by
				// compareTo: a price of 10.00 with a base of 10.00 edited to 12.00 moves the base
				// to 12.00, while a base of 8.00 stays.
				if(valorAnterior.compareTo(item.getBaseCalcIcms()) == 0)
					item.setBaseCalcIcms(valorUnitario);
				
				// On rejection both the price and the ICMS base are restored.
				if(!viewModel.validarItemValorAbaixoMinimo(item)) {
					item.setValorUnitario(valorAnterior);
					item.setBaseCalcIcms(baseCalcIcmsAnterior);
					return;
				}
				// The note's values are recalculated before the item's taxes, then the editor's
				// total and amount paid.
				viewModel.recalcularValoresNota();
				ImpostoHelper.calcularImpostoNota(item, null);
				editor.calcularValorTotal();
				editor.calcularTotalPago();

			} catch (Exception e) {
				log.error(e);
				NotifierHelper.notifyWarn("Atenção!", "Valor Unitário informado é inválido");
			}
		}
		viewer.refresh();
	}

}
