/*
 * Stand-in for rcputils' de.ralfebert.rcputils.properties.PropertyEditingSupport (no registry
 * serves it): edits a bean property in a cell editor; the formatter (when given) turns the value
 * into the editor's form and parses it back before it is written.
 */
package de.ralfebert.rcputils.properties;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

public class PropertyEditingSupport extends EditingSupport {

	private final PropertyValue value;
	@SuppressWarnings("rawtypes")
	private final IValueFormatter formatter;
	private final CellEditor cellEditor;

	@SuppressWarnings("rawtypes")
	public PropertyEditingSupport(ColumnViewer viewer, PropertyValue value, IValueFormatter formatter, CellEditor cellEditor) {
		super(viewer);
		this.value = value;
		this.formatter = formatter;
		this.cellEditor = cellEditor;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return cellEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object getValue(Object element) {
		Object valor = value.get(element);
		return formatter == null ? valor : formatter.format(valor);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void setValue(Object element, Object newValue) {
		value.set(element, formatter == null ? newValue : formatter.parse(newValue));
		getViewer().update(element, null);
	}
}
