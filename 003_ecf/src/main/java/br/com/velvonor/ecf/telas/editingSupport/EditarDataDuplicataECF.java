/*
 * Edits a DuplicataNota's due date in a table with a Nebula date-chooser combo. Every row is
 * editable, a null selection keeps the current date, and the viewer is refreshed after each
 * commit.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;

import java.util.Date;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.nebula.widgets.datechooser.DateChooserComboCellEditor;

public class EditarDataDuplicataECF extends EditingSupport{

	private TableViewer viewer;
	private DateChooserComboCellEditor editor;
	
	public EditarDataDuplicataECF(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}
	
	@Override
	protected CellEditor getCellEditor(Object element) {
		// A new date editor is created on each request and stored in the field.
		this.editor = new DateChooserComboCellEditor(viewer.getTable());
		return editor;
	}
	
	@Override
	protected boolean canEdit(Object element) {
		// No row-level restriction applies; every element is editable.
		return true;
	}
	
	@Override
	protected Object getValue(Object element) {
		DuplicataNota dp = (DuplicataNota) element;
		return dp.getDataVencimento();
	}
	
	@Override
	protected void setValue(Object element, Object value) {
		DuplicataNota dp = (DuplicataNota) element;
		// A null value keeps the existing due date, but the refresh below still runs.
		if(value != null)
			dp.setDataVencimento((Date) value);
		viewer.refresh();
	}
}
