/*
 * Lets a table cell edit the unit price of an outgoing invoice item. canEdit allows editing only
 * while the invoice's financial total is above the amount already paid and the logged-in role has
 * the unit-price permission. getValue shows the price with the company's configured decimal
 * places. setValue parses the typed text with that same precision and checks it against the
 * minimum, then recomputes the ICMS base, the taxes and the editor's totals.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.telas.editors.NotaFiscalEditor;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarValorUnitarioItemNotaFiscalSaida extends EditingSupport {

	private Logger log = Logger.getLogger(getClass());
	
	private TableViewer viewer;
	private NotaFiscalEditor editor;
	private NotaFiscalViewModel viewModel;
	
	public EditarValorUnitarioItemNotaFiscalSaida(TableViewer viewer, NotaFiscalEditor editor, NotaFiscalViewModel viewModel) {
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
		
		// Sums item totals, skipping items whose CFOP is a shipment without financial movement;
		// for example, items of 100 and 50 where the 50 is such a shipment give 100, so a paid
		// total of 100 or more locks the cell.
		BigDecimal valorNota = BigDecimal.ZERO;
		for (ItemNotaFiscal item: viewModel.getNotaFiscal().getItensNotaFiscal()) {
			if(!item.getCfop().isRemessaSemMovimentacaoFinanceira()) {
				valorNota = valorNota.add(item.getValorTotal());
			}
		}
		if(valorNota.compareTo(viewModel.getNotaFiscal().getValorTotalPago()) <= 0){
			return false;
		}

		return UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda();
	}

	@Override
	protected Object getValue(Object element) {
		// Rounding and formatting use the same preference, so the edit text shows exactly the
		// configured number of decimal places.
		DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario());
		return formatter.format(MoneyHelper.arredondar(((ItemNotaFiscal)element).getValorUnitario(), PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario()));
	}
	
	@Override
	protected void setValue(Object element, Object value) {
		ItemNotaFiscal item = ((ItemNotaFiscal)element);
		BigDecimal valorUnitario = EditingSupportHelper.getValorUnitInformado(value, PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario());
		BigDecimal valorAnterior = item.getValorUnitario();
		if (valorUnitario != null) {
			try {
				// The new price is set before validation because the check reads it from the item;
				// if the check fails, the old price is restored and the method returns without
				// recomputing or refreshing.
				item.setValorUnitario(valorUnitario);
				if (!NotaFiscalViewModel.validarItemValorAbaixoMinimo(item)){
					item.setValorUnitario(valorAnterior);
					return;
				}
				// The ICMS base is recomputed before the taxes and the editor totals, which use
				// it.
				viewModel.recalcularBaseCalculoIcms(item);
				ImpostoHelper.calcularImpostoNota(item, null);
				editor.calcularValores();
			}catch (Exception e) {
				log.error(e);
				NotifierHelper.notifyWarn("Atenção!", "Valor Unitário informado é inválido");
			}
		}
		viewer.refresh();
	}
}
