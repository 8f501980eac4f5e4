package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ParcelaPagamentoNfc;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarValorParcelaNFC extends EditingSupport {

	private TableViewer viewer;

	public EditarValorParcelaNFC(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return ((ParcelaPagamentoNfc) element).getValor().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		if (value != null) {
			// A comma is read as the decimal point, so "12,50" becomes 12.50. Text that is not
			// numeric keeps the current value.
			String replace = value.toString().replace(",", ".");
			// Empty input keeps the current value, but the table is still refreshed.
			if (!replace.isEmpty()) {
				try {
					((ParcelaPagamentoNfc) element).setValor(new BigDecimal(value.toString().replace(",", ".")));
				} catch (NumberFormatException e) {
					// text is not a number: the previous value is kept
				}
			}
		}
		viewer.refresh();
	}

}
