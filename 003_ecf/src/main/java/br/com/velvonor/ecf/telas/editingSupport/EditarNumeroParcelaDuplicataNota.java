/*
 * Edits the installment number of an invoice duplicate. The number is shown as text, and typed
 * text is parsed as a long.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarNumeroParcelaDuplicataNota extends EditingSupport {

	private TableViewer viewer;
	
	public EditarNumeroParcelaDuplicataNota(TableViewer viewer){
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
		return ((DuplicataNota) element).getNumeroDuplicata().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {

		// Empty input keeps the current number. Non-numeric text also keeps the current
		// number.
		if (value != null && !value.toString().isEmpty()) {
			// Long.parseLong accepts a sign, so "-3" and "+3" are stored. Surrounding spaces, as
			// in " 3", throw and keep the old number.
			try {
				((DuplicataNota) element).setNumeroDuplicata(Long.parseLong(value.toString()));
			} catch (NumberFormatException e) {
				// keep the current number
			}
		}
		
		// The refresh runs even when nothing changed.
		viewer.refresh();
	}

}
