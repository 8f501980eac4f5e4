/*
 * Part of the stand-in for rcputils' tables (no registry serves it): orders a TableViewer's rows by
 * the value of the column whose header was clicked; null values first, values of one Comparable
 * class by their own order, the rest by their text.
 */
package de.ralfebert.rcputils.tables;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;

import de.ralfebert.rcputils.properties.BaseValue;

class OrdenacaoColunas extends ViewerComparator {

	private final TableViewer viewer;
	private BaseValue<Object> valor;
	private int direcao = 1;

	OrdenacaoColunas(TableViewer viewer) {
		this.viewer = viewer;
	}

	/** A click on the sorted column reverses it; on another column sorts by it ascending. */
	void ordenarPor(TableColumn coluna, BaseValue<Object> valorColuna) {
		if (viewer.getTable().getSortColumn() == coluna && viewer.getComparator() == this) {
			direcao = -direcao;
		} else {
			direcao = 1;
		}
		valor = valorColuna;
		viewer.getTable().setSortColumn(coluna);
		viewer.getTable().setSortDirection(direcao == 1 ? SWT.UP : SWT.DOWN);
		if (viewer.getComparator() == this) {
			viewer.refresh();
		} else {
			viewer.setComparator(this);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public int compare(Viewer v, Object e1, Object e2) {
		Object v1 = valor.get(e1);
		Object v2 = valor.get(e2);
		int resultado;
		if (v1 == null || v2 == null) {
			resultado = v1 == v2 ? 0 : (v1 == null ? -1 : 1);
		} else if (v1 instanceof Comparable && !(v1 instanceof String) && v1.getClass().isInstance(v2)) {
			resultado = ((Comparable) v1).compareTo(v2);
		} else {
			resultado = getComparator().compare(v1.toString(), v2.toString());
		}
		return direcao * resultado;
	}
}
