/*
 * Edits a ParcelaPagamento's due date in a table through a Nebula date-chooser combo. Card
 * installments are read-only. A null selection leaves the date as it was, and the viewer is
 * refreshed after every commit.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.view.ParcelaPagamento;

import java.util.Date;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.nebula.widgets.datechooser.DateChooserComboCellEditor;

public class EditarDataContasAuxiliar extends EditingSupport{
	private TableViewer viewer;
	private DateChooserComboCellEditor editor;
	
	public EditarDataContasAuxiliar(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}
	
	@Override
	protected CellEditor getCellEditor(Object element) {
		// A new date editor is built on each request; the field keeps only the latest one.
		this.editor = new DateChooserComboCellEditor(viewer.getTable());
		return editor;
	}
	
	@Override
	protected boolean canEdit(Object element) {
		ParcelaPagamento dp = (ParcelaPagamento) element;
		// Rows flagged as card payments refuse editing; every other row is open.
		return !dp.isCartao();
	}
	
	@Override
	protected Object getValue(Object element) {
		ParcelaPagamento dp = (ParcelaPagamento) element;
		return dp.getDataVencimento();
	}
	
	@Override
	protected void setValue(Object element, Object value) {
		ParcelaPagamento dp = (ParcelaPagamento) element;
		// A null value, such as a cleared combo, does not overwrite the stored date.
		if(value != null)
			dp.setDataVencimento((Date) value);
		viewer.refresh();
	}
}
