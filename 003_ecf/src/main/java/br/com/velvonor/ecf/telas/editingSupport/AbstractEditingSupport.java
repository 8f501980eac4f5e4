/*
 * Base JFace editing support that holds one cell editor for the column and sends value reads and
 * writes to the typed hooks doGetValue and doSetValue. Each constructor accepts a table, tree or
 * checkbox table viewer. When no editor is given, each falls back to a plain text editor on that
 * viewer's control. setValue casts the element to T, delegates to doSetValue, then refreshes the
 * whole viewer. canEdit refuses rows that EditingSupportHelper reports as totalizers.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;

import com.google.common.base.MoreObjects;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

/**
 *
 * Classe personalizada base para todas as operações de EditingSupport.
 *
 *
 */
public abstract class AbstractEditingSupport<T> extends EditingSupport {

	/**
	 * Chosen once in the constructor and returned for every element. It is never null, because
	 * firstNonNull falls back to the text editor.
	 */
	private CellEditor editor;

	public AbstractEditingSupport(TableViewer viewer, CellEditor cellEditor) {
		super(viewer);
		final TextCellEditor defaultEditor = new TextCellEditor(viewer.getTable());
		editor = MoreObjects.firstNonNull(cellEditor, defaultEditor);
	}

	public AbstractEditingSupport(TreeViewer treeViewer, CellEditor cellEditor) {
		super(treeViewer);
		final TextCellEditor defaultEditor = new TextCellEditor(treeViewer.getTree());
		editor = MoreObjects.firstNonNull(cellEditor, defaultEditor);
	}

	public AbstractEditingSupport(CheckboxTableViewer checkboxViewer, CellEditor cellEditor) {
		super(checkboxViewer);
		final TextCellEditor defaultEditor = new TextCellEditor(checkboxViewer.getTable());
		editor = MoreObjects.firstNonNull(cellEditor, defaultEditor);
	}

	public AbstractEditingSupport(TreeViewer treeViewer) {
		this(treeViewer, null);
	}

	public AbstractEditingSupport(TableViewer viewer) {
		this(viewer, null);
	}

	public AbstractEditingSupport(CheckboxTableViewer checkboxViewer) {
		this(checkboxViewer, null);
	}

	/**
	 * Final, so subclasses cannot give different rows different editors.
	 */
	@Override
	protected final CellEditor getCellEditor(Object element) {
		return editor;
	}

	@Override
	protected boolean canEdit(final Object element) {
		// A null element counts as editable; only non-null totalizer rows are refused.
		if (element != null && EditingSupportHelper.isTotalizador(element)) {
			return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setValue(final Object element, final Object value) {
		// The cast to T is unchecked under erasure, so an element of the wrong type shows up as a
		// ClassCastException inside the subclass hook.
		doSetValue((T) element, value);
		// The refresh runs after every commit, even when doSetValue changed nothing.
		getViewer().refresh();
	}

	/**
	 * Método abstrato para implementação da atribuição do valor do editable.
	 *
	 * @param element
	 * @param value
	 */
	protected abstract void doSetValue(final T element, final Object value);

	@SuppressWarnings("unchecked")
	@Override
	public final Object getValue(final Object element) {
		return doGetValue((T) element);
	}

	/**
	 * Lets code outside the viewer reach the shared editor; null is an acceptable argument because
	 * the element is ignored.
	 */
	public final CellEditor getCellEditor() {
		return getCellEditor(null);
	}

	/**
	 * Método abstrato para implementação da obtenção do valor do editable.
	 *
	 * @param element
	 * @return
	 */
	protected abstract Object doGetValue(final T element);
}
