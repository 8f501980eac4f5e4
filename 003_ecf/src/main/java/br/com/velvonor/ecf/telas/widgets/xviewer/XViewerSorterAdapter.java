/*
 * Orders viewer rows by comparing the raw backing values that the viewer's label provider returns
 * for the active sort column, so numbers and dates compare by value rather than as text. If lookup
 * or comparison throws, the default XViewerSorter comparison is used instead.
 */
package br.com.velvonor.ecf.telas.widgets.xviewer;

import java.util.List;

import org.apache.commons.collections.ComparatorUtils;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.widgets.xviewer.IXViewerLabelProvider;
import org.eclipse.nebula.widgets.xviewer.XViewer;
import org.eclipse.nebula.widgets.xviewer.XViewerSorter;
import org.eclipse.nebula.widgets.xviewer.core.model.XViewerColumn;

public class XViewerSorterAdapter extends XViewerSorter {


	public XViewerSorterAdapter(XViewer treeViewer) {
		super(treeViewer);
	}

	@Override
	public int compare(Viewer viewer, Object o1, Object o2, int sortXColIndex) {
		try {
			XViewer treeViewer = (XViewer) viewer;
			List<XViewerColumn> sortXCols = treeViewer.getCustomizeMgr().getSortXCols();
			// sortXColIndex selects among the viewer's sort columns, and
			// getColumnNumFromXViewerColumn turns that column into the position that
			// getBackingData expects.
			XViewerColumn sortXCol = sortXCols.get(sortXColIndex);
			int columnNum = treeViewer.getCustomizeMgr().getColumnNumFromXViewerColumn(sortXCol);
			
			IBaseLabelProvider labelProvider = treeViewer.getLabelProvider();
			// This cast requires the label provider to implement IXViewerLabelProvider; if it
			// doesn't, the exception lands in the catch.
			Object obj1 = ((IXViewerLabelProvider)labelProvider).getBackingData(o1, sortXCol, columnNum);
			Object obj2 = ((IXViewerLabelProvider)labelProvider).getBackingData(o2, sortXCol, columnNum);
			
			// The natural comparator throws on a null first value or on mismatched types, such as
			// "" against a BigDecimal, so those rows are also ordered by the catch's fallback.
			return this.getCompareBasedOnDirection(sortXCol, ComparatorUtils.NATURAL_COMPARATOR.compare(obj1, obj2), viewer, o1, o2, sortXColIndex);
		}catch(Exception e) {
			// Values that cannot be compared directly fall back to the default text comparison.
			return super.compare(viewer, o1, o2, sortXColIndex);
		}
		 

	}

}
