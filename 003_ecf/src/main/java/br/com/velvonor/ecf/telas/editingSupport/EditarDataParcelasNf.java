/*
 * Lets a table cell edit the due date of a payment installment. getValue hands the current date to
 * a date combo editor, and setValue writes the chosen date back to the installment and then
 * refreshes the table.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ParcelaPagamentoNfc;

import java.util.Date;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.nebula.widgets.datechooser.DateChooserComboCellEditor;

public class EditarDataParcelasNf extends EditingSupport {

	private TableViewer viewer;

	private DateChooserComboCellEditor editor;

	public EditarDataParcelasNf(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// A new date editor is built for each edit and stored in the field, replacing the previous
		// one.
		this.editor = new DateChooserComboCellEditor(this.viewer.getTable());
		return this.editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		ParcelaPagamentoNfc dp = (ParcelaPagamentoNfc) element;
		return dp.getDataVencimento();
	}

	@Override
	protected void setValue(Object element, Object value) {
		ParcelaPagamentoNfc dp = (ParcelaPagamentoNfc) element;
		// A cleared (null) value keeps the installment's current due date, but the table is still
		// refreshed.
		if (value != null) {
			dp.setDataVencimento((Date) value);
		}
		this.viewer.refresh();
	}

}
