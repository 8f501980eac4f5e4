/*
 * Turns a tree column of a gourmet bill into a click-to-toggle check mark instead of a real
 * editor. canEdit does the work. For an ItemContaGourmet that is not paid, blocked or reversed, it
 * flips the checked flag and asks the ContaGourmetEditor to refresh its viewers. It then returns
 * false, so no cell editor opens and setValue does nothing.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.dominio.modelo.contaGourmet.AdicionalItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.telas.editors.ContaGourmetEditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

public class EditarCheckedItemContaGourmet extends EditingSupport{
	private TreeViewer treeViewer;
	private ContaGourmetEditor editor;

	public EditarCheckedItemContaGourmet(TreeViewer treeViewer, ContaGourmetEditor editor) {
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
		
		// Add-on rows are never toggled.
		if(element instanceof AdicionalItemContaGourmet){
			return false;
		}
		
		// Every element that is not an add-on is cast here, so any other type would fail.
		ItemContaGourmet item = (ItemContaGourmet) element;
		// Paid, blocked or reversed items keep their checked state and trigger no refresh.
		if(item.isPago()  ||  item.isBloquado()  ||  item.isEstornado()){
			return false;
		} else {
			if(element instanceof ItemContaGourmet){
				((ItemContaGourmet) element).setChecked(!((ItemContaGourmet) element).isChecked());
			}
			editor.refreshTableViewers();
		}
		// False is returned in both branches, so the toggle is purely a side effect of the edit
		// request.
		return false;
	}

	@Override
	protected Object getValue(Object element) {
		if(element instanceof AdicionalItemContaGourmet){
			// Add-on rows give null, and other rows give an empty string.
			return null;
		}
		return "";
	}

	@Override
	protected void setValue(Object element, Object value) {
		
	}
}
