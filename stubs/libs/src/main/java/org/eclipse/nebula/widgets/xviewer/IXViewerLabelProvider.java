/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.xviewer.IXViewerLabelProvider (no registry
 * serves Nebula): the value behind a cell, which the sorter compares.
 */
package org.eclipse.nebula.widgets.xviewer;

import org.eclipse.nebula.widgets.xviewer.core.model.XViewerColumn;

public interface IXViewerLabelProvider {

	Object getBackingData(Object element, XViewerColumn xViewerColumn, int columnIndex) throws Exception;
}
