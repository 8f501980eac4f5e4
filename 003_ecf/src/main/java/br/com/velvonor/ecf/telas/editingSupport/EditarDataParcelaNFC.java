/*
 * Edits a ParcelaPagamentoNfc's due date in a table through a Nebula date-chooser combo. Every row
 * is editable, a null selection keeps the current date, and the viewer is refreshed after each
 * commit.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ParcelaPagamentoNfc;

import java.util.Date;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.nebula.widgets.datechooser.DateChooserComboCellEditor;

public class EditarDataParcelaNFC extends EditingSupport{
	private TableViewer viewer;
	private DateChooserComboCellEditor editor;
	
	public EditarDataParcelaNFC(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}
	
	@Override
	protected CellEditor getCellEditor(Object element) {
		// A new date editor is created for each edit and stored in the field.
		this.editor = new DateChooserComboCellEditor(viewer.getTable());
		return editor;
	}
	
	@Override
	protected boolean canEdit(Object element) {
		// Every installment row is editable.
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
		// Null does not overwrite the existing due date; the refresh still runs.
		if(value != null)
			dp.setDataVencimento((Date) value);
		viewer.refresh();
	}
}
