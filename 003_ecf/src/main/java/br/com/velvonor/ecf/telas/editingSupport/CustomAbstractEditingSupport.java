/*
 * Narrows the base editing support so that rows that are
 * TotalizadorPropertyViewerFilter.Totalizador instances cannot be edited. This check replaces the
 * EditingSupportHelper check inherited from AbstractEditingSupport. The constructors only forward
 * the viewer and the optional cell editor. There is no checkbox-viewer overload that takes an
 * editor.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter.TotalizadorPropertyViewerFilter;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Customização dos métodos do editingSupports genéricos.
 *
 *
 */
public abstract class CustomAbstractEditingSupport<T> extends AbstractEditingSupport<T> {

	public CustomAbstractEditingSupport(TableViewer viewer) {
		super(viewer);
	}

	public CustomAbstractEditingSupport(TreeViewer treeViewer) {
		super(treeViewer);
	}

	public CustomAbstractEditingSupport(CheckboxTableViewer checkboxViewer) {
		super(checkboxViewer);
	}

	public CustomAbstractEditingSupport(TableViewer viewer, CellEditor cellEditor) {
		super(viewer, cellEditor);
	}

	public CustomAbstractEditingSupport(final TreeViewer treeViewer, final CellEditor cellEditor) {
		super(treeViewer, cellEditor);
	}

	@Override
	public void setValue(final Object element, final Object value) {
		// Forwards unchanged, so a commit still casts, delegates and refreshes the viewer.
		super.setValue(element, value);
	}

	@Override
	protected boolean canEdit(final Object element) {
		// instanceof is false for null, so a null element is reported as editable.
		return !isTotalizador(element);
	}

	private boolean isTotalizador(final Object element) {
		return element instanceof TotalizadorPropertyViewerFilter.Totalizador;
	}
}
