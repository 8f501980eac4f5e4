/*
 * Stand-in for WindowBuilder's org.eclipse.wb.swt.TreeViewerColumnSorter (no registry serves it):
 * a click on the column header cycles none -> ascending -> descending -> none, the tree shows the
 * sort column and arrow, and the items of each level are ordered by getValue of each element.
 */
package org.eclipse.wb.swt;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

public class TreeViewerColumnSorter extends ViewerComparator {

	private final TreeViewerColumn column;
	private int direcao = TableViewerColumnSorter.NONE;

	public TreeViewerColumnSorter(TreeViewerColumn column) {
		this.column = column;
		column.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TreeViewer viewer = (TreeViewer) column.getViewer();
				if (viewer.getComparator() != TreeViewerColumnSorter.this) {
					direcao = TableViewerColumnSorter.ASC;
				} else if (direcao == TableViewerColumnSorter.ASC) {
					direcao = TableViewerColumnSorter.DESC;
				} else {
					direcao = TableViewerColumnSorter.NONE;
				}
				Tree tree = viewer.getTree();
				if (direcao == TableViewerColumnSorter.NONE) {
					tree.setSortColumn(null);
					tree.setSortDirection(SWT.NONE);
					viewer.setComparator(null);
					return;
				}
				tree.setSortColumn(column.getColumn());
				tree.setSortDirection(direcao == TableViewerColumnSorter.ASC ? SWT.UP : SWT.DOWN);
				if (viewer.getComparator() == TreeViewerColumnSorter.this) {
					viewer.refresh();
				} else {
					viewer.setComparator(TreeViewerColumnSorter.this);
				}
			}
		});
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		return direcao * TableViewerColumnSorter.compararValores(getValue(e1), getValue(e2), getComparator());
	}

	/** The value the items are ordered by; subclasses give the column's value. */
	protected Object getValue(Object o) {
		return o;
	}
}
