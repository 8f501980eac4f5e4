/*
 * Turns a tree column of a delivery into a click-to-toggle check mark. canEdit flips an
 * ItemDelivery's checked flag, refreshes the DeliveryEditor's viewers and always returns false, so
 * no cell editor opens and setValue does nothing.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.dominio.modelo.delivery.AdicionalItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.telas.editors.DeliveryEditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

public class EditarCheckedItemDelivery extends EditingSupport{
	private TreeViewer treeViewer;
	private DeliveryEditor editor;

	public EditarCheckedItemDelivery(TreeViewer treeViewer, DeliveryEditor editor) {
		super(treeViewer);
		this.treeViewer = treeViewer;
		this.editor = editor;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(treeViewer.getTree());
	}

	@Override
	protected boolean canEdit(Object element) {
		
		// Add-on rows are neither toggled nor refreshed.
		if(element instanceof AdicionalItemDelivery){
			return false;
		}
		
			// No paid or blocked status is checked here. An element of any other type is not
			// toggled but still triggers the refresh below.
			if(element instanceof ItemDelivery){
				((ItemDelivery) element).setChecked(!((ItemDelivery) element).isChecked());
			}
			editor.refreshTableViewers();
		
		// Returning false keeps the toggle as a side effect of the edit request.
		return false;
	}

	@Override
	protected Object getValue(Object element) {
		// Add-on rows give null, and other rows give an empty string.
		if(element instanceof AdicionalItemDelivery){
			return null;
		}
		return "";
	}

	@Override
	protected void setValue(Object element, Object value) {
		
	}
}
