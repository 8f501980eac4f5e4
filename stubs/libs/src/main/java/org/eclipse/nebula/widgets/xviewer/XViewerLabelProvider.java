/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.xviewer.XViewerLabelProvider (no registry serves
 * Nebula): a table label provider whose subclasses answer per XViewerColumn. The backing data of a
 * cell is its text; a cell whose text fails shows the error.
 */
package org.eclipse.nebula.widgets.xviewer;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.nebula.widgets.xviewer.core.model.XViewerColumn;
import org.eclipse.swt.graphics.Image;

public abstract class XViewerLabelProvider implements ITableLabelProvider, IXViewerLabelProvider {

	private final XViewer viewer;

	public XViewerLabelProvider(XViewer viewer) {
		this.viewer = viewer;
	}

	public abstract String getColumnText(Object element, XViewerColumn xCol, int columnIndex) throws Exception;

	public abstract Image getColumnImage(Object element, XViewerColumn xCol, int columnIndex) throws Exception;

	@Override
	public Object getBackingData(Object element, XViewerColumn xViewerColumn, int columnIndex) throws Exception {
		return getColumnText(element, xViewerColumn, columnIndex);
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		try {
			return getColumnText(element, viewer.getXViewerColumn(columnIndex), columnIndex);
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		try {
			return getColumnImage(element, viewer.getXViewerColumn(columnIndex), columnIndex);
		} catch (Exception e) {
			return null;
		}
	}
}
