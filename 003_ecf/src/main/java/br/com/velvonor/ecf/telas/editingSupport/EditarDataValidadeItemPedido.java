/*
 * Lets a table cell edit an order item's expiry date. getValue supplies the current date to a date
 * combo editor, and setValue stores the picked date on the item and then refreshes the whole
 * table.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;

import java.util.Date;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.nebula.widgets.datechooser.DateChooserComboCellEditor;

public class EditarDataValidadeItemPedido extends EditingSupport {

	private TableViewer viewer;

	private DateChooserComboCellEditor editor;

	public EditarDataValidadeItemPedido(ColumnViewer viewer) {
		super(viewer);
		// A ColumnViewer that is not a TableViewer fails this cast, so construction throws
		// ClassCastException.
		this.viewer = (TableViewer) viewer;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		this.editor = new DateChooserComboCellEditor(this.viewer.getTable());
		return this.editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		ItemPedido itemPedido = (ItemPedido) element;
		return itemPedido.getDataValidade();
	}

	@Override
	protected void setValue(Object element, Object value) {
		ItemPedido itemPedido = (ItemPedido) element;
		// A cleared (null) value leaves the existing expiry date in place, but the table is still
		// refreshed.
		if (value != null) {
			itemPedido.setDataValidade((Date) value);
		}
		this.viewer.refresh();
	}

}
