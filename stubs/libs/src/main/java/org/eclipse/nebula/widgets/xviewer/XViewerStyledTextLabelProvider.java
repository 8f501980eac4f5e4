/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.xviewer.XViewerStyledTextLabelProvider (no
 * registry serves Nebula): a styled-text cell label provider whose subclasses answer per
 * XViewerColumn (text and styles, image, colours, font). A cell whose text fails shows the error.
 */
package org.eclipse.nebula.widgets.xviewer;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.nebula.widgets.xviewer.core.model.XViewerColumn;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public abstract class XViewerStyledTextLabelProvider extends StyledCellLabelProvider implements IXViewerLabelProvider {

	private final XViewer viewer;

	public XViewerStyledTextLabelProvider(XViewer viewer) {
		this.viewer = viewer;
	}

	public abstract StyledString getStyledText(Object element, XViewerColumn xCol, int column) throws Exception;

	public abstract Image getColumnImage(Object element, XViewerColumn xCol, int column) throws Exception;

	public abstract Color getForeground(Object element, XViewerColumn xCol, int column) throws Exception;

	public abstract Color getBackground(Object element, XViewerColumn xCol, int column) throws Exception;

	public abstract Font getFont(Object element, XViewerColumn xCol, int column) throws Exception;

	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		int coluna = cell.getColumnIndex();
		XViewerColumn xCol = viewer.getXViewerColumn(coluna);
		try {
			StyledString texto = getStyledText(element, xCol, coluna);
			cell.setText(texto.getString());
			cell.setStyleRanges(texto.getStyleRanges());
			cell.setImage(getColumnImage(element, xCol, coluna));
			cell.setForeground(getForeground(element, xCol, coluna));
			cell.setBackground(getBackground(element, xCol, coluna));
			cell.setFont(getFont(element, xCol, coluna));
		} catch (Exception e) {
			cell.setText(e.toString());
			cell.setStyleRanges(null);
		}
		super.update(cell);
	}
}
