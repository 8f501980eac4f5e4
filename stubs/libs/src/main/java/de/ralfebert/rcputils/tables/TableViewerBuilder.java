/*
 * Stand-in for rcputils' de.ralfebert.rcputils.tables.TableViewerBuilder (no registry serves it): a
 * TableViewer (array content, headers shown) whose columns are made by ColumnBuilder. The table
 * fills its parent: through the parent's TableColumnLayout (one is set when the parent has no
 * layout) or, in a GridLayout, through its GridData. A click on a column header sorts the rows by
 * that column's value (again: the other way).
 */
package de.ralfebert.rcputils.tables;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Table;

public class TableViewerBuilder {

	private final TableViewer tableViewer;
	private final TableColumnLayout layoutColunas;
	final OrdenacaoColunas ordenacao;

	public TableViewerBuilder(Composite parent) {
		this(parent, SWT.BORDER | SWT.FULL_SELECTION);
	}

	public TableViewerBuilder(Composite parent, int style) {
		Layout layout = parent.getLayout();
		if (layout instanceof TableColumnLayout) {
			layoutColunas = (TableColumnLayout) layout;
		} else if (layout == null) {
			layoutColunas = new TableColumnLayout();
			parent.setLayout(layoutColunas);
		} else {
			layoutColunas = null;
		}
		tableViewer = new TableViewer(parent, style);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.getTable().setHeaderVisible(true);
		if (layout instanceof GridLayout) {
			tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		ordenacao = new OrdenacaoColunas(tableViewer);
	}

	public ColumnBuilder createColumn(String columnHeaderText) {
		return new ColumnBuilder(this, columnHeaderText);
	}

	public ColumnBuilder createColumn(String columnHeaderText, String propertyName) {
		return new ColumnBuilder(this, columnHeaderText).bindToProperty(propertyName);
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	public Table getTable() {
		return tableViewer.getTable();
	}

	public void setInput(Object input) {
		tableViewer.setInput(input);
	}

	TableColumnLayout getLayoutColunas() {
		return layoutColunas;
	}
}
