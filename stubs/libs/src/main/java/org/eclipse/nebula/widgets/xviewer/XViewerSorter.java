/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.xviewer.XViewerSorter (no registry serves
 * Nebula): orders the rows by the viewer's sort columns. By default a column compares its cell text
 * as its SortDataType (numbers, dd/MM/yyyy dates, else text); a tie passes to the next sort
 * column.
 */
package org.eclipse.nebula.widgets.xviewer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.nebula.widgets.xviewer.core.model.XViewerColumn;

public class XViewerSorter extends ViewerComparator {

	private final XViewer xViewer;

	public XViewerSorter(XViewer xViewer) {
		this.xViewer = xViewer;
	}

	@Override
	public int compare(Viewer viewer, Object o1, Object o2) {
		if (xViewer.getCustomizeMgr().getSortXCols().isEmpty()) {
			return 0;
		}
		return compare(viewer, o1, o2, 0);
	}

	public int compare(Viewer viewer, Object o1, Object o2, int sortXColIndex) {
		XViewerColumn xCol = xViewer.getCustomizeMgr().getSortXCols().get(sortXColIndex);
		int coluna = xViewer.getCustomizeMgr().getColumnNumFromXViewerColumn(xCol);
		String texto1 = texto(o1, coluna);
		String texto2 = texto(o2, coluna);
		int resultado;
		try {
			switch (xCol.getSortDataType()) {
			case Integer:
			case Long:
				resultado = Long.compare(Long.parseLong(texto1.trim()), Long.parseLong(texto2.trim()));
				break;
			case Date:
				SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
				resultado = formato.parse(texto1).compareTo(formato.parse(texto2));
				break;
			default:
				resultado = getComparator().compare(texto1, texto2);
			}
		} catch (NumberFormatException | ParseException e) {
			resultado = getComparator().compare(texto1, texto2);
		}
		return getCompareBasedOnDirection(xCol, resultado, viewer, o1, o2, sortXColIndex);
	}

	/** Applies the column's direction; on a tie, compares by the next sort column. */
	public int getCompareBasedOnDirection(XViewerColumn sortXCol, int compareInt, Viewer viewer, Object o1, Object o2,
			int sortXColIndex) {
		List<XViewerColumn> colunas = xViewer.getCustomizeMgr().getSortXCols();
		if (compareInt == 0 && sortXColIndex + 1 < colunas.size()) {
			return compare(viewer, o1, o2, sortXColIndex + 1);
		}
		// One direction from the customize manager flips every sort column alike, whereas in
		// Nebula each XViewerColumn carries its own sort-forward flag, so one sort column can run
		// ascending while another runs descending.
		return xViewer.getCustomizeMgr().isDecrescente() ? -compareInt : compareInt;
	}

	private String texto(Object elemento, int coluna) {
		Object provedor = xViewer.getLabelProvider();
		String texto = null;
		if (provedor instanceof ITableLabelProvider) {
			texto = ((ITableLabelProvider) provedor).getColumnText(elemento, coluna);
		} else if (provedor instanceof IXViewerLabelProvider) {
			try {
				Object valor = ((IXViewerLabelProvider) provedor).getBackingData(elemento,
						xViewer.getXViewerColumn(coluna), coluna);
				texto = valor == null ? null : valor.toString();
			} catch (Exception e) {
				texto = null;
			}
		}
		return texto == null ? "" : texto;
	}
}
