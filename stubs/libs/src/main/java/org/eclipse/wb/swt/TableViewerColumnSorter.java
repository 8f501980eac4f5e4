/*
 * Stand-in for WindowBuilder's org.eclipse.wb.swt.TableViewerColumnSorter (no registry serves it),
 * in the project's form: a click on the column header cycles none -> ascending -> descending -> none,
 * the table shows the sort column and arrow, and rows are ordered by getValue of each element.
 * Direction codes: 0 none, 1 ascending, -1 descending (as OrdenacaoColunasEnum stores them).
 */
package org.eclipse.wb.swt;

import java.util.Comparator;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;

public class TableViewerColumnSorter extends ViewerComparator {

	public static final int ASC = 1;
	public static final int NONE = 0;
	public static final int DESC = -1;

	private final TableViewerColumn column;
	private int mDirection = NONE;

	public TableViewerColumnSorter(TableViewerColumn column) {
		this.column = column;
		column.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (column.getViewer().getComparator() == TableViewerColumnSorter.this) {
					setSorter(getSentidoOrdencao(mDirection));
				} else {
					setSorter(ASC);
				}
			}
		});
	}

	public int getmDirection() {
		return mDirection;
	}

	public void setmDirection(int mDirection) {
		this.mDirection = mDirection;
	}

	/** The direction that follows the given one on a header click. */
	public int getSentidoOrdencao(int direction) {
		if (direction == NONE) {
			return ASC;
		}
		return direction == ASC ? DESC : NONE;
	}

	/** Sorts the column's viewer in the given direction (NONE removes the order). */
	public void setSorter(int direction) {
		mDirection = direction;
		TableViewer viewer = (TableViewer) column.getViewer();
		sorterTableViewer(viewer, viewer.getTable(), this, column);
	}

	/** Applies the sorter's current direction to the viewer and to the table's sort indicator. */
	public void sorterTableViewer(TableViewer viewer, Table table, TableViewerColumnSorter sorter, TableViewerColumn tableViewerColumn) {
		if (sorter.getmDirection() == NONE) {
			table.setSortColumn(null);
			table.setSortDirection(SWT.NONE);
			viewer.setComparator(null);
			return;
		}
		table.setSortColumn(tableViewerColumn.getColumn());
		table.setSortDirection(sorter.getmDirection() == ASC ? SWT.UP : SWT.DOWN);
		if (viewer.getComparator() == sorter) {
			viewer.refresh();
		} else {
			viewer.setComparator(sorter);
		}
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		return mDirection * doCompare(e1, e2);
	}

	protected int doCompare(Object e1, Object e2) {
		return compararValores(getValue(e1), getValue(e2), getComparator());
	}

	/** The value the rows are ordered by; subclasses give the column's value. */
	protected Object getValue(Object o) {
		return o;
	}

	/** Nulls first; values of one Comparable class by their own order; the rest by their text. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int compararValores(Object v1, Object v2, Comparator<? super String> comparadorTexto) {
		if (v1 == null || v2 == null) {
			return v1 == v2 ? 0 : (v1 == null ? -1 : 1);
		}
		if (v1 instanceof String && v2 instanceof String) {
			return comparadorTexto.compare((String) v1, (String) v2);
		}
		if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
			return ((Comparable) v1).compareTo(v2);
		}
		return comparadorTexto.compare(v1.toString(), v2.toString());
	}
}
