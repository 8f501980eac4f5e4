/*
 * Lets a table cell edit an ItemNotaContabil's ICMS calculation base as text while the owning
 * NotaContabilEditor allows editing. The value is shown with BigDecimal.toString and parsed back
 * after a decimal comma is turned into a point.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.dominio.modelo.notaContabil.ItemNotaContabil;
import br.com.velvonor.ecf.telas.editors.NotaContabilEditor;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarBaseCalculoICMSNotaContabil extends EditingSupport{
	private TableViewer viewer;
	private NotaContabilEditor editor;

	public EditarBaseCalculoICMSNotaContabil(TableViewer viewer,NotaContabilEditor editor) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// A new text editor is created each time the viewer asks for one.
		return new TextCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		// Editability depends only on the editor's state, not on the row being edited.
		return editor.isLiberadaEdicaoNota();
	}

	@Override
	protected Object getValue(Object element) {
		return ((ItemNotaContabil)element).getBaseCalcIcms().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		if(value != null){
			// Turns a comma decimal separator into a point so BigDecimal can parse it; for
			// example, "12,50" becomes 12.50.
			String replace = value.toString().replace(",", ".");
			if(!replace.isEmpty()){
				try {
					((ItemNotaContabil)element).setBaseCalcIcms(new BigDecimal(value.toString().replace(",", ".")));
				} catch (NumberFormatException e) {
					// Input that is not a number leaves the value as is.
				}
			}	
		}
		// Runs even for null, empty or unparsable input, so the cell redraws with the unchanged
		// amount.
		viewer.refresh();
	}
}
