/*
 * Part of the stand-in for Nebula's XViewer (no registry serves Nebula): which columns the viewer
 * is sorted by (the column whose header was clicked last) and in which direction.
 */
package org.eclipse.nebula.widgets.xviewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.xviewer.core.model.XViewerColumn;
import org.eclipse.swt.widgets.TreeColumn;

public class CustomizeManager {

	private final XViewer xViewer;
	private final List<XViewerColumn> sortXCols = new ArrayList<>();
	private boolean decrescente;

	CustomizeManager(XViewer xViewer) {
		this.xViewer = xViewer;
	}

	public List<XViewerColumn> getSortXCols() {
		return sortXCols;
	}

	/** The position of the column in the tree, or -1 when it is not shown. */
	public int getColumnNumFromXViewerColumn(XViewerColumn xCol) {
		TreeColumn[] colunas = xViewer.getTree().getColumns();
		for (int i = 0; i < colunas.length; i++) {
			if (xCol.equals(colunas[i].getData())) {
				return i;
			}
		}
		return -1;
	}

	boolean isDecrescente() {
		return decrescente;
	}

	/** A click on the sorted column reverses it; a click on another sorts by that one ascending. */
	void ordenarPor(XViewerColumn xCol) {
		if (!sortXCols.isEmpty() && sortXCols.get(0).equals(xCol)) {
			decrescente = !decrescente;
		} else {
			sortXCols.clear();
			sortXCols.add(xCol);
			decrescente = false;
		}
	}
}
