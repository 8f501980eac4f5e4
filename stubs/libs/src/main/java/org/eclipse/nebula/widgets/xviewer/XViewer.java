/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.xviewer.XViewer (no registry serves Nebula): a
 * TreeViewer with one column per shown column of its factory, in registration order. A click on a
 * header sorts by that column (again: the other way) through the factory's sorter.
 */
package org.eclipse.nebula.widgets.xviewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.nebula.widgets.xviewer.core.model.XViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class XViewer extends TreeViewer {

	private final XViewerFactory xViewerFactory;
	private final CustomizeManager customizeMgr = new CustomizeManager(this);
	private final List<XViewerColumn> colunas = new ArrayList<>();
	private final MenuManager menuManager = new MenuManager();

	public XViewer(Composite parent, int style, XViewerFactory xViewerFactory) {
		super(parent, style);
		this.xViewerFactory = xViewerFactory;
		Tree tree = getTree();
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		for (XViewerColumn xCol : xViewerFactory.getColumns()) {
			if (!xCol.isShow()) {
				continue;
			}
			TreeColumn coluna = new TreeColumn(tree, xCol.getAlign() == null ? SWT.LEFT : xCol.getAlign().getEstiloSwt());
			coluna.setText(xCol.getDisplayName());
			coluna.setWidth(xCol.getWidth());
			coluna.setToolTipText(xCol.getDescription());
			coluna.setData(xCol);
			coluna.addListener(SWT.Selection, e -> ordenarPor(coluna, xCol));
			colunas.add(xCol);
		}
		tree.setMenu(menuManager.createContextMenu(tree));
		setComparator(xViewerFactory.createNewXSorter(this));
	}

	private void ordenarPor(TreeColumn coluna, XViewerColumn xCol) {
		customizeMgr.ordenarPor(xCol);
		getTree().setSortColumn(coluna);
		getTree().setSortDirection(customizeMgr.isDecrescente() ? SWT.DOWN : SWT.UP);
		refresh();
	}

	public XViewerFactory getXViewerFactory() {
		return xViewerFactory;
	}

	public CustomizeManager getCustomizeMgr() {
		return customizeMgr;
	}

	public MenuManager getMenuManager() {
		return menuManager;
	}

	/** The definition of the tree column at the given position. */
	public XViewerColumn getXViewerColumn(int columnIndex) {
		return colunas.get(columnIndex);
	}
}
